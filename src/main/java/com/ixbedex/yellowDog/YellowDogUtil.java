/*
 * Fetches the YellowDog store list and posts transactions, both through call, which first gets a
 * token by a password grant at the store's token url and then sends the request with it as a
 * bearer header. execute opens a fresh HTTP client for each request, reads the whole body as UTF-8
 * and throws PosException for any status outside 2xx. No token is kept between calls, so every
 * operation makes two requests.
 */
package com.ixbedex.yellowDog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.telvelix.PosException;
import com.telvelix.main.Application;
import com.telvelix.model.Store;
import com.telvelix.model.YellowDogStore;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

/**
 * Talks to the YellowDog inventory server with the settings saved on the store: each call signs
 * in at the token url, then uses the fetch url.
 */
public class YellowDogUtil {

	/**
	 * The server's stores, or null (after telling the user) when they cannot be fetched.
	 */
	public static List<YellowDogStore> getYellowDogStore() {
		try {
			// The answer must be a JSON array; each entry needs an id, while other missing fields
			// become empty text or false.
			JSONArray array = new JSONArray(call(new HttpGet(getStore().getYellowDogsFetchUrl() + "/stores"))); //$NON-NLS-1$
			List<YellowDogStore> stores = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				YellowDogStore store = new YellowDogStore();
				store.setId(json.getString("id")); //$NON-NLS-1$
				store.setName(json.optString("name")); //$NON-NLS-1$
				store.setCode(json.optString("code")); //$NON-NLS-1$
				store.setNoOnHand(json.optBoolean("noOnHand")); //$NON-NLS-1$
				store.setRevenueCenter(json.optString("revenueCenter")); //$NON-NLS-1$
				store.setNotes(json.optString("notes")); //$NON-NLS-1$
				store.setCreated(json.optString("created")); //$NON-NLS-1$
				stores.add(store);
			}
			return stores;
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
			return null;
		}
	}

	/**
	 * Posts the transactions array; a refusal is thrown with the server's message.
	 */
	public static void postTransactions(String json) throws Exception {
		HttpPost post = new HttpPost(getStore().getYellowDogsFetchUrl() + "/transactions"); //$NON-NLS-1$
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		// The answer's body is not used; success just means execute did not throw.
		call(post);
	}

	private static String call(HttpUriRequest request) throws IOException {
		Store store = getStore();
		HttpPost login = new HttpPost(store.getYellowDogsTokenUrl());
		login.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("grant_type", "password"), //$NON-NLS-1$ //$NON-NLS-2$
				new BasicNameValuePair("client_id", store.getClientId()), new BasicNameValuePair("username", store.getYellowDogUserName()), //$NON-NLS-1$ //$NON-NLS-2$
				new BasicNameValuePair("password", store.getClientPassword())), StandardCharsets.UTF_8)); //$NON-NLS-1$
		// The token answer must be JSON holding access_token, or a JSONException is thrown.
		String token = new JSONObject(execute(login)).getString("access_token"); //$NON-NLS-1$
		request.setHeader("Authorization", "Bearer " + token); //$NON-NLS-1$ //$NON-NLS-2$
		return execute(request);
	}

	private static String execute(HttpUriRequest request) throws IOException {
		// Both client and response are closed on return, after the body has been read into a
		// string.
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(request)) {
			String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			int status = response.getStatusLine().getStatusCode();
			// Integer division keeps the hundreds digit: 201 gives 2 and passes, 404 gives 4 and
			// is refused.
			if (status / 100 != 2) {
				// A JSON body gives its message field, falling back to the whole body; for
				// {"message":"Bad store"} the user sees Bad store.
				String message = body.startsWith("{") ? new JSONObject(body).optString("message", body) : body; //$NON-NLS-1$ //$NON-NLS-2$
				throw new PosException("YellowDog refused the request (HTTP " + status + "): " + message);
			}
			return body;
		}
	}

	private static Store getStore() {
		return Application.getInstance().getStore();
	}
}
