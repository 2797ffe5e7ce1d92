/*
 * Stand-in for the app's template server and for the LinkedIn and Facebook sign-in services,
 * run on this machine (127.0.0.1) so that tests and the app start need no network. The real
 * host names (www.sample-host.example, api.linkedin.com, graph.facebook.com) reach it through
 * the hosts file stubs/hosts (-Djdk.net.hosts.file), and its certificate is trusted through the
 * trust store stubs/stub.p12 (-Djavax.net.ssl.trustStore), which also holds the HTTPS key.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static final String TEMPLATES = "/mobile/templates/";
	private static final String JSON = "application/json; charset=utf-8";
	private static final String FORM = "application/x-www-form-urlencoded";
	private static final Pattern IMAGE = Pattern.compile("(?i).+\\.(png|jpe?g|gif)");
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Set<String> requestTokens = ConcurrentHashMap.newKeySet();
	private static final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

	private static volatile File folder;
	private static HttpsServer https;
	private static ExecutorService pool;

	private StubServer() {
	}

	/** Starts the server once; when it already runs, only switches the served templates folder. */
	public static synchronized void start(File templates) {
		folder = templates;
		if (https != null) {
			return;
		}
		try {
			SSLContext ssl = sslContext();
			InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
			pool = Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "stub-server");
				thread.setDaemon(true);
				return thread;
			});
			// Started from a daemon thread, as the server's dispatcher thread inherits its daemon status.
			pool.submit(() -> {
				https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", exchange -> handle(exchange, "https "));
				https.setExecutor(pool);
				https.start();
				return null;
			}).get();
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("Cannot start the stub server", e instanceof ExecutionException ? e.getCause() : e);
		}
	}

	/** Stops the server and frees its port, so that a later start() works again. */
	public static synchronized void stop() {
		if (https != null) {
			https.stop(0);
		}
		if (pool != null) {
			pool.shutdownNow();
		}
		https = null;
		pool = null;
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("javax.net.ssl.trustStore");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		if (path == null) {
			throw new IllegalStateException("javax.net.ssl.trustStore is not set (expected stubs/stub.p12)");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange, String scheme) throws IOException {
		try {
			exchange.getRequestBody().readAllBytes();
			route(exchange, scheme + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	private static void route(HttpExchange exchange, String route) throws IOException {
		Map<String, String> oauth = oauth(exchange);
		String token = oauth.getOrDefault("oauth_token", "");
		// Any path under /v1/people/ gives the same fixed profile, unlike LinkedIn's API, which
		// answers per member and field selector.
		if (route.startsWith("https GET /v1/people/")) {
			if (!accessTokens.contains(token)) {
				send(exchange, 401, "text/plain", "An issued access oauth_token is required");
			} else {
				send(exchange, 200, JSON, "{\"id\":\"" + id(token) + "\",\"firstName\":\"Stub\",\"lastName\":\"User\","
						+ "\"emailAddress\":\"stub.user@example.com\"}");
			}
		} else if (route.equals("https GET /mobile/template")) {
			File dir = folder;
			if (dir == null || !dir.isDirectory()) {
				send(exchange, 500, "text/plain", "No templates folder");
			} else {
				send(exchange, 200, JSON, templateList(dir));
			}
		} else if (route.startsWith("https GET " + TEMPLATES)) {
			template(exchange, route.substring(("https GET " + TEMPLATES).length()));
		} else if (route.equals("https POST /uas/oauth/requestToken")) {
			// Only checks that an OAuth header is present, unlike LinkedIn, which verifies the
			// consumer key and request signature.
			if (oauth.isEmpty()) {
				send(exchange, 401, "text/plain", "An OAuth Authorization header is required");
			} else {
				send(exchange, 200, FORM, "oauth_token=" + issue(requestTokens) + "&oauth_token_secret=" + random()
						+ "&oauth_callback_confirmed=true");
			}
		} else if (route.equals("https POST /uas/oauth/accessToken")) {
			// Any issued request token with any non-empty verifier is accepted, and the request
			// token stays valid afterwards; a real OAuth 1.0a provider checks the verifier issued
			// for that token.
			if (!requestTokens.contains(token) || oauth.getOrDefault("oauth_verifier", "").isEmpty()) {
				send(exchange, 401, "text/plain", "An issued request oauth_token and an oauth_verifier are required");
			} else {
				send(exchange, 200, FORM, "oauth_token=" + issue(accessTokens) + "&oauth_token_secret=" + random());
			}
		} else if (route.equals("https GET /me")) {
			String accessToken = query(exchange, "access_token");
			// Any non-empty access_token is accepted and mapped to a user id, unlike the Graph
			// API, which validates the token.
			if (accessToken.isEmpty()) {
				send(exchange, 400, JSON, "{\"error\":{\"message\":\"An access token is required\"}}");
			} else {
				send(exchange, 200, JSON, "{\"id\":\"" + id(accessToken) + "\",\"name\":\"Stub User\"}");
			}
		} else {
			send(exchange, 404, "text/plain", "Not found");
		}
	}

	private static String templateList(File dir) {
		String[] names = dir.list((parent, name) -> IMAGE.matcher(name).matches()
				&& new File(parent, name).isFile());
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		StringBuilder json = new StringBuilder("{\"response\":[");
		for (int i = 0; i < names.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"path\":\"https://www.sample-host.example").append(TEMPLATES)
					.append(escape(names[i])).append("\"}");
		}
		return json.append("]}").toString();
	}

	private static void template(HttpExchange exchange, String name) throws IOException {
		File dir = folder;
		File file = dir == null ? null : new File(dir, name);
		if (file == null || name.contains("/") || name.contains("\\") || !file.isFile()) {
			send(exchange, 404, "text/plain", "Not found");
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name.toLowerCase(Locale.ROOT));
		send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
	}

	/** The URL-decoded key="value" pairs of an "Authorization: OAuth ..." header; empty when there is none. */
	private static Map<String, String> oauth(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.regionMatches(true, 0, "OAuth ", 0, 6)) {
			Matcher matcher = OAUTH_PARAM.matcher(header);
			while (matcher.find()) {
				params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** The URL-decoded value of a query parameter; empty when it is missing. */
	private static String query(HttpExchange exchange, String key) {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(key + "=")) {
				return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static String issue(Set<String> tokens) {
		String token = random();
		tokens.add(token);
		return token;
	}

	private static String random() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}

	/** A stable numeric user id for a token. */
	private static String id(String token) {
		return Integer.toUnsignedString(token.hashCode());
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.toString();
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}
}
