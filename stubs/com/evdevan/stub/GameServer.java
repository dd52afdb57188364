package com.evdevan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's own HTTP server (stats, guest login and bind, update, share): on
 * 127.0.0.1 it answers a request for /NAME (any method, query ignored) with the file NAME of the
 * folder it is given, 404 otherwise, and prints each request line. It ships no data. Each request
 * is also kept, as its request line, a newline and its body, for a test to read.
 */
public class GameServer {

	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private final HttpServer mServer;

	public GameServer(final File dir) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String line = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getProtocol();
				System.out.println("game server: " + line);
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream received = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					received.write(buf, 0, n);
				}
				requests.add(line + "\n" + received.toString("UTF-8"));
				String name = ex.getRequestURI().getPath().substring(1);
				File file = new File(dir, name);
				boolean found = name.length() > 0 && file.isFile()
						&& file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
				byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
				ex.sendResponseHeaders(found ? 200 : 404, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	/** http://127.0.0.1:port/ */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}
}
