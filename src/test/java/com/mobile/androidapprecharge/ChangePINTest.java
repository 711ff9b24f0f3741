/*
 * Drives the ChangePIN screen under Robolectric against the recharge server that
 * RechargeServerRule runs on localhost for the whole class. Each test saves the login prefs the
 * screen reads, fills the three PIN fields and clicks the button. It then reads the latest
 * dialog's text, after awaitAnswer has waited for the loading dialog to close. The server keeps
 * accounts in memory for the class, so a PIN changed by one test stays changed until the server is
 * restarted.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.etopappnewrcup1.app.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangePINTest {
	@ClassRule
	public static RechargeServerRule server = new RechargeServerRule();

	/** ChangePIN after a good login of the data file's first account. */
	private ChangePIN changePin() {
		// The success answers below come only when UserName and Password match an account on the
		// server, so these saved values are what the screen must send.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
				.putString("Username", "9876543210").putString("Password", "secret1").commit();
		return Robolectric.setupActivity(ChangePIN.class);
	}

	private static void enter(ChangePIN screen, String oldPin, String newPin, String confirmPin) {
		((EditText) screen.findViewById(R.id.etOldPwd)).setText(oldPin);
		((EditText) screen.findViewById(R.id.etNewPwd)).setText(newPin);
		((EditText) screen.findViewById(R.id.etConPwd)).setText(confirmPin);
		// The click runs the field checks at once, so an empty field's error can be read right
		// after this returns.
		screen.findViewById(R.id.bttnAdd).performClick();
	}

	private static String dialogMessage() {
		// The screen's dialogs use a custom layout; the message sits in tvDialogText, not in a
		// standard alert body.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogText)).getText().toString();
	}

	@Test
	public void emptyFieldsGetTheirErrorsAndAMismatchIsShown() {
		ChangePIN screen = changePin();
		enter(screen, "", "", "");
		assertEquals("Please enter old PIN", ((EditText) screen.findViewById(R.id.etOldPwd)).getError().toString());
		enter(screen, "1234", "", "");
		assertEquals("Please enter new PIN", ((EditText) screen.findViewById(R.id.etNewPwd)).getError().toString());
		enter(screen, "1234", "5678", "");
		assertEquals("Please enter confirm PIN", ((EditText) screen.findViewById(R.id.etConPwd)).getError().toString());
		enter(screen, "1234", "5678", "8765");
		// The mismatch dialog appears only after the main looper runs its queued work; nothing is
		// awaited because this case never reaches the server.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("New PIN and confirm PIN not same", dialogMessage());
	}

	@Test
	public void goodChangeClearsTheFieldsAndTheOldPinThenFails() throws Exception {
		ChangePIN screen = changePin();
		enter(screen, "1234", "5678", "5678");
		RechargeServerRule.awaitAnswer();
		assertEquals("PIN changed successfully", dialogMessage());
		for (int field : new int[] {R.id.etOldPwd, R.id.etNewPwd, R.id.etConPwd})
			assertEquals("", ((EditText) screen.findViewById(field)).getText().toString());

		// A fresh screen with the same prefs: the server now holds 5678, so sending 1234 as the
		// old PIN is refused.
		screen = changePin();
		enter(screen, "1234", "4321", "4321");
		RechargeServerRule.awaitAnswer();
		assertEquals("Old PIN is wrong", dialogMessage());
	}

	@Test
	public void unreachableServerIsShown() throws Throwable {
		ChangePIN screen = changePin();
		// Stopping the HTTP server makes the request fail, so the screen shows its error; the
		// restart in finally rereads the accounts file, undoing any PIN change for later tests.
		server.after();
		try {
			enter(screen, "1234", "5678", "5678");
			RechargeServerRule.awaitAnswer();
			assertEquals("Could not reach the server, please try again", dialogMessage());
		} finally {
			server.before();
		}
	}

	@Test
	public void togglesShowThePinsAndUpClosesTheScreen() {
		ChangePIN screen = changePin();
		for (int toggle : new int[] {R.id.imgPassword, R.id.imgPassword2, R.id.imgPassword3}) {
			View image = screen.findViewById(toggle);
			image.performClick();
			// The tag records which drawable the toggle now shows; each of the three toggles
			// starts hidden and switches on one click.
			assertEquals(R.drawable.ic_show_password, image.getTag());
		}
		// android.R.id.home is the action bar's Up button; the screen handles it by finishing.
		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(screen.isFinishing());
	}
}
