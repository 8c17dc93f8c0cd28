/*
 * Runs JsonServiceClient's GET and POST calls against a local echo server that returns whatever
 * JSON the request names in its reply parameter. The success test checks both the string results
 * and the file results, read back through FileStorage, using values with an ampersand and a
 * non-ASCII character. The failure test covers a JSON error code, a body that is not JSON and an
 * HTTP 404. It also checks that a failed file download leaves the files directory empty.
 */
package com.dravodex.adianteapps.lib.core.network.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravodex.adianteapps.lib.core.helper.Configuration;
import com.dravodex.adianteapps.lib.core.storagemanager.storage.FileStorage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonServiceClientTest {
	private HttpServer server;
	private String url;

	/** Answers the "reply" parameter of the query or the form body; 404 without one. */
	@Before
	public void startEchoServer() throws Exception {
		Configuration.init(RuntimeEnvironment.getApplication());
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			// Query and body are joined so that one parser serves both GET and POST; a request
			// with no query contributes the text null, which no reply= check matches.
			String params = exchange.getRequestURI().getRawQuery() + "&" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			byte[] reply = null;
			for (String param : params.split("&")) {
				// The last reply parameter wins, and its value is URL-decoded back to the original
				// text.
				reply = param.startsWith("reply=") ? URLDecoder.decode(param.substring(6), "UTF-8").getBytes("UTF-8") : reply;
			}
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
			exchange.getResponseBody().write(reply == null ? new byte[0] : reply);
			exchange.close();
		});
		server.start();
		// Port 0 lets the system pick a free port, which is read back here.
		url = "http://localhost:" + server.getAddress().getPort() + "/service";
	}

	@After
	public void stopEchoServer() {
		server.stop(0);
	}

	private static Hashtable<String, String> reply(String reply) {
		// Starting from the generic parameters makes each request carry them as well as reply.
		Hashtable<String, String> params = JsonServiceClient.getGenericUrlParameters();
		params.put("reply", reply);
		return params;
	}

	@Test
	public void getsAndPostsJsonAsStringAndAsFile() throws Exception {
		// The ampersand inside the value only comes back intact if the client encodes its
		// parameters.
		assertEquals("{\"code\":1,\"a\":\"b & c\"}", JsonServiceClient.getResultAsString(url, reply("{\"code\":1,\"a\":\"b & c\"}")));
		String file = JsonServiceClient.getResultAsFile(url, reply("{\"code\":1}"));
		assertEquals("{\"code\":1}", WebServiceClient.inputStreamToString(FileStorage.get(file)));

		List<NameValuePair> form = List.of(new BasicNameValuePair("reply", "{\"code\":1,\"posted\":\"é\"}"));
		assertEquals("{\"code\":1,\"posted\":\"é\"}", JsonServiceClient.postResultAsString(url, new Hashtable<>(), form));
		file = JsonServiceClient.postResultAsFile(url, new Hashtable<>(), form);
		assertEquals("{\"code\":1,\"posted\":\"é\"}", WebServiceClient.inputStreamToString(FileStorage.get(file)));
	}

	@Test
	public void failuresThrowAndLeaveNoFile() throws Exception {
		try {
			// Code 7 must raise an exception that carries that code and is not flagged as caused
			// by another exception.
			JsonServiceClient.getResultAsFile(url, reply("{\"code\":7}"));
			fail();
		} catch (JsonServiceClient.JsonClientException e) {
			assertEquals(7, e.getCode());
			assertFalse(e.isCausedByExternalException());
		}
		// Nothing written to the files directory remains after the failed download.
		assertEquals(0, RuntimeEnvironment.getApplication().getFilesDir().list().length);
		try {
			// A body that is not JSON must fail with an exception flagged as caused by another
			// exception.
			JsonServiceClient.getResultAsString(url, reply("<html>"));
			fail();
		} catch (JsonServiceClient.JsonClientException e) {
			assertTrue(e.isCausedByExternalException());
		}
		try {
			// Without a reply parameter the server answers 404.
			JsonServiceClient.getResultAsString(url, new Hashtable<>());
			fail();
		} catch (WebServiceClient.WebServiceClientException e) {
			assertTrue(e.getMessage().startsWith("HTTP 404"));
		}
	}
}
