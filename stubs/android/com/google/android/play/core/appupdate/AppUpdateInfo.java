/* Stand-in for Play Core's AppUpdateInfo: what AppUpdateManager (a stand-in) answers. */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
	private final int updateAvailability;

	AppUpdateInfo(int updateAvailability) {
		this.updateAvailability = updateAvailability;
	}

	public int updateAvailability() {
		return updateAvailability;
	}

	/** Every update type is allowed while an update is available. */
	public boolean isUpdateTypeAllowed(int appUpdateType) {
		return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
	}
}
