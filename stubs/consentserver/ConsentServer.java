/*
 * Stand-in for the consent settings server the consent code (com.usercentrics.sdk) talks to, which is not
 * available here: a small HTTP server on 127.0.0.1 (the consent code's default address, system property
 * consent.sdk.baseUrl) that answers from the files in data/ and keeps what the app sends.
 *
 *   GET  /settings/<id>/<version>/<language>.json   the settings: data/settings/<id>.json (any version and language)
 *   GET  /aggregator/<language>?templates=a@1,b@2   the services: a JSON array of data/services/<templateId>@<version>.json
 *   POST /graphql                                   operation clientLocation: data/location.json;
 *                                                   saveConsents: the consents are kept (getSavedConsents)
 *   POST /session, /events and the like             kept, answered {}
 * Every request is logged (getRequests).
 */
package consentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import loopback.LoopbackServer;

public class ConsentServer extends LoopbackServer {

	public static final int DEFAULT_PORT = 18081;

	private final File dataDir;

	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> savedConsents = Collections.synchronizedList(new ArrayList<String>());

	public ConsentServer() {
		this(DEFAULT_PORT);
	}

	public ConsentServer(int port) {
		super(port, "consentserver");
		this.dataDir = defaultDataDir();
	}

	/** stubs/consentserver/data below the working directory or one of its parents */
	private static File defaultDataDir() {
		File dir = findFolder("stubs/consentserver/data");
		if (dir == null) {
			throw new IllegalStateException("stubs/consentserver/data not found");
		}
		return dir;
	}

	/** "METHOD uri" of every request, in order */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** bodies of the saveConsents mutations, in order */
	public List<String> getSavedConsents() {
		synchronized (savedConsents) {
			return new ArrayList<>(savedConsents);
		}
	}

	@Override
	protected void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			requests.add(method + " " + exchange.getRequestURI());
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			String[] parts = path.split("/");

			if ("GET".equals(method) && path.startsWith("/settings/") && parts.length == 5) {
				sendFile(exchange, new File(dataDir, "settings/" + parts[2] + ".json"));
			} else if ("GET".equals(method) && path.startsWith("/aggregator/")) {
				sendJson(exchange, 200, services(exchange.getRequestURI().getRawQuery()));
			} else if ("POST".equals(method) && path.equals("/graphql") && body.contains("clientLocation")) {
				sendFile(exchange, new File(dataDir, "location.json"));
			} else if ("POST".equals(method) && path.equals("/graphql") && body.contains("saveConsents")) {
				savedConsents.add(body);
				sendJson(exchange, 200, "{\"data\":{\"saveConsents\":{\"status\":\"ok\"}}}");
			} else if ("POST".equals(method)) {
				sendJson(exchange, 200, "{}");
			} else {
				sendJson(exchange, 404, "{\"error\":\"not found\"}");
			}
		} catch (IOException e) {
			// client went away
		} finally {
			exchange.close();
		}
	}

	/** the requested service files that exist, as one JSON array */
	private String services(String rawQuery) throws IOException {
		List<String> found = new ArrayList<>();
		String templates = "";
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				if (pair.startsWith("templates=")) {
					templates = URLDecoder.decode(pair.substring("templates=".length()), "UTF-8");
				}
			}
		}
		for (String template : templates.split(",")) {
			File file = new File(dataDir, "services/" + template + ".json");
			if (!template.isEmpty() && file.isFile()) {
				found.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
			}
		}
		return "[" + String.join(",", found) + "]";
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		if (file.isFile()) {
			sendJson(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} else {
			sendJson(exchange, 404, "{\"error\":\"not found\"}");
		}
	}

	private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
