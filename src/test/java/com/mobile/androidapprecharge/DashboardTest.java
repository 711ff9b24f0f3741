/*
 * Robolectric tests of Dashboard, each built from the prefs a good login saves, with no server
 * needed. They check the drawer header and action bar balance, which fragment each bottom tab puts
 * in rootLayout, the screens the drawer opens, logout, back handling and the in-app update path.
 * The update answer is a static value set through AppUpdateManager.offerUpdate, which the @After
 * resets so one test's offer can't reach the next.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.etopappnewrcup1.app.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	@After
	public void noUpdate() {
		AppUpdateManager.offerUpdate(UpdateAvailability.UPDATE_NOT_AVAILABLE);
	}

	/** Dashboard with the prefs that a good login saves. */
	private Dashboard dashboard(String usertype) {
		// Usertype decides whether the Dashboard tab is shown; the balances and whatsapp number
		// feed the action bar's custom view.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
				.putString("Name", "Asha Rao").putString("Email", "asha@example.com")
				.putString("Balance", "1500.00").putString("Balance2", "250.00")
				.putString("Usertype", usertype).putString("whatsapp", "919876500000").commit();
		// setupActivity runs the screen through create, start and resume, so the update check and
		// header filling have already happened.
		return Robolectric.setupActivity(Dashboard.class);
	}

	private static String nextScreen(Activity activity) {
		// Each call takes the next recorded start off the list, so successive calls see successive
		// screens.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsTheAccountAndOpensWhatsApp() {
		Dashboard dashboard = dashboard("User");
		// With no update offered, nothing is started when the screen opens.
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		NavigationView drawerView = dashboard.findViewById(R.id.nav_view);
		assertEquals("Asha Rao", ((TextView) drawerView.getHeaderView(0).findViewById(R.id.tvName)).getText().toString());
		assertEquals("asha@example.com", ((TextView) drawerView.getHeaderView(0).findViewById(R.id.tvSubtitle)).getText().toString());
		TextView balance = dashboard.getSupportActionBar().getCustomView().findViewById(R.id.tvBalance);
		// Balance 1500.00 and Balance2 250.00 become "MAIN: ₹ 1500.00", a newline, then "DMR: ₹
		// 250.00".
		assertEquals("MAIN: \u20b9 1500.00\nDMR: \u20b9 250.00", balance.getText().toString());

		dashboard.getSupportActionBar().getCustomView().findViewById(R.id.imgWhatsapp).performClick();
		Intent whatsApp = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
		// The saved number 919876500000 goes into the link with a "+" before it.
		assertEquals("http://api.whatsapp.com/send?phone=+919876500000", whatsApp.getDataString());
	}

	@Test
	public void bottomNavigationShowsItsFragments() {
		Dashboard dashboard = dashboard("User");
		BottomNavigationView navigation = dashboard.findViewById(R.id.navigation);
		// Fragment transactions are committed through the main looper, so it must be idled before
		// and after each tab change.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.rootLayout) instanceof HomeFragment);
		navigation.setSelectedItemId(R.id.navigation_notifications);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.rootLayout) instanceof NotificationsFragment);
		navigation.setSelectedItemId(R.id.navigation_dashboard);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.rootLayout) instanceof DashboardFragment);
		assertTrue(navigation.getMenu().findItem(R.id.navigation_dashboard).isVisible());
	}

	@Test
	public void dashboardTabIsHiddenForUser2() {
		BottomNavigationView navigation = dashboard("User2").findViewById(R.id.navigation);
		// Only the Usertype differs from the other tests: "User2" hides the tab that "User" shows.
		assertFalse(navigation.getMenu().findItem(R.id.navigation_dashboard).isVisible());
	}

	@Test
	public void drawerItemsOpenTheirScreens() {
		Dashboard dashboard = dashboard("User");
		NavigationView drawerView = dashboard.findViewById(R.id.nav_view);
		// The header's edit-profile link opens the same screen as the nav_profile item.
		drawerView.getHeaderView(0).findViewById(R.id.editprofilelink).performClick();
		assertEquals(EditProfile.class.getName(), nextScreen(dashboard));
		int[] items = {R.id.nav_profile, R.id.nav_changepwd, R.id.nav_changepwd2, R.id.nav_privacy_policy,
				R.id.nav_notifications, R.id.nav_contact, R.id.nav_about};
		Class<?>[] screens = {EditProfile.class, ChangePwd.class, ChangePIN.class, ActivityTermAndPrivacy.class,
				Notification.class, ContactUs.class, AboutUs.class};
		for (int i = 0; i < items.length; i++) {
			// performIdentifierAction calls the drawer's item listener as a tap would; the two
			// arrays pair each item with the screen it must open.
			drawerView.getMenu().performIdentifierAction(items[i], 0);
			assertEquals(screens[i].getName(), nextScreen(dashboard));
		}
	}

	@Test
	public void logoutClearsThePrefsAndOpensSignin() {
		Dashboard dashboard = dashboard("User");
		NavigationView drawerView = dashboard.findViewById(R.id.nav_view);
		drawerView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
		// Logout removes every key, not just the login ones, so getAll() is empty.
		assertTrue(dashboard.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(Signin.class.getName(), nextScreen(dashboard));
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void backClosesAnOpenDrawerFirst() {
		Dashboard dashboard = dashboard("User");
		DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		dashboard.onBackPressed();
		// 60 steps of 16 ms give about a second of animation, enough for the drawer to settle
		// closed.
		for (int frame = 0; frame < 60; frame++) { // the frames that Robolectric doesn't draw
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertFalse(dashboard.isFinishing());
		// With the drawer closed, back goes on to finish the screen.
		dashboard.onBackPressed();
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void offeredUpdateStartsTheFlowAndAFailedOneChecksAgain() {
		// The offer is set before the screen exists, because Dashboard checks for an update while
		// it starts.
		AppUpdateManager.offerUpdate(UpdateAvailability.UPDATE_AVAILABLE);
		Dashboard dashboard = dashboard("User");
		ShadowActivity.IntentForResult flow = shadowOf(dashboard).getNextStartedActivityForResult();
		// 530 is the request code Dashboard passes to startUpdateFlowForResult.
		assertEquals(530, flow.requestCode);
		// A cancelled result counts as a failed flow: the screen shows its toast and checks again,
		// and since the update is still offered a second flow starts with the same code.
		shadowOf(dashboard).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Update flow failed!", ShadowToast.getTextOfLatestToast());
		assertEquals(530, shadowOf(dashboard).getNextStartedActivityForResult().requestCode);
	}
}
