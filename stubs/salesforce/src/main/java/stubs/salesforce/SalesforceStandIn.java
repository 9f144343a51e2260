/*
 * STAND-IN for the Salesforce org that AcmePOS syncs with: a small HTTP server for
 * development and tests, not the real service. It answers only the calls that
 * com.ixbedex.salesforce.sync.SFAuth and SFUtil make, computed from the seed file and from what
 * was posted (kept in memory while it runs).
 * Run: java -cp <classes>:<org.json jar> stubs.salesforce.SalesforceStandIn PORT [SEED_FILE]
 */
package stubs.salesforce;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers over HTTP an OAuth password login, a SOQL query endpoint, and reads and posts under an
 * org-named Apex REST path. Every call except that login needs a bearer token that the login added
 * to an in-memory set. Query results come from the seed's objects, plus POS_Transaction__c records
 * and Credit_Book__c balances worked out from the ticket lines, payments and refunds that posts
 * left in posted, so a query made after a post sees it. Nothing is kept once the process ends.
 */
public class SalesforceStandIn {
	private static final DateTimeFormatter SF_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").withZone(ZoneOffset.UTC);
	private static final Pattern SOQL = Pattern.compile("(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+?))?\\s*");
	private static final Pattern CONDITION = Pattern.compile("(?s)(\\w+)\\s*(!=|>=|<=|=|>|<)\\s*(.+)");
	/** list key of each kept service's payload */
	private static final Map<String, String> KEPT = Map.of("updateTickets", "updateTickets", "memberPayments", "memberPayments", "memberRefund", "memberRefunds");
	private static final Set<String> POSTS = Set.of("updateTickets", "memberPayments", "memberRefund", "inventoryCount", "itemCost");
	private static final Map<String, String> AMOUNT_BY_TYPE = Map.of("Food", "Food_Amount__c", "Beverage", "Drink_Amount__c", "Gratuity", "Gratuity_Amount__c");
	private static final String[] AMOUNTS = { "Food_Amount__c", "Drink_Amount__c", "Gratuity_Amount__c", "Sales_Tax__c", "Total_Amount__c", "Amount_Paid__c" };

