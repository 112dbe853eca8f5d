/*
 * These tests cover the login screen. Each test starts the backend, fills the name and password
 * through login(), which builds the screen once per test and clicks enter, and then checks the
 * started activity, the saved preferences, toasts and dialogs. The cases are a good login that is
 * remembered, empty fields, a wrong password, no network, an unreachable server, a first-login
 * message that leads to changing the password, and an update whose downloaded APK is refused. The
 * static helpers for the reported version, waiting on alert dialogs, the latest progress dialog,
 * clicking OK and reading toasts are also used by SetActivityUpdateTest.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.ui.ChangePasswordActivity;
import com.callerix.training.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Log in and the update check on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Holds the screen across several login() calls in one test; JUnit makes a new instance for
	 * each test, so each test starts with none.
	 */
	private Activity splash;

	@Before
	public void open() throws Exception {
		Backend.start();
	}

	@Test
	public void loginSavesTheAccountOpensTheHomeMenuAndIsRemembered() throws Exception {
		login("student2", "123456");
		assertEquals(MainCategoryActivity.class.getName(), Sessions.nextActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		SharedPreferences sp = prefs("ta_config");
		assertEquals("李华", sp.getString("userName", null));
		assertEquals(1, sp.getInt("status", 0));
		assertTrue(prefs("login").getBoolean("isLogin", false));
		// A new screen built after the login must prefill both fields from what was saved.
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("student2", text(again, R.id.et_name));
		assertEquals("123456", text(again, R.id.et_password));
	}

	@Test
	public void anEmptyFieldAsksForItAndFocusesIt() throws Exception {
		login("", "123456");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.name_not_null), shadowOf(dialog).getMessage());
		ok(dialog);
		// After OK, focus must be on the empty field. The second login keeps a name and leaves the
		// password empty.
		assertTrue(splash.findViewById(R.id.et_name).hasFocus());
		login("student2", "");
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(splash.findViewById(R.id.et_password).hasFocus());
		// Neither refusal may start an activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aWrongPasswordToastsTheServerMessageAndKeepsNothing() throws Exception {
		login("student2", "654321");
		Backend.waitFor("the toast", new Backend.Condition() {
			@Override
			public boolean holds() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("用户名或密码错误", toast());
		// The lower-case username key is the one the first-login test sees written; after a wrong
		// password it must be absent.
		assertFalse(prefs("ta_config").contains("username"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkItSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen reports that before any request, so the toast is read
		// at once with no wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		login("student2", "123456");
		assertEquals(splash.getString(R.string.network_not_available), toast());
	}

	@Test
	public void anUnreachableServerIsToldAsAWrongLogin() throws Exception {
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Backend.down() is undone in the finally block, so a failed wait does not leave later
		// tests without a server.
		Backend.down();
		try {
			login("student2", "123456");
			Backend.waitFor("the toast", new Backend.Condition() {
				@Override
				public boolean holds() {
					return ShadowToast.getLatestToast() != null;
				}
			});
		} finally {
			Backend.start();
		}
		// An unreachable server shows the same message as a wrong login, and the progress dialog
		// must be gone.
		assertEquals(splash.getString(R.string.user_name_password_mistake), toast());
		assertFalse(progress().isShowing());
	}

	@Test
	public void aServerMessageLeadsToChangingThePassword() throws Exception {
		login("newcomer", "000000");
		// The first-login message arrives as a dialog. The username is saved, but isLogin stays
		// false, so the account is not remembered as logged in.
		AlertDialog dialog = waitForDialog();
		assertEquals("首次登录，请修改初始密码", shadowOf(dialog).getMessage());
		assertEquals("newcomer", prefs("ta_config").getString("username", null));
		assertFalse(prefs("login").getBoolean("isLogin", false));
		ok(dialog);
		Intent next = Sessions.nextActivity();
		assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
		Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
		assertEquals(change.getString(R.string.change_password_title), text(change, R.id.tv_title));
	}

	@Test
	public void anOlderVersionIsOfferedTheUpdateWhoseForeignApkIsRefused() throws Exception {
		// Reporting 0.9 before the screen is built makes its start-up check offer 1.0.
		setVersion("0.9");
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog offer = waitForDialog();
		assertEquals("发现新版本1.0，请更新", shadowOf(offer).getMessage());
		ok(offer);
		ProgressDialog progress = progress();
		// The downloaded APK is refused with the download_err dialog and new.apk is not left
		// behind. Because progress reached its maximum, the refusal follows a full download.
		assertEquals(splash.getString(R.string.download_err), shadowOf(waitForDialog()).getMessage());
		assertFalse(progress.isShowing());
		assertTrue(progress.getMax() > 0);
		assertEquals(progress.getMax(), progress.getProgress());
		assertFalse(new File(MyApp.rootFile, "new.apk").exists());
	}

	private void login(String name, String password) {
		if (splash == null) {
			splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		}
		((EditText) splash.findViewById(R.id.et_name)).setText(name);
		((EditText) splash.findViewById(R.id.et_password)).setText(password);
		splash.findViewById(R.id.enter).performClick();
	}

	/** Sets the version the app reports to the server's check. */
	static void setVersion(String version) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
	}

	/** Waits for an alert dialog (not a progress) to show and returns the latest one showing. */
	static AlertDialog waitForDialog() throws Exception {
		// A one-element array lets the anonymous Condition hand back the dialog it found, since a
		// captured local variable must be final.
		final AlertDialog[] shown = new AlertDialog[1];
		Backend.waitFor("a dialog", new Backend.Condition() {
			@Override
			public boolean holds() {
				// The result is reset on each poll, so a dialog seen earlier but since dismissed
				// is not returned.
				shown[0] = null;
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// Progress dialogs are skipped. The loop keeps the last showing alert in shown
					// order, which is the latest one.
					if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
						shown[0] = (AlertDialog) d;
					}
				}
				return shown[0] != null;
			}
		});
		return shown[0];
	}

	/** The latest progress dialog shown. */
	static ProgressDialog progress() {
		// Stays null if no progress dialog was shown.
		ProgressDialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				last = (ProgressDialog) d;
			}
		}
		return last;
	}

	/** Clicks a dialog's positive button and runs what it posts. */
	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work that the click posted to the main thread, so effects such as a
		// started activity are in place when the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the app's latest toast (its own view). */
	static String toast() {
		return Sessions.lastToast();
	}

	/**
	 * Opens the application's named preferences file in private mode; ta_config and login are the
	 * names the tests check.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the text shown in the TextView with that id, for checking prefilled fields and
	 * titles.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
