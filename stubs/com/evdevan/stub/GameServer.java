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
 * folder it is given, 404 otherwise (HEAD gives the length; a Range asks for part of a file),
 * and prints each request line. It ships no data. Each request is also kept, as its request
 * line, a newline and its body, for a test to read.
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
				int code = found ? 200 : 404;
				String range = ex.getRequestHeaders().getFirst("Range");
				if (found && range != null && range.matches("bytes=\\d+-\\d*")) {
					// a download resumed from its partial file asks for the rest
					String[] ends = range.substring(6).split("-", -1);
					int from = Integer.parseInt(ends[0]);
					int to = ends[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
					if (from <= to) {
						ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
						body = java.util.Arrays.copyOfRange(body, from, to + 1);
						code = 206;
					}
				}
				if ("HEAD".equals(ex.getRequestMethod())) {
					ex.getResponseHeaders().set("Content-Length", "" + body.length);
					ex.sendResponseHeaders(code, -1);
					ex.close();
					return;
				}
				ex.sendResponseHeaders(code, body.length);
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
