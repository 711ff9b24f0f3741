package com.mobile.androidapprecharge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import rechargeserver.RechargeServer;

/** Runs the stand-in recharge server, with the accounts of its data file, for one test class. */
public class RechargeServerRule extends ExternalResource {
	private RechargeServer server;

	@Override
	protected void before() throws Throwable {
		// The path is relative, so tests must run from the project root; each start rereads the
		// file and resets changed PINs.
		server = new RechargeServer(RechargeServer.PORT, Paths.get(RechargeServer.ACCOUNTS));
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the latest loading dialog has come and gone: the server's answer is handled. */
	static void awaitAnswer() throws InterruptedException {
		// Up to 500 rounds of at least 10 ms, about five seconds or more, before failing.
		for (int tries = 0; tries < 500; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog loading = null;
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog instanceof ProgressDialog)
					loading = dialog;
			// The newest loading dialog must have been shown and then dismissed; still showing
			// means the answer is pending.
			if (loading != null && !loading.isShowing())
				return;
			Thread.sleep(10);
		}
		fail("the server's answer was not handled");
	}
}