	private final JSONObject seed;
	private final JSONObject org;
	private final String instanceUrl;
	private final Set<String> tokens = new HashSet<>();
	/** accepted ticket lines, payments and refunds, by kind and line id */
	private final Map<String, JSONObject> posted = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		String seed = new String(Files.readAllBytes(Paths.get(args.length > 1 ? args[1] : "stubs/salesforce/seed.json")), UTF_8);
		SalesforceStandIn standIn = new SalesforceStandIn(new JSONObject(seed), "http://localhost:" + port);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", standIn::handle);
		server.start();
		System.out.println("Salesforce stand-in: login URL " + standIn.instanceUrl + ", org " + standIn.org.getString("name"));
	}

	SalesforceStandIn(JSONObject seed, String instanceUrl) {
		this.seed = seed;
		this.org = seed.getJSONObject("org");
		this.instanceUrl = instanceUrl;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String apex = "/services/apexrest/" + org.getString("name") + "/";
		String service = path.startsWith(apex) ? path.substring(apex.length()) : "";
		boolean post = "POST".equals(ex.getRequestMethod());
		Object answer = post ? null : read(service, ex);
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			if (post && path.equals("/services/oauth2/token")) {
				token(ex, form(body));
			}
			else if (!tokens.contains(ex.getRequestHeaders().getFirst("Authorization"))) {
				reply(ex, 401, error("INVALID_SESSION_ID", "Session expired or invalid"));
			}
			else if (!post && path.equals("/services/data/v45.0/query")) {
				query(ex, form(ex.getRequestURI().getRawQuery()).getOrDefault("q", ""));
			}
			else if (answer != null) {
				reply(ex, 200, answer);
			}
			else if (post && POSTS.contains(service)) {
				accept(ex, service, body.trim().startsWith("[") ? new JSONArray(body) : new JSONObject(body));
			}
			else {
				reply(ex, 404, error("NOT_FOUND", "The requested resource does not exist"));
			}
		} catch (JSONException | ClassCastException e) {
			reply(ex, 400, error("JSON_PARSER_ERROR", e.getMessage()));
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
	}

	private void token(HttpExchange ex, Map<String, String> f) throws IOException {
		boolean valid = "password".equals(f.get("grant_type")) && org.getString("clientId").equals(f.get("client_id"))
				&& org.getString("clientSecret").equals(f.get("client_secret")) && org.getString("username").equals(f.get("username"))
				&& (org.getString("password") + org.getString("securityToken")).equals(f.get("password"));
		if (!valid) {
			reply(ex, 400, new JSONObject().put("error", "invalid_grant").put("error_description", "authentication failure"));
			return;
		}
		String token = org.getString("name") + "!" + UUID.randomUUID();
		tokens.add("Bearer " + token);
		// The reply carries only access_token, instance_url (this server) and token_type, whereas
		// Salesforce also returns id, issued_at and signature. Tokens given out here never expire.
		reply(ex, 200, new JSONObject().put("access_token", token).put("instance_url", instanceUrl).put("token_type", "Bearer"));
	}

	/** SELECT fields FROM object [WHERE field op value [AND ...]] */
	private void query(HttpExchange ex, String soql) throws IOException {
		// Only SELECT, FROM and WHERE conditions joined by AND are understood, unlike real SOQL.
		// OR, ORDER BY, LIMIT and relationship fields either give MALFORMED_QUERY or end up in the
		// last condition's value. Each answer is a single page with done set to true and no
		// nextRecordsUrl.
		Matcher m = SOQL.matcher(soql);
		JSONArray all = m.matches() ? records(m.group(2)) : null;
		if (all == null) {
			reply(ex, 400, error(m.matches() ? "INVALID_TYPE" : "MALFORMED_QUERY", "Cannot answer: " + soql));
			return;
		}
		List<String[]> conditions = new ArrayList<>();
		for (String c : m.group(3) == null ? new String[0] : m.group(3).split("(?i)\\s+AND\\s+")) {
			Matcher cm = CONDITION.matcher(c.trim());
			if (!cm.matches()) {
				reply(ex, 400, error("MALFORMED_QUERY", "Cannot answer condition: " + c));
				return;
			}
			String value = cm.group(3).trim();
			if (value.startsWith("'") && value.endsWith("'") && value.length() > 1) {
				value = value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
			}
			conditions.add(new String[] { cm.group(1), cm.group(2), value });
		}
		JSONArray out = new JSONArray();
		for (Object o : all) {
			JSONObject r = (JSONObject) o;
			if (conditions.stream().allMatch(c -> matches(String.valueOf(r.opt(c[0])), c[1], c[2]))) {
				JSONObject record = new JSONObject().put("attributes",
						new JSONObject().put("type", m.group(2)).put("url", "/services/data/v45.0/sobjects/" + m.group(2) + "/" + r.opt("Id")));
				for (String field : m.group(1).split(",")) {
					record.put(field.trim(), r.has(field.trim()) ? r.get(field.trim()) : JSONObject.NULL);
				}
				out.put(record);
			}
		}
		reply(ex, 200, new JSONObject().put("totalSize", out.length()).put("done", true).put("records", out));
	}

	private static boolean matches(String value, String op, String literal) {
		int c;
		try {
			c = Instant.parse(value).compareTo(Instant.parse(literal));
		} catch (RuntimeException e) {
			try {
				c = Double.compare(Double.parseDouble(value), Double.parseDouble(literal));
			} catch (RuntimeException e2) {
				c = value.compareTo(literal);
			}
		}
		// Text here compares case-sensitively, while SOQL's = on text ignores case. An unquoted
		// word is compared as text instead of being refused as SOQL would refuse it.
		switch (op) {
			case "=": return c == 0;
			case "!=": return c != 0;
			case ">": return c > 0;
			case "<": return c < 0;
			case ">=": return c >= 0;
			default: return c <= 0;
		}
	}

	/** a copy of the seed's records of the object, with the records and balances that posts make */
	private JSONArray records(String type) {
		JSONArray seeded = seed.getJSONObject("objects").optJSONArray(type);
		if (seeded == null) {
			return null;
		}
		JSONArray all = new JSONArray(seeded.toList());
		if (type.equals("POS_Transaction__c")) {
			transactions().forEach(all::put);
		}
		if (type.equals("Credit_Book__c")) {
			for (Object o : all) {
				JSONObject book = (JSONObject) o;
				for (JSONObject line : posted.values()) {
					if (!book.optString("Customer__c").equals(line.optString("member_id"))) {
						continue;
					}
					double change = 0;
					if ("Credit".equals(line.optString("payment_method")) && isBook(book, line.optString("creditbook_type"))) {
						change = line.optDouble("net_total", 0);
					}
					for (Object n : array(line, "net_total")) {
						if (isBook(book, line.optString("credit_book_type")) && "Credit Book".equals(((JSONObject) n).optString("payment_type"))) {
							change -= ((JSONObject) n).optDouble("amount", 0);
						}
					}
					book.put("Balance__c", round(book.optDouble("Balance__c", 0) + change));
				}
			}
		}
		return all;
	}

	private static boolean isBook(JSONObject book, String ref) {
		return !ref.isEmpty() && (ref.equals(book.optString("Id")) || ref.equals(book.optString("Type__c")));
	}

	/** one POS_Transaction__c per posted ticket that names a member */
	private List<JSONObject> transactions() {
		Map<String, JSONObject> byTicket = new LinkedHashMap<>();
		for (JSONObject line : posted.values()) {
			String ticket = line.optString("ticket_no");
			JSONObject r = byTicket.computeIfAbsent(ticket, t -> new JSONObject().put("Id", "a0P" + t).put("Name", t).put("POS_Order_Id__c", t)
					.put("CreatedDate", line.get("at")).put("Server_Name__c", userName(line.optString("ticket_owner"))));
			if (line.has("member_id")) {
				r.put("Customer__c", line.get("member_id"));
			}
			switch (line.getString("kind")) {
				case "updateTickets":
					double net = line.optDouble("net_total", 0), tax = line.optDouble("tax", 0);
					String field = AMOUNT_BY_TYPE.get(line.optString("type"));
					if (field != null) {
						add(r, field, net);
					}
					add(r, "Sales_Tax__c", tax);
					add(r, "Total_Amount__c", net + tax + line.optDouble("service_charge", 0));
					break;
				case "memberPayments":
					add(r, "Amount_Paid__c", -line.optDouble("net_total", 0));
					break;
				default:
					for (Object item : array(line, "item_id")) {
						// a refund lowers the total only for an item whose sale line was received
						if (posted.containsKey("updateTickets:" + ((JSONObject) item).optString("ticket_item_id"))) {
							add(r, "Total_Amount__c", -Math.abs(((JSONObject) item).optDouble("amount", 0)));
						}
					}
					for (Object n : array(line, "net_total")) {
						add(r, "Amount_Paid__c", ((JSONObject) n).optDouble("amount", 0));
					}
			}
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : byTicket.values()) {
			if (r.has("Customer__c")) {
				for (String f : AMOUNTS) {
					r.put(f, round(r.optDouble(f, 0)));
				}
				double due = round(r.getDouble("Total_Amount__c") - r.getDouble("Amount_Paid__c"));
				out.add(r.put("Amount_Due__c", due).put("Status__c", due > 0 ? "Open" : "Paid"));
			}
		}
		return out;
	}

	private String userName(String id) {
		for (Object u : seed.getJSONObject("objects").getJSONArray("User")) {
			if (id.equals(((JSONObject) u).optString("Id"))) {
				return ((JSONObject) u).optString("Name");
			}
		}
		return id;
	}

	private Object read(String service, HttpExchange ex) {
		if (service.equals("taxGroups") || service.equals("salesAreas")) {
			return seed.getJSONArray(service);
		}
		if (!service.equals("chargeItems")) {
			return null;
		}
		String since = form(ex.getRequestURI().getRawQuery()).getOrDefault("lastSyncTime", "");
		JSONArray items = new JSONArray();
		for (Object item : seed.getJSONArray("chargeItems")) {
			if (since.isEmpty() || matches(((JSONObject) item).optString("lastModifiedDate"), ">", since)) {
				items.put(item);
			}
		}
		return items;
	}

	/** refuses the whole payload when a line names an unknown item or member, else keeps its lines */
	private void accept(HttpExchange ex, String service, Object payload) throws IOException {
		String refusal = refusal(payload);
		if (refusal != null) {
			reply(ex, 200, new JSONObject().put("statusCode", "400").put("message", refusal));
			return;
		}
		if (KEPT.containsKey(service)) {
			for (Object o : ((JSONObject) payload).getJSONArray(KEPT.get(service))) {
				JSONObject line = (JSONObject) o, content = new JSONObject(line.toString());
				content.remove("ticket_line");
				String key = service + ":" + line.optString("ticket_item_id", content.toString());
				JSONObject old = posted.get(key);
				posted.put(key, line.put("kind", service).put("at", old != null ? old.get("at") : SF_TIME.format(Instant.now())));
			}
		}
		reply(ex, 200, new JSONObject().put("statusCode", "200").put("message", "Success"));
	}

	private String refusal(Object value) {
		if (value instanceof JSONArray) {
			for (Object o : (JSONArray) value) {
				String refusal = refusal(o);
				if (refusal != null) {
					return refusal;
				}
			}
		}
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			for (String key : json.keySet()) {
				Object v = json.get(key);
				if ((key.equals("item_id") || key.equals("chargeItemId")) && v instanceof String && find(seed.getJSONArray("chargeItems"), v) == null) {
					return "Unknown item: " + v;
				}
				if (key.equals("member_id") && find(seed.getJSONObject("objects").getJSONArray("Contact"), v) == null) {
					return "Unknown member: " + v;
				}
				String refusal = refusal(v);
				if (refusal != null) {
					return refusal;
				}
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray records, Object id) {
		for (Object r : records) {
			if (((JSONObject) r).opt("Id").equals(id)) {
				return (JSONObject) r;
			}
		}
		return null;
	}

	private static JSONArray array(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		return array != null ? array : new JSONArray();
	}

	private static void add(JSONObject json, String field, double amount) {
		json.put(field, json.optDouble(field, 0) + amount);
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static JSONArray error(String code, String message) {
		return new JSONArray().put(new JSONObject().put("errorCode", code).put("message", message));
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		return fields;
	}

	private static void reply(HttpExchange ex, int status, Object json) throws IOException {
		byte[] bytes = json.toString().getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
