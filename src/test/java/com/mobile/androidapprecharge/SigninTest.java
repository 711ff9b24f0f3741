/*
 * Robolectric tests of the Signin screen, talking to the recharge server that RechargeServerRule
 * runs on localhost for the class. signIn fills the form, clicks login and waits with awaitAnswer
 * until the loading dialog has closed. The test then reads what the answer left behind: dialog
 * text, saved prefs, toasts or the next started screen. Push-token and update answers come from
 * classes the tests control through static setters (failWith, offerUpdate). Those setters are put
 * back in @After or finally blocks so later tests start clean.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.etopappnewrcup1.app.R;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {
	@ClassRule
	public static RechargeServerRule server = new RechargeServerRule();

	@After
	public void noUpdate() {
		// The offered update is static and survives between tests, so each test resets it.
		AppUpdateManager.offerUpdate(UpdateAvailability.UPDATE_NOT_AVAILABLE);
	}

	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogText)).getText().toString();
	}

	private Signin signIn(String mobile, String password, boolean remember) throws InterruptedException {
		// Each call builds a new Signin, so checkbox and fields start from their defaults.
		Signin signin = Robolectric.setupActivity(Signin.class);
		((CheckBox) signin.findViewById(R.id.chkRemember)).setChecked(remember);
		((EditText) signin.findViewById(R.id.etUsername)).setText(mobile);
		((EditText) signin.findViewById(R.id.etPassword)).setText(password);
		signin.findViewById(R.id.bttnLogin).performClick();
		// The login request runs off the main thread; awaitAnswer idles the main looper until the
		// loading dialog is gone, so the answer has been handled.
		RechargeServerRule.awaitAnswer();
		return signin;
	}

	@Test
	public void launcherOpensTheLoginForm() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Asks the package manager for the manifest's launcher entry, so the test fails if another
		// activity is made the launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		// asSubclass throws unless the launcher class is Signin or extends it.
		Signin signin = (Signin) Robolectric.buildActivity(launcher.asSubclass(Signin.class), launch).setup().get();
		assertTrue(signin.findViewById(R.id.etUsername).isShown());
		assertTrue(signin.findViewById(R.id.etPassword).isShown());
		assertTrue(signin.findViewById(R.id.bttnLogin).isShown());
		// With no update offered and no saved login, opening the screen starts nothing.
		assertNull(shadowOf(signin).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsGetTheirErrors() {
		Signin signin = Robolectric.setupActivity(Signin.class);
		EditText mobile = signin.findViewById(R.id.etUsername);
		EditText password = signin.findViewById(R.id.etPassword);
		signin.findViewById(R.id.bttnLogin).performClick();
		assertEquals("Please enter mobile", mobile.getError().toString());
		mobile.setText("9876543210");
		signin.findViewById(R.id.bttnLogin).performClick();
		assertEquals("Please enter password", password.getError().toString());
		shadowOf(Looper.getMainLooper()).idle();
		// The empty-field checks stop the login before any request or loading dialog, so no dialog
		// was ever shown.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		// The server finds the account but not the password and answers Failure; the screen shows
		// that message in its dialog.
		signIn("9876543210", "wrong", false);
		assertEquals("Invalid mobile number or password", dialogMessage());
	}

	@Test
	public void goodLoginSavesThePrefsAndOpensDashboard() throws Exception {
		// remember true is why Remember is saved as "On"; the other prefs copy the server's tags
		// for the account.
		Signin signin = signIn("9876543210", "secret1", true);
		SharedPreferences prefs = signin.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		assertEquals("Asha Rao", prefs.getString("Name", null));
		assertEquals("asha@example.com", prefs.getString("Email", null));
		assertEquals("1500.00", prefs.getString("Balance", null));
		assertEquals("250.00", prefs.getString("Balance2", null));
		assertEquals("User", prefs.getString("Usertype", null));
		assertEquals("9876543210", prefs.getString("Username", null));
		assertEquals("secret1", prefs.getString("Password", null));
		assertEquals("On", prefs.getString("Remember", null));
		assertEquals("919876500000", prefs.getString("whatsapp", null));
		// Login also subscribes to announcements; the subscription succeeds at once here, so its
		// toast is already shown.
		assertTrue(ShadowToast.showedToast("Announcement subscribed successfully"));
		assertTrue(signin.isFinishing());
		Intent next = shadowOf(signin).getNextStartedActivity();
		assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void failedTokenOrServerIsShown() throws Throwable {
		// With token requests failing, login stops before any server request, so idling the looper
		// is enough to see the dialog.
		FirebaseInstanceId.failWith(new IOException("SERVICE_NOT_AVAILABLE"));
		try {
			Signin signin = Robolectric.setupActivity(Signin.class);
			((EditText) signin.findViewById(R.id.etUsername)).setText("9876543210");
			((EditText) signin.findViewById(R.id.etPassword)).setText("secret1");
			signin.findViewById(R.id.bttnLogin).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Could not get the push token, please try again", dialogMessage());
		} finally {
			// The failure is static, so it is cleared even when an assert fails.
			FirebaseInstanceId.failWith(null);
		}
		// With the server stopped, signIn's request fails and awaitAnswer returns once the loading
		// dialog closes; before() restarts it for the rest of the class.
		server.after();
		try {
			signIn("9876543210", "secret1", false);
			assertEquals("Could not reach the server, please try again", dialogMessage());
		} finally {
			server.before();
		}
	}

	@Test
	public void accountBoundToAnotherDeviceAsksForOtp() throws Exception {
		// The server asks for an OTP when the account's stored serial isn't empty and differs from
		// the SerialNo the app sends.
		Signin signin = signIn("9123456780", "secret2", false);
		Intent next = shadowOf(signin).getNextStartedActivity();
		assertEquals(OtpClass.class.getName(), next.getComponent().getClassName());
		assertEquals("9123456780", next.getStringExtra("Username"));
		assertEquals("secret2", next.getStringExtra("Password"));
		// The extras carry the login on to OtpClass; remember false gives "Off", and
		// responseMobile is the server's raw XML.
		assertEquals("Off", next.getStringExtra("Remember"));
		assertTrue(next.getStringExtra("responseMobile").contains("<askotp>yes</askotp>"));
		assertTrue(ShadowToast.showedToast("Enter the OTP sent to your mobile"));
	}

	@Test
	public void linksOpenTheirScreens() {
		Signin signin = Robolectric.setupActivity(Signin.class);
		signin.findViewById(R.id.tvForgot).performClick();
		assertEquals(Forgot.class.getName(), shadowOf(signin).getNextStartedActivity().getComponent().getClassName());
		signin.findViewById(R.id.tvForgotPin).performClick();
		assertEquals(ForgotPIN.class.getName(), shadowOf(signin).getNextStartedActivity().getComponent().getClassName());
		signin.findViewById(R.id.tvRegister).performClick();
		assertEquals(Signup.class.getName(), shadowOf(signin).getNextStartedActivity().getComponent().getClassName());

		TextView terms = signin.findViewById(R.id.tvtandc);
		Spanned text = (Spanned) terms.getText();
		// The terms text holds exactly two clickable spans, and each must open
		// ActivityTermAndPrivacy.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		for (ClickableSpan link : links) {
			String linked = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
			assertTrue(linked, linked.equals("Terms of Use") || linked.equals("Privacy Policy"));
			link.onClick(terms);
			assertEquals(ActivityTermAndPrivacy.class.getName(), shadowOf(signin).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void passwordToggleSwitchesItsImage() {
		Signin signin = Robolectric.setupActivity(Signin.class);
		EditText password = signin.findViewById(R.id.etPassword);
		View toggle = signin.findViewById(R.id.imgPassword);
		toggle.performClick();
		// One click shows the password: the visible-password input type and the show image; a
		// second click puts back the hidden ones.
		assertEquals(R.drawable.ic_show_password, toggle.getTag());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		toggle.performClick();
		assertEquals(R.drawable.ic_hide_password, toggle.getTag());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
	}

	@Test
	public void updateInProgressIsResumed() {
		// An update already in progress is resumed as soon as Signin opens, using the same request
		// code 530 as Dashboard.
		AppUpdateManager.offerUpdate(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS);
		Signin signin = Robolectric.setupActivity(Signin.class);
		assertEquals(530, shadowOf(signin).getNextStartedActivityForResult().requestCode);
	}
}
