package com.dravodex.adianteapps.lib.core.network.proxy;

import com.dravodex.adianteapps.lib.AdianteAppsLib;
import com.dravodex.adianteapps.lib.core.helper.Configuration;
import com.dravodex.adianteapps.lib.core.storagemanager.storage.FileStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls json services through WebServiceClient and accepts only responses whose "code" field
 * equals JSON_SERVICE_CODE_OK.
 */
public class JsonServiceClient {
	static public final int JSON_SERVICE_CODE_OK = 1;
	
	/**
	 * A new table is built on every call, so callers may add their own parameters without
	 * affecting other requests.
	 */
	public static Hashtable<String, String> getGenericUrlParameters() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("client_type", Configuration.getClientType());
		params.put("client_platform", Configuration.getClientPlatform());
		params.put("client_version", Integer.toString(AdianteAppsLib.version));
		params.put("display_density", Configuration.getScreenDensityString());
		params.put("language", Configuration.getLanguage());
		// adds client_code to the request
		String clientCode = Configuration.getConfigurationString("client_code", "");
		params.put("client_code", clientCode);
		return params;
		
	}
	
	
	public static String getResultAsString(
			String urlPath,
			Hashtable<String, String> urlParamsMap) 
	throws WebServiceClient.WebServiceClientException, JsonClientException{
		InputStream rawResultStream = get_post(false, urlPath, urlParamsMap, null);
		return parseToString(rawResultStream);
	}
	

	/**
	 * Returns the name of a FileStorage file holding the response, not the response content.
	 */
	public static String getResultAsFile(
			String urlPath,
			Hashtable<String, String> urlParamsMap) 
	throws WebServiceClient.WebServiceClientException, JsonClientException{
		InputStream rawResultStream = get_post(false, urlPath, urlParamsMap, null);
		return parseToFile(rawResultStream);
	}
	

	public static String postResultAsString(
			String urlPath,
			Hashtable<String, String> urlParamsMap,
			List<NameValuePair> requestParamsMap) 
	throws WebServiceClient.WebServiceClientException, JsonClientException{
		InputStream rawResultStream = get_post(true, urlPath, urlParamsMap, requestParamsMap);
		return parseToString(rawResultStream);
	}
	

	public static String postResultAsFile(
			String urlPath,
			Hashtable<String, String> urlParamsMap,
			List<NameValuePair> requestParamsMap) 
	throws WebServiceClient.WebServiceClientException, JsonClientException{
		InputStream rawResultStream = get_post(true, urlPath, urlParamsMap, requestParamsMap);
		return parseToFile(rawResultStream);
	}
	
	
	/**
	 * Do a "get" or "post" request to a json service.
	 * @param isPost false gets or true posts the request
	 * @param urlPath
	 * @param urlParamsMap
	 * @param requestParamsMap
	 * @return will return the inputStream for accessing the response gotten from server.
	 * @throws WebServiceClient.WebServiceClientException if the request fails.
	 */
	private static InputStream get_post(
			boolean isPost,
			String urlPath,
			Hashtable<String, String> urlParamsMap,
			List<NameValuePair> requestParamsMap) 
	throws WebServiceClient.WebServiceClientException, JsonClientException{
		InputStream rawResultStream;
		if (!isPost) {
			rawResultStream = WebServiceClient.get(urlPath, urlParamsMap);
		}
		else {
			rawResultStream = WebServiceClient.post(urlPath, urlParamsMap, requestParamsMap);
		}
		return rawResultStream;
	}

	
	/**
	 * Builds a string to the response from server and this response is extracted from the
	 * inputStream from the server parameter.
	 * @param rawResultStream contains the input stream from server
	 * @return string created using the inputStream from server, if the response code from webService is JSON_SERVICE_CODE_OK
	 * @throws WebServiceClient.WebServiceClientException
	 * @throws JsonClientException fails if the result code on Json is different from {@link #JSON_SERVICE_CODE_OK}
	 * 		or problems creating a {@link JSONObject} result.
	 */
	private static String parseToString(InputStream rawResultStream) 
	throws WebServiceClient.WebServiceClientException, JsonClientException{
		// The whole body is read into memory. The raw JSON text is returned, not the parsed
		// object.
		String result = WebServiceClient.inputStreamToString(rawResultStream);
		
		try {
			JSONObject jsonResult = new JSONObject(result);
			// A missing or non-integer "code" throws a JSONException, which is reported as an
			// external cause.
			int resultCode = jsonResult.getInt("code");
			if(resultCode != JSON_SERVICE_CODE_OK)
				throw new JsonClientException(resultCode);
		} catch (JSONException e) {
			throw new JsonClientException(e);
		}
		return result;
	}

	
	/**
	 * Save the file obtained from server (by given inputStream)
	 * @param rawResultStream contains an input stream from server response than will be saved in a file
	 * @return filename of the saved file obtained from server
	 * @throws JsonClientException when the rawResultStream 
	 * 		does not obtain a jsonCode = {@link JsonServiceClient#JSON_SERVICE_CODE_OK}
	 */
	private static String parseToFile(InputStream rawResultStream) 
	throws JsonClientException{
		// The response is written to disk before its code is checked, so every failure path below
		// deletes this file. On success the caller receives the file name and owns the file.
		String result = FileStorage.randomFileName(".json");
		try {
			FileStorage.put(result, rawResultStream);
		} catch (FileStorage.FileStorageException e) {
			throw new JsonClientException(e);
		} finally {
			// The network stream is closed here whether or not saving succeeded.
			if (rawResultStream != null) {
				try {
					rawResultStream.close();
				} catch (IOException e) {}
			}
		}

		InputStream fileStream = null;
		String stringResult = null;
		try {
			fileStream = FileStorage.get(result);
		
			// The saved file is read back in full to check its code. A file that was saved but
			// cannot be read is deleted before the exception is thrown.
			stringResult = WebServiceClient.inputStreamToString(fileStream);			
		} catch (WebServiceClient.WebServiceClientException e) {
			try {
				FileStorage.delete(result);
			} catch (Throwable t) {}
			
			throw new JsonClientException(e);
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {}
			}
		}
		

		
		// A code other than JSON_SERVICE_CODE_OK keeps the server code in the exception. A
		// malformed body or a missing code wraps the JSONException instead.
		try {
			JSONObject jsonResult = new JSONObject(stringResult);
			int resultCode = jsonResult.getInt("code");
			if (resultCode != JsonServiceClient.JSON_SERVICE_CODE_OK) {
				try {
					FileStorage.delete(result);
				} catch (Throwable t) {}
				throw new JsonClientException(resultCode);
			}
			
		} catch (JSONException e) {
			try {
				FileStorage.delete(result);
			} catch (Throwable t) {}
			
			throw new JsonClientException(e);
		}
		
		return result;
	}

	/**
	 * Raised when a json service call fails; {@link #getCode()} holds the service result code.
	 */
	public static class JsonClientException extends Exception {
		private static final long serialVersionUID = -933473925873680262L;
		/**
		 * Defaults to JSON_SERVICE_CODE_OK, so an exception built from a Throwable reports code 1.
		 * Check isCausedByExternalException before trusting getCode.
		 */
		private int code = JSON_SERVICE_CODE_OK;
		private boolean causedByExternalException = false;
		
		public JsonClientException(int code) {
			super();
			this.code = code;
		}
		
		public JsonClientException(Throwable throwable) {
			super(throwable);
			causedByExternalException = true;
		}
		
		public boolean isCausedByExternalException() {
			return causedByExternalException;
		}
		
		public int getCode() {
			return code;
		}
	}
}
