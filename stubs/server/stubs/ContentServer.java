/*
 * Stand-in for the broadcaster's content server, which is not part of this project. JDK only.
 * Run: java stubs/server/stubs/ContentServer.java [port] [data folder]   (18080 and stubs/data by default)
 *
 * Every reply is built from the files in the data folder and the request:
 *   NAME.php?col=value...  the rows of NAME.tsv (tab-separated, first line the column names) whose
 *                          columns equal the given values, key=K keeping those whose title holds K,
 *                          as EUC-KR XML, one <local .../> element per line
 *   content.php?no=N       a small HTML page from the row of media.tsv with that no
 *   info.php               info.html
 *   anything else          the file of that path (pictures)
 * A relative path in a picture or link column becomes an address on this server.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ContentServer {

	public static final int PORT = 18080;
	static final Charset EUC_KR = Charset.forName("EUC-KR");
	static final List<String> URL_COLUMNS = Arrays.asList("intro", "image", "main_image", "thumb", "link", "link2");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
		start(port, data);
		System.out.println("content server: http://localhost:" + port + "/ from " + data);
	}

	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, data);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange, Path data) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		Path file = data.resolve(name).normalize();
		if (!file.startsWith(data.normalize())) {
			reply(exchange, 404, "text/plain", new byte[0]);
		} else if (name.equals("content.php")) {
			List<Map<String, String>> rows = select(data.resolve("media.tsv"), query, base);
			if (rows.isEmpty()) {
				reply(exchange, 404, "text/html; charset=utf-8", "<html><body>없는 글입니다.</body></html>".getBytes(StandardCharsets.UTF_8));
			} else {
				Map<String, String> row = rows.get(0);
				String html = "<html><body><h3>" + escape(row.get("title")) + "</h3><p>" + escape(row.get("date"))
						+ "</p><p>" + escape(row.get("content")) + "</p></body></html>";
				reply(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		} else if (name.equals("info.php")) {
			reply(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(data.resolve("info.html")));
		} else if (name.endsWith(".php") && Files.isRegularFile(data.resolve(name.replace(".php", ".tsv")))) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n<list>\n");
			for (Map<String, String> row : select(data.resolve(name.replace(".php", ".tsv")), query, base)) {
				xml.append("<local");
				for (Map.Entry<String, String> column : row.entrySet()) {
					xml.append(' ').append(column.getKey()).append("=\"").append(escape(column.getValue())).append('"');
				}
				xml.append("/>\n");
			}
			xml.append("</list>\n");
			reply(exchange, 200, "text/xml; charset=euc-kr", xml.toString().getBytes(EUC_KR));
		} else if (Files.isRegularFile(file)) {
			reply(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
		} else {
			reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** The rows of a .tsv file that match the query; "key" matches a part of the title. */
	public static List<Map<String, String>> select(Path tsv, Map<String, String> query, String base) throws IOException {
		List<String> lines = Files.readAllLines(tsv, StandardCharsets.UTF_8);
		String[] columns = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isEmpty()) {
				continue;
			}
			String[] values = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < columns.length; i++) {
				String value = i < values.length ? values[i] : "";
				if (URL_COLUMNS.contains(columns[i]) && !value.isEmpty() && !value.contains(":")) {
					value = base + value;
				}
				row.put(columns[i], value);
			}
			boolean keep = true;
			for (Map.Entry<String, String> q : query.entrySet()) {
				if (q.getKey().equals("key")) {
					keep &= row.getOrDefault("title", "").contains(q.getValue());
				} else if (row.containsKey(q.getKey())) {
					keep &= row.get(q.getKey()).equals(q.getValue());
				}
			}
			if (keep) {
				rows.add(row);
			}
		}
		return rows;
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
