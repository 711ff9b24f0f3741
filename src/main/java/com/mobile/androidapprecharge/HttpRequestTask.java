package com.mobile.androidapprecharge;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** One HTTP GET to the recharge server; the callers run it on a thread of their own. */
public class HttpRequestTask {
	private final String url;
	private final ResponseCallback callback;

	public HttpRequestTask(Activity activity, String url, ResponseCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	/** Fetches the URL and hands the body to onResponse, or calls onError when the fetch fails. */
	public void execute() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			// A status of 400 or more makes getInputStream throw, which ends in onError.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; )
					body.write(buffer, 0, n);
			} finally {
				connection.disconnect();
			}
		} catch (IOException ex) {
			callback.onError();
			return;
		}
		// Runs on the caller's thread after the connection is closed; the body is read as UTF-8.
		callback.onResponse(new String(body.toByteArray(), StandardCharsets.UTF_8));
	}
}
