/* Stand-in for Play Core's in-app update, which isn't served here: see AppUpdateManager. */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
	public static AppUpdateManager create(Context context) {
		return new AppUpdateManager();
	}
}
