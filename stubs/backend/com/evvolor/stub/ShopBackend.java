package com.evvolor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the shop's backend, which can't be had here: a small HTTP server on localhost
 * that answers only what the app asks.
 * - GET /redirect/<country>/<os>/<version>: redirects to the country's base, http://127.0.0.1:<port>/<country>/
 * - GET <base>track/fb: '1' when started with app-event tracking on, else '0'
 * - GET of any other file: served from stubs/backend/www, 404 when absent
 */
public class ShopBackend {

	private static final File FILES = new File("stubs/backend/www");

	private final HttpServer server;

	public ShopBackend(int port, final boolean tracking) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			if (path.length == 5 && path[1].equals("redirect")) {
				exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + port + "/" + path[2] + "/");
				send(exchange, 302, new byte[0]);
			} else if (path.length == 4 && path[2].equals("track") && path[3].equals("fb")) {
				send(exchange, 200, (tracking ? "1" : "0").getBytes());
			} else {
				File file = new File(FILES, exchange.getRequestURI().getPath());
				if (file.isFile()) {
					send(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, new byte[0]);
				}
			}
		});
		server.start();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
