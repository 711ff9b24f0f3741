package com.mobile.androidapprecharge;

import android.content.Context;

import com.etopappnewrcup1.app.R;

public class ApiConfig {
	/** The recharge server's base URL, ending in "/": the setting base_url in res/values/strings.xml. */
	public static String getBaseUrl(Context context) {
		// Read from resources on each call, so no Context is kept here.
		return context.getString(R.string.base_url);
	}
}
