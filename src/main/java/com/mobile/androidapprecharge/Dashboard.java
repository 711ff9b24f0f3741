/*
 * Main screen after sign-in. A bottom navigation bar swaps fragments into rootLayout, and a side
 * drawer opens other screens or logs out. An action-bar custom view shows two balances and a
 * WhatsApp shortcut, all filled from MyPrefs. It also drives the Play Core update API: onCreate
 * checks for an update and starts an immediate flow, onResume restarts a flow already in progress,
 * and a non-OK result for request code 530 triggers a fresh check. checkForAppUpdate must run
 * before onResume because it is what creates appUpdateManager.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.etopappnewrcup1.app.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class Dashboard extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	 SharedPreferences prefs;
	 /**
	  * Each tap builds a new fragment instance and replaces the current one. Returning false for
	  * any other id tells the bar not to mark that item as selected.
	  */
	 private BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
			new BottomNavigationView.OnNavigationItemSelectedListener() {
				@Override
				public boolean onNavigationItemSelected(@NonNull MenuItem item) {
					switch (item.getItemId()) {
						case R.id.navigation_home:
							showFragment(new HomeFragment());
							return true;
						case R.id.navigation_notifications:
							showFragment(new NotificationsFragment());
							return true;
						case R.id.navigation_dashboard:
							showFragment( new DashboardFragment());
							return true;
					}
					return false;
				}
			};

	TextView balanceText, nameText,emailText;
	ImageView whatsAppButton;
	private AppUpdateManager appUpdateManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		Toolbar toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		this.setTitle("Home");
		checkForAppUpdate();
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		TextView tveditprofilelink =navigationView.getHeaderView(0).findViewById(R.id.editprofilelink);
		tveditprofilelink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Dashboard.this, EditProfile.class));
			}
		});

		BottomNavigationView navigation = findViewById(R.id.navigation);
		// Users whose Usertype is "User2" never see the dashboard tab. The menu is adjusted before
		// the listener is attached and before the first fragment is shown.
		if (prefs.getString("Usertype", null).equals("User2"))
			navigation.getMenu().findItem(R.id.navigation_dashboard).setVisible(false);
		navigation.setOnNavigationItemSelectedListener(navigationListener);
		showFragment(new HomeFragment());

		// Get a support ActionBar corresponding to this toolbar
		ActionBar actionBar = getSupportActionBar();
		// Enables the custom view so that custom_imageview is displayed in the toolbar.
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView=layoutInflater.inflate(R.layout.custom_imageview,null);
		whatsAppButton=(ImageView) customView.findViewById(R.id.imgWhatsapp);
		actionBar.setCustomView(customView);
		balanceText = customView.findViewById(R.id.tvBalance);
		// Html.fromHtml renders the bold MAIN and DMR labels with the amounts in white. Both
		// balances are read once here, so they show whatever MyPrefs held when the screen was
		// created.
		balanceText.setText(Html.fromHtml("<b>MAIN</b>: <font color='#ffffff'>\u20b9 " + prefs.getString("Balance", null) + "</font><br/><b>DMR</b>: <font color='#ffffff'>\u20b9 " + prefs.getString("Balance2", null) +"</font>"));

		View header = navigationView.getHeaderView(0);
		nameText=header.findViewById(R.id.tvName);
		nameText.setText(prefs.getString("Name", null));
		emailText=header.findViewById(R.id.tvSubtitle);
		emailText.setText(prefs.getString("Email", null));
		whatsAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try
				{
					// Builds a send link from the stored whatsapp number, prefixed with "+". If no
					// app can open the link, startActivity throws and a toast is shown instead.
					String url = "http://api.whatsapp.com/" + "send?phone=+" + prefs.getString("whatsapp", null) ;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
				catch (Exception ex)
				{
					Toast.makeText(getApplicationContext(), "WhatsApp cannot be opened", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Relies on appUpdateManager having been set by checkForAppUpdate in onCreate.
		resumeInProgressUpdate();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 530 is the request code passed in startUpdateFlow. Any non-OK result, for example the
		// user backing out, shows a toast and checks again, which restarts the flow while the
		// update is still available.
		if (requestCode == 530) {
			if (resultCode != RESULT_OK) {
				Toast.makeText(this,"Update flow failed!",Toast.LENGTH_SHORT).show();
				checkForAppUpdate();
			}
		}
	}
	private void checkForAppUpdate(){
		appUpdateManager = AppUpdateManagerFactory.create(this);
		// Listener for install state updates; it is never registered.
		new InstallStateUpdatedListener() {
			@Override
			public void onStateUpdate(InstallState installState) {
				installState.installStatus();
			}
		};
		// Returns a task that you use to check for an update.
		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

		// Checks that the platform will allow the specified type of update.
		appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
			// Both conditions must hold: an update exists, and update type 1 is allowed. Otherwise
			// nothing happens.
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
					&& appUpdateInfo.isUpdateTypeAllowed(1)) {
				// Request the update.
				startUpdateFlow(appUpdateInfo);
			}
		});
	}
	private void startUpdateFlow(AppUpdateInfo appUpdateInfo){
		try {
			// The outcome arrives in onActivityResult under request code 530.
			appUpdateManager.startUpdateFlowForResult(
					appUpdateInfo,
					1, // immediate update
					// The current activity making the update request.
					this,
					// Include a request code to later monitor this update request.
					530);
		} catch (IntentSender.SendIntentException ie) {
			ie.printStackTrace();
		}
	}
	private void resumeInProgressUpdate(){
		appUpdateManager
				.getAppUpdateInfo()
				.addOnSuccessListener(appUpdateInfo -> {
					// Only an update flow that the app itself started and that is still running is
					// resumed, for example after the user left the screen mid-update.
					if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
						startUpdateFlow(appUpdateInfo);
					}
				});
	}
	protected void showFragment(Fragment fragment) {
		// A null fragment is ignored.
		if (fragment == null)
			return;
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (fragmentTransaction != null) {
				// replace removes whatever fragment currently sits in rootLayout before adding the
				// new one.
				fragmentTransaction.replace(R.id.rootLayout, fragment);
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Back closes an open drawer first; only with the drawer closed does the default back
		// handling run.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// Every item except logout returns here, before the drawer-closing code at the end is
		// reached.
		if (id == R.id.nav_profile) {
			Intent intent=new Intent(Dashboard.this,EditProfile.class);
			startActivity(intent);
			return true;
		} else if (id == R.id.nav_changepwd) {
			Intent intent=new Intent(Dashboard.this,ChangePwd.class);
			startActivity(intent);
			return true;
		} else if (id == R.id.nav_changepwd2) {
			Intent intent=new Intent(Dashboard.this,ChangePIN.class);
			startActivity(intent);
			return true;
		} else if (id == R.id.nav_privacy_policy) {
			Intent intent=new Intent(Dashboard.this,ActivityTermAndPrivacy.class);
			startActivity(intent);
			return true;
		}
		else if (id == R.id.nav_notifications) {
			Intent intent=new Intent(Dashboard.this,Notification.class);
			startActivity(intent);
			return true;
		}else if (id == R.id.nav_contact) {
			Intent intent=new Intent(Dashboard.this,ContactUs.class);
			startActivity(intent);
			return true;
		}else if(id==R.id.nav_about){
			Intent intent=new Intent(Dashboard.this,AboutUs.class);
			startActivity(intent);
			return true;
		}
		else if (id == R.id.nav_logout) {
			// clear wipes every stored value, including credentials and balances. commit writes
			// synchronously, so the data is gone before Signin starts.
			SharedPreferences.Editor prefEditor=getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
			prefEditor.clear().commit();
			Toast.makeText(Dashboard.this,"Logout successfully",Toast.LENGTH_LONG).show();
			Intent intent=new Intent(Dashboard.this,Signin.class);
			startActivityForResult(intent, 2000);
			finish();
		}
		// Reached only by logout and by ids not listed above. It closes the drawer and reports the
		// item as handled.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

}
