package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the ad network's server, which cannot be had here; the start and the tests run it
 * on localhost:4567, where AppInfo.json points. GET /ads/json/{pid}?...&numOffers=N answers the
 * first N offers of offers.json beside this folder; a path naming a file there (the offers' logos)
 * answers that file; any other GET (lead posts, stats reports) answers 200 with no body. Every
 * request is kept, path and query, so that a test can read what arrived.
 */
public class AdServer {
	public static final int PORT = 4567;
	private static final File DATA = new File("stubs/adserver");
	private static final Pattern OFFERS = Pattern.compile("/ads/json/\\d+");
	private static final Pattern COUNT = Pattern.compile("numOffers=(\\d+)");
	private static AdServer running;

	private final List<String> requests = new ArrayList<String>();

	/** Starts the server once; later calls return the one already running. */
	public static synchronized AdServer start() throws IOException {
		if (running == null) {
			AdServer server = new AdServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
			http.createContext("/", server::handle);
			http.start();
			running = server;
		}
		return running;
	}

	/** The requests received so far, each as path?query. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public synchronized void clear() {
		requests.clear();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		synchronized (this) {
			requests.add(query == null ? path : path + "?" + query);
		}
		byte[] body = new byte[0];
		File file = new File(DATA, path);
		if (OFFERS.matcher(path).matches()) {
			body = offers(query).getBytes(StandardCharsets.UTF_8);
		} else if (!path.contains("..") && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String offers(String query) throws IOException {
		Matcher count = COUNT.matcher(query == null ? "" : query);
		int wanted = count.find() ? Integer.parseInt(count.group(1)) : 1;
		String json = new String(Files.readAllBytes(new File(DATA, "offers.json").toPath()), StandardCharsets.UTF_8);
		try {
			JSONArray all = new JSONArray(json);
			JSONArray first = new JSONArray();
			for (int i = 0; i < Math.min(wanted, all.length()); i++) {
				first.put(all.get(i));
			}
			return first.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
