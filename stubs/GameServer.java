/*
 * Stand-in for the game server (and, as an HTTP proxy, for the OSS avatar bucket).
 * Run: java stubs/GameServer.java PORT DIR
 * GET serves DIR/<path less a trailing slash> (the query is ignored) or answers 404; while
 * DIR/maintain-url exists, each GET also carries header DDZ-MAINTAIN-URL with its text.
 * POST and PUT store the body under DIR/received/ and answer 200. A request in absolute form,
 * as a proxy gets it, is handled by its path the same way. Each request line is printed.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public class GameServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path dir = Paths.get(args[1]).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange, dir));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("GameServer on 127.0.0.1:" + port + ", serving " + dir);
	}

	private static void handle(HttpExchange exchange, Path dir) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		System.out.println(method + " " + exchange.getRequestURI());
		byte[] body = exchange.getRequestBody().readAllBytes();
		int code = 200;
		byte[] answer = new byte[0];
		String name = path.replaceAll("^/+|/+$", "");
		if (method.equals("GET")) {
			Path maintain = dir.resolve("maintain-url");
			if (Files.isRegularFile(maintain)) {
				exchange.getResponseHeaders().set("DDZ-MAINTAIN-URL", Files.readString(maintain).trim());
			}
			Path file = dir.resolve(name).normalize();
			if (file.startsWith(dir) && Files.isRegularFile(file)) {
				answer = Files.readAllBytes(file);
			} else {
				code = 404;
			}
		} else if (method.equals("POST") || method.equals("PUT")) {
			Path received = dir.resolve("received");
			Files.createDirectories(received);
			Files.write(received.resolve(method + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_")), body);
		} else {
			code = 405;
		}
		exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}
}
