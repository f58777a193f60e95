/*
 * Sends one JSON POST per postData call and returns the status code. RuntimeConfigImpl passes a
 * builder so that it can collect the configuration. The body is read only when the status is 200
 * and a builder was given.
 */
package com.privotec.publishingsdk.core;

import android.util.Log;

import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to a URL. The response body is appended to the given builder, when there is one.
 */
public class HttpConnector {
	private static final String TAG = HttpConnector.class.getSimpleName();
	public static final int REQUEST_FAILED = -1;

	private StringBuilder mResponse;

	public HttpConnector(StringBuilder response) {
		mResponse = response;
	}

	/**
	 * Returns the HTTP status code, or REQUEST_FAILED when no answer came.
	 */
	public int postData(String url, String data) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// Redirects are not followed, so a 3xx status comes back as it is and its body is
			// never read.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(data.getBytes(StandardCharsets.UTF_8));
			}
			// This blocks until the server answers. An IOException while opening, writing, reading
			// the code or reading the body makes the method return -1.
			int resCode = connection.getResponseCode();
			if (mResponse != null && resCode == HttpURLConnection.HTTP_OK) {
				try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
					PublishingSDKFileUtils.readAll(in, mResponse);
				}
			}
			return resCode;
		} catch (IOException e) {
			Log.e(TAG, "postData " + url + " failed: " + e.getMessage());
			return REQUEST_FAILED;
		} finally {
			// Runs on every path, including failures that happen after the connection opened.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
