/*
 * Stand-in for the app maker's file server (the sound files under /sound/NAME.ogg, the guide ad's
 * image and apk), which can't be had: serves the files under a folder by request path on 127.0.0.1.
 * It answers direct requests ("GET /sound/bird.ogg") and requests sent to it as an HTTP proxy
 * ("GET http://files.example/sound/bird.ogg"), so the app's own addresses reach it through the JVM's
 * proxy setting (http.proxyHost/http.proxyPort). Placeholder files are in stubs/files/.
 */
package com.example.fileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileServer {

	private final File root;
	private HttpServer server;

	public FileServer(File root) {
		this.root = root;
	}

	/**
	 * Binds a free port of 127.0.0.1 and serves on a daemon thread. Returns the port.
	 */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new FileHandler());
		// The server's dispatcher thread takes its daemon status from the thread that starts it.
		Thread starter = new Thread() {
			@Override
			public void run() {
				server.start();
			}
		};
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	class FileHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// An absolute URL (a proxy request) and a plain path give the same path here.
			File file = new File(root, exchange.getRequestURI().getPath());
			byte[] body;
			int status;
			if (!"GET".equals(exchange.getRequestMethod())) {
				status = 405;
				body = new byte[0];
			} else if (file.isFile()) {
				status = 200;
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = "Not found".getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
