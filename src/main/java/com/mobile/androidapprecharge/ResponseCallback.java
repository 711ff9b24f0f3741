package com.mobile.androidapprecharge;

/** What an HttpRequestTask hands its answer to. */
public interface ResponseCallback {
	void onResponse(String result);

	/**
	 * Called instead of onResponse when the fetch throws an IOException.
	 */
	void onError();
}
