/* Stand-in for Play Core's Task: AppUpdateManager's (a stand-in) answers are ready at once. */
package com.google.android.play.core.tasks;

public class Task<ResultT> {
	private final ResultT result;

	public Task(ResultT result) {
		this.result = result;
	}

	public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
		// Calls the listener at once on the caller's thread, unlike Play Core, which calls it on
		// the main thread.
		listener.onSuccess(result);
		return this;
	}
}
