/*
 * Sends HTTP POST and GET requests through one DefaultHttpClient per instance and returns each
 * response body as a string. A POST carries a UTF-8 URL-encoded form with two fields: "action",
 * and "json" holding the JSONObject's text. The async methods run the matching sync path on a new
 * thread. They pass the body to an OnJsonComplete callback on that thread, or null when a
 * ParseException, IOException or NullPointerException is thrown. After each request the client's
 * idle connections are closed, but the client is reused.
 */
package com.syvovio.maccountcenter.common;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JsonConn {

	/**
	 * Receives the response body, or null after a caught failure, on the worker thread rather than
	 * the caller's thread.
	 */
	public interface OnJsonComplete {
		public void onResult(final String str);
	}

	private static final String TAG = "JsonConn";
	/**
	 * In milliseconds, so 10 seconds. It is set only as the connect timeout, so a slow response
	 * body is not bounded by it.
	 */
	private static final int httpTimeout = 10000;
	private static final String charset = "UTF-8";
	/**
	 * Created once in the constructor and shared by every request from this instance.
	 */
	private DefaultHttpClient httpclient = null;

	public JsonConn() {
		httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				httpTimeout);
	}

	public void recvJsonStrByAsyncPost(final String action,
			final JSONObject jsonObject, final String url,
			final OnJsonComplete onResultReturned) {
		// A null or empty URL returns at once without starting a thread or calling the callback,
		// so the caller gets no result at all.
		if (url == null || url.length() <= 0)
			return;

		// Each call starts its own thread, and the callback runs on it.
		new Thread(new Runnable() {
			public void run() {
				try {
					String str = recvJsonStrBySyncPost(action, jsonObject, url);
					Log.i(TAG, "json result received: " + str);
					if (onResultReturned != null)
						onResultReturned.onResult(str);
				} catch (ParseException e) {
					e.printStackTrace();
					if (onResultReturned != null)
						onResultReturned.onResult(null);
				} catch (IOException e) {
					e.printStackTrace();
					if (onResultReturned != null)
						onResultReturned.onResult(null);
				} catch (NullPointerException e) {
					e.printStackTrace();
					if (onResultReturned != null)
						onResultReturned.onResult(null);
				}
			}
		}).start();
	}

	public void recvJsonStrByAsyncGet(final String url,
			final OnJsonComplete onResultReturned) {
		if (url == null || url.length() <= 0)
			return;

		new Thread(new Runnable() {
			public void run() {
				try {
					String str = recvJsonStrBySyncGet(url);
					Log.i(TAG, "http get result received: " + str);
					if (onResultReturned != null)
						onResultReturned.onResult(str);
				} catch (ParseException e) {
					e.printStackTrace();
					if (onResultReturned != null)
						onResultReturned.onResult(null);
				} catch (IOException e) {
					e.printStackTrace();
					if (onResultReturned != null)
						onResultReturned.onResult(null);
				} catch (NullPointerException e) {
					e.printStackTrace();
					if (onResultReturned != null)
						onResultReturned.onResult(null);
				}

			}
		}).start();
	}

	public String recvJsonStrBySyncPost(String action, JSONObject paramObj,
			String url) throws ParseException, IOException {
		return recvJsonStrByPost(action, paramObj, url);
	}
	
	/**
	 * Returns "" for a null or empty URL rather than null, so callers can't tell this case from an
	 * empty body.
	 */
	public String recvJsonStrBySyncGet(String url) throws ParseException, IOException {
		String jsonString = "";
		Log.i(TAG, "http get to url: " + url);
		if (url != null && url.length() > 0) {
			jsonString = recvStrByGet(url);
		}
		return jsonString;
	}

	private String recvJsonStrByPost(String action, JSONObject paramObj,
			String url) throws ParseException, IOException {
		String jsonString = "";
		Log.i(TAG, "json action: " + action + "; json paramObj: " + paramObj
				+ "; json to url: " + url);
		if (url != null && url.length() > 0) {
			jsonString = recvStrByPost(action, paramObj, url);
		}
		return jsonString;
	}

	private String recvStrByPost(String action, JSONObject paramObj, String url)
			throws ParseException, IOException {
		// Stays null only if execute returns no response.
		String jsonString = null;
		HttpPost httpPost = buildHttpPostRequest(action, paramObj, url);
		try {
			HttpResponse httpResponse = httpclient.execute(httpPost);
			if (httpResponse != null) {
				// Decodes with the charset the response declares. HttpClient falls back to
				// ISO-8859-1 when none is given.
				jsonString = EntityUtils.toString(httpResponse.getEntity());
			}
		} finally {
			// closes the connection but keeps the client for the next request
			httpclient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
		}
		return jsonString;
	}

	private String recvStrByGet(String url) throws ParseException, IOException {
		String jsonString = null;
		HttpGet httpGet = buildHttpGetRequest(url);
		try {
			HttpResponse httpResponse = httpclient.execute(httpGet);
			if (httpResponse != null) {
				jsonString = EntityUtils.toString(httpResponse.getEntity());
			}
		} finally {
			// closes the connection but keeps the client for the next request
			httpclient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
		}
		return jsonString;
	}
	
	private HttpPost buildHttpPostRequest(String action, JSONObject paramObj,
			String url) throws UnsupportedEncodingException {
		HttpPost request = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", action));
		nameValuePairs
				.add(new BasicNameValuePair("json", paramObj.toString()));
		// For example, action "check" with {"a":1} becomes the body
		// action=check&json=%7B%22a%22%3A1%7D.
		request.setEntity(new UrlEncodedFormEntity(nameValuePairs, charset));
		return request;
	}

	/**
	 * Sends no extra headers or parameters, so any query must already be in the URL.
	 */
	private HttpGet buildHttpGetRequest(String url) {
		return new HttpGet(url);
	}
}
