/*
 * Starts the JDK's HttpServer on localhost port 8734 and answers each request path from the given
 * map. An unknown path gets a 404 with no body, and every request is counted. plist and price
 * build the XML bodies for the map. Because the port is fixed, opening a second server before the
 * first is closed fails to bind with an IOException.
 */
package com.brilezo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * Serves a test's own files on the port that the URL strings name, and counts the requests.
 */
class TestServer implements AutoCloseable {
	private final HttpServer server;
	/**
	 * Counts every request, including those answered with 404.
	 */
	int requests;

	TestServer(final Map<String, byte[]> files) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 8734), 0);
		server.createContext("/", exchange -> {
			requests++;
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A length of -1 tells HttpExchange that no body follows; a found file is sent with
			// its exact length.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
			exchange.close();
		});
		server.start();
	}

	/**
	 * Each argument becomes one dict. For example, plist(price("A", "1")) gives one dict holding
	 * the Type and Price keys inside the array. getBytes uses the platform's default charset.
	 */
	static byte[] plist(String... keysAndValues) {
		StringBuilder xml = new StringBuilder("<plist><array>");
		for (String dict : keysAndValues) xml.append("<dict>").append(dict).append("</dict>");
		return xml.append("</array></plist>").toString().getBytes();
	}

	static String price(String type, String price) {
		return "<key>Type</key><string>" + type + "</string><key>Price</key><string>" + price + "</string>";
	}

	@Override
	public void close() {
		// A delay of 0 stops at once, without waiting for open exchanges.
		server.stop(0);
	}
}
