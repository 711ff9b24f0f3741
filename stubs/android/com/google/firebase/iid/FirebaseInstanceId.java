/*
 * Stand-in for Firebase Instance ID, part of a push service that can't be had here:
 * it gives this installation a token of its own.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private static Exception failure;
	/**
	 * A random UUID kept for the process, unlike Firebase, whose token comes from its servers.
	 */
	private final InstanceIdResult result = new InstanceIdResult(UUID.randomUUID().toString());

	/** For tests: token requests fail with this reason, as without Google Play services; null for a token again. */
	public static void failWith(Exception reason) {
		failure = reason;
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null)
			instance = new FirebaseInstanceId();
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return failure != null ? Tasks.<InstanceIdResult>forException(failure) : Tasks.forResult(result);
	}
}
