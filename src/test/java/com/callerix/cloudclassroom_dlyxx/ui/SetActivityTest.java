/*
 * Drives the cloud-classroom settings screen through Robolectric, reaching it the way a user
 * would: log in through Sessions, open the cloud classroom tile, then tap the settings icon. Each
 * test clicks one of the screen's controls and checks the result: the activity it starts, the
 * toast it shows, the files left on disk or the values stored in shared preferences. Upload and
 * update check talk to the backend asynchronously, so those tests poll with Backend.waitFor until
 * the expected toast appears instead of asserting right after the click. One test swaps the avatar
 * upload route for a handler that answers HTML to reach the failure path.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.callerix.Backend;
import com.callerix.Gallery;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Login;
import com.callerix.training.MyApp;
import com.callerix.training.ui.MainCategoryActivity;
import com.callerix.training.ui.SplashActivity;
import com.callerix.training.util.SharedPrefrece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The cloud settings: avatar, password, about, update check, clear cache, log out. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	/** Logs in, opens the cloud classroom, then the home menu's settings icon. */
	private SetActivity open(String user) throws Exception {
		// Every account in these tests uses the same password, and the log-out test later expects
		// it still stored.
		MainCategoryActivity home = Sessions.home(user, "123456");
		Sessions.tile(home, home.getString(R.string.cloudclassroom));
		// Takes the Intent the tile started off the queue, so the call below returns the one from
		// the settings icon and not the cloud home screen.
		Sessions.nextActivity();
		home.findViewById(R.id.iv_set).performClick();
		// setup() runs the activity through create, start and resume, so its views are laid out
		// before any click.
		return Robolectric.buildActivity(SetActivity.class, Sessions.nextActivity()).setup().get();
	}

	/**
	 * Reads the latest toast fresh on each call, which is why the waitFor conditions below call it
	 * inside holds() rather than once.
	 */
	private static String toast() {
		return Sessions.lastToast();
	}

	@Test
	public void studentUploadsAClippedAvatarThatTheLoginInfoKeeps() throws Exception {
		SetActivity set = open("student3");
		// Student accounts get the avatar button; staffSeesNoAvatarButton checks that a teacher
		// account does not.
		assertEquals(View.VISIBLE, set.findViewById(R.id.btn0).getVisibility());
		assertEquals("王芳", ((TextView) set.findViewById(R.id.tv_user_name)).getText().toString());
		set.findViewById(R.id.btn0).performClick();
		Intent pick = Sessions.nextActivity();
		// Gallery.clip builds the reply a clipping step would send back, with a photo_path extra
		// naming a file on disk.
		Intent result = Gallery.clip(pick);
		File avatar = new File(result.getStringExtra("photo_path"));
		// Hands that reply to the activity as a RESULT_OK activity result, and this is what starts
		// the upload.
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, result);
		Backend.waitFor("the upload", new Backend.Condition() {
			@Override
			public boolean holds() {
				return "上传成功".equals(toast());
			}
		});
		// The clipped temporary file must be deleted once the upload has succeeded.
		assertFalse(avatar.exists());
		Login login = (Login) SharedPrefrece.readObject(set, "ccr_login_info");
		// The stored avatar path carries this account's user id, 103 for student3, as the exam
		// post in TestActivityTest also shows.
		assertTrue(login.getUser().getAvatar().startsWith("/upload/avatar/103_"));
	}

	@Test
	public void anAvatarUploadAnsweredWithoutJsonFailsAndClosesItsDialog() throws Exception {
		SetActivity set = open("student3");
		// The route is replaced before the click, so this upload gets an HTML body that cannot be
		// parsed as JSON.
		Backend.start().route("/cs/device/upload_avatar.do", new BackendServer.Handler() {
			@Override
			public BackendServer.Reply handle(BackendServer.Request r) {
				return BackendServer.Reply.html("<html><body>busy</body></html>");
			}
		});
		set.findViewById(R.id.btn0).performClick();
		Intent pick = Sessions.nextActivity();
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, Gallery.clip(pick));
		Backend.waitFor("the upload", new Backend.Condition() {
			@Override
			public boolean holds() {
				return "上传失败".equals(toast());
			}
		});
		// The progress dialog opened for the upload must also be closed on the failure path.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void staffSeesNoAvatarButton() throws Exception {
		SetActivity set = open("teacher");
		assertEquals(View.GONE, set.findViewById(R.id.btn0).getVisibility());
	}

	@Test
	public void passwordAndAboutOpenTheirScreens() throws Exception {
		SetActivity set = open("student2");
		set.findViewById(R.id.btn1).performClick();
		// The password screen is only checked by class name; it is never launched.
		assertEquals(ChangePasswordActivity.class.getName(), Sessions.nextActivity().getComponent().getClassName());
		set.findViewById(R.id.btn3).performClick();
		Intent intent = Sessions.nextActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		// About is actually built so that its version label and back button can be checked.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		about.findViewById(R.id.iv_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void updateCheckSaysTheVersionIsTheLatest() throws Exception {
		final SetActivity set = open("student2");
		// The update check goes to the backend, so the test waits for the toast that reads the
		// same as the version_is_lastest string.
		set.findViewById(R.id.btn2).performClick();
		Backend.waitFor("the check", new Backend.Condition() {
			@Override
			public boolean holds() {
				return set.getString(R.string.version_is_lastest).equals(toast());
			}
		});
	}

	@Test
	public void clearCacheKeepsOnlyTheUsersDatabaseAndFolder() throws Exception {
		SetActivity set = open("student2");
		File own = set.getDatabasePath("102_CloudClassRoom.db");
		// The database folder may not exist yet in a fresh Robolectric run, so it is created
		// before the file.
		own.getParentFile().mkdirs();
		own.createNewFile();
		File other = new File(own.getParentFile(), "999_CloudClassRoom.db");
		// createNewFile returns false if the file already exists, so the assert proves the 999
		// file is new.
		assertTrue(other.createNewFile());
		File otherDir = new File(MyApp.rootFile, "999");
		// Makes the other user's folder non-empty, so clearing the cache has to remove the whole
		// tree.
		assertTrue(new File(otherDir, "x").mkdirs());
		File ownDir = new File(MyApp.getUserDir());
		set.findViewById(R.id.btn4).performClick();
		// Read without waiting, so the clear must have finished within the click.
		assertEquals("缓存清除完毕!", toast());
		assertFalse(other.exists());
		assertFalse(otherDir.exists());
		assertTrue(own.exists());
		assertTrue(ownDir.exists());
	}

	@Test
	public void logOutForgetsTheLoginButKeepsTheAccountAndOpensTheLoginScreen() throws Exception {
		SetActivity set = open("student2");
		set.findViewById(R.id.iv_exit).performClick();
		Intent next = Sessions.nextActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// The two flags together make the splash screen start a fresh task with an empty back
		// stack.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(set.isFinishing());
		SharedPreferences login = set.getSharedPreferences("login", Context.MODE_PRIVATE);
		// The default true means the check passes only if the key is stored as false; a missing
		// key fails it.
		assertFalse(login.getBoolean("isLogin", true));
		assertFalse(login.getBoolean("isCloudClassRoomLogin", true));
		SharedPreferences config = set.getSharedPreferences("ta_config", Context.MODE_PRIVATE);
		// Log-out must leave the saved user name and password in ta_config.
		assertEquals("student2", config.getString("username", null));
		assertEquals("123456", config.getString("password", null));
	}
}
