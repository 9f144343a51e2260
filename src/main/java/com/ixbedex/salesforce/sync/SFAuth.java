package com.ixbedex.salesforce.sync;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.telvelix.main.Application;
import com.telvelix.model.Store;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.AESencrp;
import com.telvelix.util.POSUtil;

/**
 * OAuth password sign-in to the Salesforce org. The token and instance url of the last sign-in
 * are kept for SFUtil.
 */
public class SFAuth {
	/**
	 * Null means no sign-in yet or the last one failed; SFUtil signs in again whenever it finds it
	 * null.
	 */
	static String accessToken;
	static String instanceUrl;

	/**
	 * Posts the token request; 200 carries access_token and instance_url, wrong credentials give
	 * 400 invalid_grant. The password is sent followed by the security token.
	 */
	public static HttpResponse getLoginResponse(String username, String password, String securityToken, String loginUrl,
			String clientId, String clientSecret) throws IOException {
		HttpPost post = new HttpPost(loginUrl + "/services/oauth2/token"); //$NON-NLS-1$
		// The password and the security token are sent as one string, in that order.
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("grant_type", "password"), //$NON-NLS-1$ //$NON-NLS-2$
				new BasicNameValuePair("client_id", clientId), new BasicNameValuePair("client_secret", clientSecret), //$NON-NLS-1$ //$NON-NLS-2$
				new BasicNameValuePair("username", username), new BasicNameValuePair("password", password + securityToken)), //$NON-NLS-1$ //$NON-NLS-2$
				StandardCharsets.UTF_8));
		return SFUtil.execute(post);
	}

	/**
	 * Signs in with the saved settings; tells the user and returns false when it cannot.
	 */
	public static boolean login() {
		// For UI callers: failures become an error dialog and a false result. SFUtil calls signIn
		// directly and gets the exception.
		try {
			signIn();
			return true;
		} catch (SFConnectionException e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
			return false;
		}
	}

	static void signIn() throws SFConnectionException {
		// Cleared first, so a failed sign-in leaves no stale token behind.
		accessToken = null;
		Store store = Application.getInstance().getStore();
		String loginUrl = store.getProperty(SFConstants.SALESFORCE_CONFIG_LOGIN_URL);
		if (StringUtils.isEmpty(loginUrl)) {
			throw new SFConnectionException("Salesforce settings are not saved.", null);
		}
		try {
			HttpResponse response = getLoginResponse(store.getProperty(SFConstants.SALESFORCE_CONFIG_USERNAME),
					AESencrp.decrypt(store.getProperty(SFConstants.SALESFORCE_CONFIG_PASSWORD)),
					AESencrp.decrypt(store.getProperty(SFConstants.SALESFORCE_CONFIG_SECURITY_TOKEN)), loginUrl,
					store.getProperty(SFConstants.SALESFORCE_CONFIG_CLIENT_ID),
					AESencrp.decrypt(store.getProperty(SFConstants.SALESFORCE_CONFIG_CLIENT_SECRET)));
			// The body is read before the status check, so the error message carries the server's
			// answer.
			String body = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new SFConnectionException("Salesforce sign-in failed: " + body, null);
			}
			JSONObject json = new JSONObject(body);
			// If access_token is missing, getString throws here and the token stays null.
			instanceUrl = json.getString("instance_url"); //$NON-NLS-1$
			accessToken = json.getString("access_token"); //$NON-NLS-1$
		} catch (SFConnectionException e) {
			// Rethrown as it is, so its message is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			throw new SFConnectionException("Salesforce sign-in failed: " + e.getMessage(), e);
		}
	}
}
