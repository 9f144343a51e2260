package com.ixbedex.salesforce.sync;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.json.Json;
import javax.json.JsonArray;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.telvelix.main.Application;

/**
 * Reads (SOQL and the org's custom services) and posts to Salesforce with the token of SFAuth,
 * signing in first when there is none. The int argument of a call is how many times it may sign
 * in again after a 401.
 */
public class SFUtil {
	private static final String MEMBER_FIELDS = "Id, Name, FirstName, LastName, AccountId, Customer_Id__c, Account_Number__c, Company_Name__c, Status__c"; //$NON-NLS-1$
	private static final String TRANSACTION_FIELDS = "Id, Name, Customer__c, POS_Order_Id__c, Server_Name__c, CreatedDate, Gratuity_Amount__c, Food_Amount__c, " //$NON-NLS-1$
			+ "Drink_Amount__c, Sales_Tax__c, Total_Amount__c, Amount_Paid__c, Amount_Due__c, Status__c"; //$NON-NLS-1$
	/**
	 * One client for every call; execute buffers each answer, so its connection is freed at once.
	 */
	private static final CloseableHttpClient client = HttpClients.createDefault();

	public enum POST_SERVICE_TYPE {
		/**
		 * Each constant's text is the last path segment of the custom service it posts to.
		 */
		ITEM("updateTickets"), TRANSACTION("memberPayments"), REFUND("memberRefund"), UPDATE_INVENTORY_COUNT("inventoryCount"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		private final String service;

		POST_SERVICE_TYPE(String service) {
			this.service = service;
		}
	}

	public static JSONObject getMemberById(String id, int retry) throws SFConnectionException, SFException {
		JSONArray records = query("SELECT " + MEMBER_FIELDS + " FROM Contact WHERE Id = " + quote(id), retry); //$NON-NLS-1$ //$NON-NLS-2$
		// Only the first record is returned; the id is quoted before it goes into the query.
		if (records.isEmpty()) {
			throw new SFException("Member not found in Salesforce: " + id);
		}
		return records.getJSONObject(0);
	}

	public static JSONArray getHouseHoldMember(String accountId, int retry) throws SFConnectionException, SFException {
		return query("SELECT " + MEMBER_FIELDS + " FROM Contact WHERE AccountId = " + quote(accountId), retry); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The member's POS_Transaction__c records; customerId comes already quoted, a non-empty name
	 * also filters by record name.
	 */
	public static JSONArray getMemberTransaction(String name, String customerId) throws SFConnectionException, SFException {
		String soql = "SELECT " + TRANSACTION_FIELDS + " FROM POS_Transaction__c WHERE Customer__c = " + customerId; //$NON-NLS-1$ //$NON-NLS-2$
		if (StringUtils.isNotEmpty(name)) {
			soql += " AND Name = " + quote(name); //$NON-NLS-1$
		}
		return query(soql, 1);
	}

	/**
	 * Charge items changed after lastSyncTime (all when it is null).
	 */
	public static JsonArray getMenuItems(String lastSyncTime) throws SFConnectionException, SFException {
		// A null time is sent as an empty lastSyncTime parameter.
		return readArray(apexPath("chargeItems") + "?lastSyncTime=" + encode(StringUtils.defaultString(lastSyncTime))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static JsonArray getTaxGroups() throws SFConnectionException, SFException {
		return readArray(apexPath("taxGroups")); //$NON-NLS-1$
	}

	public static JsonArray getSalesAreas() throws SFConnectionException, SFException {
		return readArray(apexPath("salesAreas")); //$NON-NLS-1$
	}

	public static HttpResponse postSfService(String json, POST_SERVICE_TYPE type) throws SFConnectionException {
		return postSfService(json, type.service);
	}

	/**
	 * Posts the JSON to the named custom service and returns its answer, whatever its status.
	 */
	public static HttpResponse postSfService(String json, String service) throws SFConnectionException {
		// The URI is set in send, from the instance url of the current sign-in.
		HttpPost post = new HttpPost();
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		return send(post, apexPath(service), 1);
	}

	/**
	 * The records that a SOQL query answers.
	 */
	public static JSONArray query(String soql, int retry) throws SFConnectionException, SFException {
		return new JSONObject(read("/services/data/v45.0/query?q=" + encode(soql), retry)).getJSONArray("records"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static JsonArray readArray(String path) throws SFConnectionException, SFException {
		// Custom service reads may sign in again once after a 401.
		return Json.createReader(new StringReader(read(path, 1))).readArray();
	}

	private static String read(String path, int retry) throws SFConnectionException, SFException {
		HttpResponse response = send(new HttpGet(), path, retry);
		try {
			String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			int status = response.getStatusLine().getStatusCode();
			// A 401 reaches here only once the retries are used up.
			if (status != 200) {
				throw new SFException(body, status);
			}
			return body;
		} catch (IOException e) {
			throw new SFConnectionException(e.getMessage(), e);
		}
	}

	private static HttpResponse send(HttpRequestBase request, String path, int retry) throws SFConnectionException {
		if (SFAuth.accessToken == null) {
			// Throws SFConnectionException when it cannot sign in, so no request is sent without a
			// token.
			SFAuth.signIn();
		}
		// URI and header are set on every attempt, so a retry after a new sign-in uses the new
		// instance url and token.
		request.setURI(URI.create(SFAuth.instanceUrl + path));
		request.setHeader("Authorization", "Bearer " + SFAuth.accessToken); //$NON-NLS-1$ //$NON-NLS-2$
		HttpResponse response;
		try {
			response = execute(request);
		} catch (IOException e) {
			throw new SFConnectionException("Salesforce cannot be reached: " + e.getMessage(), e);
		}
		// Each retry costs one more sign-in and one more request: retry 1 allows at most two
		// requests, and retry 0 hands the 401 back.
		if (response.getStatusLine().getStatusCode() == 401 && retry > 0) {
			SFAuth.signIn();
			return send(request, path, retry - 1);
		}
		return response;
	}

	/**
	 * Runs the request and hands back the answer with its body read into memory, so the
	 * connection is free again whether or not the caller reads the body.
	 */
	static HttpResponse execute(HttpUriRequest request) throws IOException {
		// try-with-resources closes the response; the buffered entity stays readable after the
		// close.
		try (CloseableHttpResponse response = client.execute(request)) {
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
			return response;
		}
	}

	private static String apexPath(String service) {
		String org = Application.getInstance().getStore().getProperty(SFConstants.SALESFORCE_CONFIG_ORG_NAME);
		return "/services/apexrest/" + org + "/" + service; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String quote(String value) {
		// Backslashes are doubled before quotes are escaped, so the escaping backslash is not
		// doubled again: O'Brien becomes 'O\'Brien', and a\b becomes 'a\\b'.
		return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	private static String encode(String value) {
		// Form encoding turns spaces into '+', which a query string reads as a space.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
