/*
 * Stand-in for the analytics server (not rebuilt here): it listens on 127.0.0.1 at the port of
 * AnalyticsUrl in res/raw/config.xml, prints each request's path and query and answers 200.
 * Run it with: java stubs/java/org/cynovia/gamesdk/AnalyticsServer.java
 */
package org.cynovia.gamesdk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.ToIntFunction;

public class AnalyticsServer {
	public static final int PORT = 18765;

	/**
	 * Hands each request's path and query to answer, which gives the status to reply with.
	 */
	public static HttpServer start(int port, ToIntFunction<String> answer) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(answer.applyAsInt(exchange.getRequestURI().getRawPath() + "?"
					+ exchange.getRequestURI().getRawQuery()), -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(PORT, request -> {
			System.out.println("analytics server got: GET " + request);
			return 200;
		});
		System.out.println("analytics server listening on 127.0.0.1:" + PORT);
	}
}
