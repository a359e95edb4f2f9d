// Stand-in for the game's user-level server, so that upload and user levels can be played and
// tested on this machine. It keeps the levels uploaded to it in memory and lists them:
//   POST /levels  body: one level string   -> 200 "ok" (400 for an empty or multi-line body)
//   GET  /levels                           -> the level strings, one a line
// Start: java stubs/LevelServer.java [port]   (default 8765; 0 takes a free port)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LevelServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		List<String> levels = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/levels", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				String level = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
				if (level.isEmpty() || level.contains("\n")) {
					answer(exchange, 400, "bad level");
					return;
				}
				synchronized (levels) {
					levels.add(level);
				}
				answer(exchange, 200, "ok");
			} else {
				synchronized (levels) {
					answer(exchange, 200, String.join("\n", levels));
				}
			}
		});
		server.start();
		System.out.println("level server on port " + server.getAddress().getPort());
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
