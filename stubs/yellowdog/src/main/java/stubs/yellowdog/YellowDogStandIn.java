/*
 * STAND-IN for the YellowDog inventory server: a small HTTP server for development
 * and tests, not the real service. It answers only the calls that com.ixbedex.yellowDog.YellowDogUtil
 * makes: sign-in at /oauth/token (the token URL), stores and transactions under /api (the fetch URL).
 * Run: java -cp <classes>:<org.json jar> stubs.yellowdog.YellowDogStandIn PORT [SEED_FILE]
 */
package stubs.yellowdog;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class YellowDogStandIn {
	private final JSONObject seed;
	private final Set<String> tokens = new HashSet<>();
	/** accepted transactions, each with the lines that were kept */
	private final JSONArray kept = new JSONArray();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		String seed = new String(Files.readAllBytes(Paths.get(args.length > 1 ? args[1] : "stubs/yellowdog/seed.json")), UTF_8);
		YellowDogStandIn standIn = new YellowDogStandIn(new JSONObject(seed));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", standIn::handle);
		server.start();
		System.out.println("YellowDog stand-in: token URL http://localhost:" + port + "/oauth/token, fetch URL http://localhost:" + port + "/api");
	}

	YellowDogStandIn(JSONObject seed) {
		this.seed = seed;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean post = "POST".equals(ex.getRequestMethod());
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			if (post && path.equals("/oauth/token")) {
				token(ex, body);
			}
			else if (!tokens.contains(ex.getRequestHeaders().getFirst("Authorization"))) {
				reply(ex, 401, message("Unauthorized"));
			}
			else if (!post && path.equals("/api/stores")) {
				reply(ex, 200, seed.getJSONArray("stores"));
			}
			else if (post && path.equals("/api/transactions")) {
				transactions(ex, new JSONArray(body));
			}
			else {
				reply(ex, 404, message("Not found"));
			}
		} catch (JSONException | ClassCastException e) {
			reply(ex, 400, message("Malformed JSON: " + e.getMessage()));
		}
		System.out.println(ex.getRequestMethod() + " " + path + " -> " + ex.getResponseCode());
	}

	private void token(HttpExchange ex, String body) throws IOException {
		Map<String, String> f = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			f.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		JSONObject c = seed.getJSONObject("credentials");
		if (!"password".equals(f.get("grant_type")) || !c.getString("clientId").equals(f.get("client_id"))
				|| !c.getString("username").equals(f.get("username")) || !c.getString("password").equals(f.get("password"))) {
			reply(ex, 400, new JSONObject().put("error", "invalid_grant").put("message", "Wrong client id, user name or password"));
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.add("Bearer " + token);
		reply(ex, 200, new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 3600));
	}

	/** keeps every line of a known store that has an itemNumber; answers 400 naming the rest */
	private void transactions(HttpExchange ex, JSONArray transactions) throws IOException {
		Set<String> stores = new HashSet<>();
		for (Object s : seed.getJSONArray("stores")) {
			stores.add(String.valueOf(((JSONObject) s).opt("id")));
		}
		List<String> refused = new ArrayList<>();
		int accepted = 0;
		for (Object o : transactions) {
			JSONObject transaction = (JSONObject) o;
			String number = transaction.optString("transactionNumber");
			JSONObject store = transaction.optJSONObject("store");
			if (store == null || !stores.contains(String.valueOf(store.opt("id")))) {
				refused.add("transaction " + number + ": unknown store id " + (store == null ? null : store.opt("id")));
				continue;
			}
			JSONArray lines = new JSONArray();
			for (Object l : transaction.getJSONArray("lines")) {
				JSONObject line = (JSONObject) l;
				if (line.optString("itemNumber").isEmpty()) {
					refused.add("transaction " + number + " line " + line.opt("lineNumber") + ": no itemNumber");
				}
				else {
					lines.put(line);
				}
			}
			if (!lines.isEmpty()) {
				kept.put(new JSONObject(transaction.toString()).put("lines", lines));
				accepted += lines.length();
			}
		}
		System.out.println("kept " + accepted + " line(s), " + kept.length() + " transaction(s) in all");
		if (refused.isEmpty()) {
			reply(ex, 200, new JSONObject().put("accepted", accepted));
		}
		else {
			reply(ex, 400, message("Refused " + String.join("; ", refused)).put("accepted", accepted));
		}
	}

	private static JSONObject message(String message) {
		return new JSONObject().put("message", message);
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
