package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.ProgressDialog;

/** The one loading dialog that shows while a screen waits for the server. */
public class LoadingDialog {
	private static LoadingDialog instance;
	private ProgressDialog dialog;

	public static LoadingDialog getInstance() {
		if (instance == null)
			instance = new LoadingDialog();
		return instance;
	}

	public void show(Activity activity, String title, boolean cancelable) {
		// A second show replaces the kept dialog, and dismiss then closes only the newer one.
		dialog = ProgressDialog.show(activity, title, "Please wait...", true, cancelable);
	}

	public void dismiss() {
		// show must have run first: dialog stays null until then.
		dialog.dismiss();
	}
}
