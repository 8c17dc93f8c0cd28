/*
 * Sends GET and form POST requests over HttpURLConnection and hands back the response body stream.
 * get and post both end in request, which differs only in whether a body is written; writing a
 * body makes the request a POST. Any I/O fault or non-200 status turns into a
 * WebServiceClientException. inputStreamToString drains a returned stream into a UTF-8 string.
 */
package com.dravodex.adianteapps.lib.core.network.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP calls: the url params go URL-encoded in the query string, post sends its request
 * params as a form body. Only a 200 answer is returned.
 */
public class WebServiceClient {

	public static InputStream get(String url, Hashtable<String, String> urlParams) throws WebServiceClientException {
		// A null body makes request send a GET.
		return request(url, urlParams, null);
	}

	public static InputStream post(String url, Hashtable<String, String> urlParams, List<NameValuePair> requestParams)
	throws WebServiceClientException {
		// An empty list gives an empty body, still sent as a POST.
		StringBuilder body = new StringBuilder();
		for (NameValuePair param : requestParams) {
			appendParam(body, param.getName(), param.getValue());
		}
		return request(url, urlParams, body.toString());
	}

	private static InputStream request(String url, Hashtable<String, String> urlParams, String body)
	throws WebServiceClientException {
		StringBuilder query = new StringBuilder();
		// Hashtable iteration order is not fixed, so the order of parameters in the query can
		// vary.
		for (Map.Entry<String, String> param : urlParams.entrySet()) {
			appendParam(query, param.getKey(), param.getValue());
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(query.length() == 0 ? url
					: url + (url.contains("?") ? "&" : "?") + query).openConnection();
			if (body != null) {
				// Turning output on makes HttpURLConnection send a POST.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Sends the request if not yet sent and waits for the status.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// Releases the connection before reporting the status.
				connection.disconnect();
				throw new WebServiceClientException("HTTP " + status + " from " + url);
			}
			// The caller must close this stream.
			return connection.getInputStream();
		} catch (IOException e) {
			throw new WebServiceClientException(e);
		}
	}

	private static void appendParam(StringBuilder params, String name, String value) {
		try {
			// The "&" separator is skipped only for the first pair; URLEncoder turns "a b" into
			// "a+b" and "c&d" into "c%26d".
			params.append(params.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
					.append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	public static String inputStreamToString(InputStream inputStream) throws WebServiceClientException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			// read returns -1 at end of stream; only the bytes read on each pass are copied.
			for (int read; (read = inputStream.read(buffer)) != -1;) {
				result.write(buffer, 0, read);
			}
			inputStream.close();
			return result.toString("UTF-8");
		} catch (IOException e) {
			throw new WebServiceClientException(e);
		}
	}

	public static class WebServiceClientException extends Exception {
		private static final long serialVersionUID = 1L;

		public WebServiceClientException(String message) {
			super(message);
		}

		public WebServiceClientException(Throwable throwable) {
			super(throwable);
		}
	}
}
