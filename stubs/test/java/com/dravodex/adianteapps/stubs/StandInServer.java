/*
 * Stand-in for the app's server, which cannot be had: serves stubs/server on localhost:8642. It
 * answers the app definition of an app code from app_<code>.json, the instapic version and data
 * services from the skins folder, and the files themselves.
 */
package com.dravodex.adianteapps.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class StandInServer {
	private static final File ROOT = new File("stubs/server");

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Stand-in server on http://localhost:8642/");
	}

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8642), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = answer(exchange);
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					OutputStream out = exchange.getResponseBody();
					out.write(body);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static File[] skins() {
		File[] skins = new File(ROOT, "skins").listFiles();
		Arrays.sort(skins);
		return skins;
	}

	private static byte[] answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/app")) {
			Matcher appCode = Pattern.compile("(^|&)app_code=(\\d+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
			File definition = new File(ROOT, "app_" + (appCode.find() ? appCode.group(2) : "") + ".json");
			return definition.isFile() ? Files.readAllBytes(definition.toPath()) : "{\"code\":404}".getBytes("UTF-8");
		}
		if (path.equals("/instapic/version")) {
			CRC32 version = new CRC32();
			for (File skin : skins()) {
				version.update(skin.getName().getBytes("UTF-8"));
				version.update(Files.readAllBytes(skin.toPath()));
			}
			return ("{\"code\":1,\"version\":\"" + Long.toHexString(version.getValue()) + "\"}").getBytes("UTF-8");
		}
		if (path.equals("/instapic/data")) {
			StringBuilder urls = new StringBuilder();
			for (File skin : skins()) {
				urls.append(urls.length() == 0 ? "" : ",").append("\"http://").append(exchange.getRequestHeaders().getFirst("Host"))
						.append("/skins/").append(skin.getName()).append('"');
			}
			return ("{\"code\":1,\"skins\":[" + urls + "]}").getBytes("UTF-8");
		}
		File file = new File(ROOT, path);
		return !path.contains("..") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}
}
