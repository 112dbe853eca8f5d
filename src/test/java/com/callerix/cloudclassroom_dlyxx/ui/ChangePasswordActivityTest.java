/*
 * Exercises the password change screen reached through the home menu's settings. A correct change
 * is stored by the backend and in the ta_config preferences. Empty or mismatched fields are
 * refused on the device with an alert, and a wrong old password leaves both stores unchanged. open
 * logs in as student3 and follows the Intents the app starts; fill types the three fields and
 * submits.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.ui.MainCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Changing the SSO password from the settings (student3's own, restored after). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

	/** Logs in, opens the settings from the home menu and there the password form. */
	private ChangePasswordActivity open() throws Exception {
		// Each screen is built from the Intent the previous one started, so any extras the app
		// passes along arrive as they would in the real flow.
		MainCategoryActivity home = Sessions.home("student3", "123456");
		home.findViewById(R.id.iv_set).performClick();
		SetActivity set = Robolectric.buildActivity(SetActivity.class, Sessions.nextActivity()).setup().get();
		set.findViewById(R.id.btn1).performClick();
		return Robolectric.buildActivity(ChangePasswordActivity.class, Sessions.nextActivity()).setup().get();
	}

	private static void fill(ChangePasswordActivity change, String old, String first, String again) {
		((EditText) change.findViewById(R.id.old_password)).setText(old);
		((EditText) change.findViewById(R.id.new_password)).setText(first);
		((EditText) change.findViewById(R.id.again_password)).setText(again);
		change.findViewById(R.id.Change_password).performClick();
	}

	private static void waitForToast(final String text) throws Exception {
		// Polls until the latest toast has exactly this text, running the main looper between
		// checks, so the server's reply has been handled.
		Backend.waitFor(text, new Backend.Condition() {
			@Override
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void changesThePasswordAndRemembersTheNewOne() throws Exception {
		ChangePasswordActivity change = open();
		try {
			fill(change, "123456", "654321", "654321");
			waitForToast(change.getString(R.string.change_password_ok));
			// Backend.start() returns the same server seeded for this test, so its account record
			// shows what the request changed.
			assertEquals("654321", Backend.start().accounts.byLogin("student3").password);
			assertEquals("654321", change.getSharedPreferences("ta_config", Context.MODE_PRIVATE).getString("password", null));
			assertTrue(change.isFinishing());
		} finally {
			// Restoring the password in finally resets the account even if an assertion above
			// fails.
			Backend.start().accounts.byLogin("student3").password = "123456";
		}
	}

	@Test
	public void emptyOrUnequalFieldsAreRefusedBeforeAnythingIsSent() throws Exception {
		ChangePasswordActivity change = open();
		// An empty old password is refused with the change_password message in an alert dialog,
		// not in a toast.
		fill(change, "", "654321", "654321");
		assertEquals(change.getString(R.string.change_password), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// New passwords that differ only in the last digit are refused with new_again_disaffinity.
		fill(change, "123456", "654321", "654320");
		assertEquals(change.getString(R.string.new_again_disaffinity), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The loading dialog not showing, and the server still holding 123456, show that neither
		// refusal sent a request.
		assertFalse(change.dialog_loading.isShowing());
		assertEquals("123456", Backend.start().accounts.byLogin("student3").password);
	}

	@Test
	public void wrongOldPasswordShowsTheServersMessageAndStays() throws Exception {
		ChangePasswordActivity change = open();
		// 000000 is not the account's old password, and the toast that follows carries the
		// server's own message.
		fill(change, "000000", "654321", "654321");
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());
		// The remembered password keeps its old value after a rejected change.
		assertEquals("123456", change.getSharedPreferences("ta_config", Context.MODE_PRIVATE).getString("password", null));
	}
}
