/*
 * Stand-in for Play Core's in-app update manager. There is no app store here, so no update
 * is available unless a test's own call to offerUpdate sets one. The update flow it starts
 * stands for the store's update screen: an activity started for the caller's request code.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
	private static final String ACTION_UPDATE = "com.google.android.play.core.appupdate.UPDATE";
	private static int offeredAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;

	/** For tests only: what the store answers from now on (an UpdateAvailability value). */
	public static void offerUpdate(int updateAvailability) {
		offeredAvailability = updateAvailability;
	}

	public Task<AppUpdateInfo> getAppUpdateInfo() {
		return new Task<>(new AppUpdateInfo(offeredAvailability));
	}

	public void startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		activity.startActivityForResult(new Intent(ACTION_UPDATE), requestCode);
	}
}
