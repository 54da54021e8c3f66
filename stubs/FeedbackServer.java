// FeedbackServer: a stand-in, written for this project, for the feedback web service
// that the app's comment form posts to (http://feedback.example/androidreq/send.php).
// It is NOT the real service; it only mimics it locally for development and tests.
// It keeps each comment in a store file and answers in Persian with the sender's name
// and the number of stored comments.
//
// Run: java stubs/FeedbackServer.java PORT [STORE_FILE]
// Point the app (or any JVM client) at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class FeedbackServer {

	static final String PATH = "/androidreq/send.php";
	static final String[] FIELDS = { "app_name", "name", "email", "page", "comment" };
	static final Object LOCK = new Object();

	public static HttpServer start(int port, Path store) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// Contexts match on the URI path, so proxy-style absolute URIs
		// (POST http://feedback.example/androidreq/send.php) land here too.
		server.createContext(PATH, exchange -> {
			try {
				handle(exchange, store);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange, Path store) throws IOException {
		if (!PATH.equals(exchange.getRequestURI().getPath())) {
			reply(exchange, 404, "یافت نشد.");
			return;
		}
		if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Allow", "POST");
			reply(exchange, 405, "فقط درخواست POST پذیرفته می‌شود.");
			return;
		}
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> form = parseForm(body);
		String comment = form.get("comment");
		if (comment.trim().isEmpty()) {
			reply(exchange, 400, "پیام خالی است و ثبت نشد.");
			return;
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < FIELDS.length; i++) {
			if (i > 0)
				line.append('\t');
			line.append(escape(form.get(FIELDS[i])));
		}
		line.append('\n');
		long count;
		synchronized (LOCK) {
			Files.writeString(store, line, StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			try (Stream<String> lines = Files.lines(store, StandardCharsets.UTF_8)) {
				count = lines.count();
			}
		}
		String name = form.get("name").trim();
		if (name.isEmpty())
			name = "کاربر";
		reply(exchange, 200, name + " عزیز، پیام شما دریافت شد. شمار پیام‌ها: " + count);
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String field : FIELDS)
			form.put(field, "");
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			String[] kv = pair.split("=", 2);
			String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
			if (form.containsKey(key))
				form.put(key, value);
		}
		return form;
	}

	static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
	}

	static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		Path store = Paths.get(args.length > 1 ? args[1] : "feedback-comments.txt");
		HttpServer server = start(Integer.parseInt(args[0]), store);
		System.out.println("FeedbackServer listening on http://127.0.0.1:"
				+ server.getAddress().getPort() + PATH + " (store: " + store.toAbsolutePath() + ")");
	}
}
