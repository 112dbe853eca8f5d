/*
 * These tests cover the training settings screen, which each test reaches by logging in through
 * Sessions, opening home and tapping its settings icon. The tests cover the avatar button (the
 * picker's result is uploaded, the temporary file is removed and the server's listing shows the
 * new avatar path) and the password form given a wrong old password. They also cover the update
 * check, first at the current version and then after the reported version is lowered, and log out.
 * Backend.waitFor polls a condition while background requests finish. MyApp.login is cleared after
 * each test because it is static.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.callerix.Backend;
import com.callerix.Gallery;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.ui.ChangePasswordActivity;
import com.callerix.training.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The training settings: avatar, password, update check and log out. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	@After
	public void logout() {
		MyApp.login = null;
	}

	private SetActivity open(String user) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Sessions.training(user)).setup().get();
		main.findViewById(R.id.iv_set).performClick();
		return Robolectric.buildActivity(SetActivity.class, Sessions.nextActivity()).setup().get();
	}

	private static String toast() {
		return Sessions.lastToast();
	}

	/**
	 * Reads a backend page as one string, for checking what the server now lists.
	 */
	private static String fetch(String path) throws Exception {
		InputStream in = new URL(Backend.start().baseUrl() + path).openStream();
		try {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token; an empty reply would make next() throw NoSuchElementException.
			// The finally block closes the stream even when reading fails.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	@Test
	public void pickedPictureIsClippedAndUploadedAsTheAvatar() throws Exception {
		SetActivity set = open("staff");
		set.findViewById(R.id.btn0).performClick();
		Intent pick = Sessions.nextActivity();
		// Gallery.clip returns the picker's result intent, with the clipped file's path in
		// photo_path.
		Intent result = Gallery.clip(pick);
		File avatar = new File(result.getStringExtra("photo_path"));
		assertTrue(avatar.exists());
		// Handing the result back to the settings screen starts the upload, which the test then
		// waits on through the success toast.
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, result);
		Backend.waitFor("the upload", new Backend.Condition() {
			@Override
			public boolean holds() {
				return "上传成功".equals(toast());
			}
		});
		// The clipped file must be deleted once it has been uploaded.
		assertFalse(avatar.exists());
		// The staff listing for class 1 must now hold an avatar path beginning /avatar/301_.
		assertTrue(fetch("/ta/device/staff.action?class_id=1").contains("/avatar/301_"));
	}

	@Test
	public void passwordFormChangesTheLoggedInAccountAndShowsTheServersRefusal() throws Exception {
		SetActivity set = open("student2");
		set.findViewById(R.id.btn1).performClick();
		Intent intent = Sessions.nextActivity();
		assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
		((EditText) change.findViewById(R.id.old_password)).setText("not-it");
		((EditText) change.findViewById(R.id.new_password)).setText("654321");
		((EditText) change.findViewById(R.id.again_password)).setText("654321");
		change.findViewById(R.id.Change_password).performClick();
		Backend.waitFor("the reply", new Backend.Condition() {
			@Override
			public boolean holds() {
				return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The stored password stays 123456 because the old password given was wrong, and the form
		// must stay open to show the refusal.
		assertEquals("123456", Backend.start().accounts.byLogin("student2").password);
		assertFalse(change.isFinishing());
	}

	@Test
	public void updateCheckSaysLatestOrOffersTheNewApkAndInstallsIt() throws Exception {
		final SetActivity set = open("student2");
		set.findViewById(R.id.btn2).performClick();
		Backend.waitFor("the check", new Backend.Condition() {
			@Override
			public boolean holds() {
				return set.getString(R.string.version_is_lastest).equals(toast());
			}
		});
		// Lowering the installed versionName to 0.9 makes the same check find a newer version,
		// which the offer text expects to be 1.0.
		shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionName = "0.9";
		set.findViewById(R.id.btn2).performClick();
		Backend.waitFor("the offer", new Backend.Condition() {
			@Override
			public boolean holds() {
				// getLatestAlertDialog is null until an alert has been shown, so it is checked
				// before isShowing.
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.0，请更新", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = Sessions.nextActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(MyApp.rootFile, "new.apk").getPath(), install.getData().getPath());
		// The installer is opened on new.apk under MyApp.rootFile, and the file must have content,
		// which shows the download was written.
		assertTrue(new File(MyApp.rootFile, "new.apk").length() > 0);
	}

	@Test
	public void logOutOpensThisAppsLoginScreenAndForgetsTheLogin() throws Exception {
		SetActivity set = open("student2");
		set.findViewById(R.id.exit).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = Sessions.nextActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// The component must name this app's own package as well as the SplashActivity class.
		assertEquals(set.getPackageName(), next.getComponent().getPackageName());
		assertTrue(set.isFinishing());
		// The default of true makes the test fail if the isLogin key is missing; only a stored
		// false passes.
		assertFalse(set.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("isLogin", true));
	}
}
