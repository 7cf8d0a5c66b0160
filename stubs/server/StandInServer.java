/*
 * Stand-in for the app's web servers, which can't be had here: the pages named by the Umeng online
 * configuration (help, about, rate, lucky numbers, master naming) and the feedback receiver that
 * FeedbackActivity posts to. GET serves a file from pages/ beside this file; POST (any path,
 * including the absolute URL a proxied request carries) takes the feedback form, appends it as a
 * line to the file named by -Dstandin.feedback (default target/feedback.txt) and answers SUCCESS.
 * Run from the project root: java stubs/server/StandInServer.java 8080
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

	static final String[] FIELDS = { "mod", "contact", "suggestion", "fromip", "os", "version" };

	public static void main(String[] args) throws IOException {
		HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server on http://127.0.0.1:" + s.getAddress().getPort() + "/");
	}

	/** Starts on 127.0.0.1 at this port (0: a free one); the port is s.getAddress().getPort(). */
	public static HttpServer start(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", StandInServer::handle);
		s.start();
		return s;
	}

	public static void stop(HttpServer s) {
		s.stop(0);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			if (ex.getRequestMethod().equals("POST")) {
				feedback(ex);
			} else {
				Path name = Paths.get(ex.getRequestURI().getPath()).getFileName();
				Path page = Paths.get("stubs/server/pages").resolve(name == null ? "" : name.toString());
				if (name != null && Files.isRegularFile(page))
					reply(ex, 200, "text/html; charset=UTF-8", Files.readAllBytes(page));
				else
					reply(ex, 404, "text/plain; charset=UTF-8", "NOT FOUND".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	static void feedback(HttpExchange ex) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		if (form.getOrDefault("contact", "").isEmpty() || form.getOrDefault("suggestion", "").isEmpty()) {
			reply(ex, 400, "text/plain; charset=UTF-8", "ERROR: contact and suggestion are required".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder line = new StringBuilder(java.time.LocalDateTime.now().withNano(0).toString());
		for (String f : FIELDS)
			line.append('\t').append(f).append('=').append(form.getOrDefault(f, "").replaceAll("[\\t\\r\\n]+", " "));
		Path file = Paths.get(System.getProperty("standin.feedback", "target/feedback.txt"));
		if (file.getParent() != null) Files.createDirectories(file.getParent());
		synchronized (StandInServer.class) {
			Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		reply(ex, 200, "text/plain; charset=UTF-8", "SUCCESS".getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
