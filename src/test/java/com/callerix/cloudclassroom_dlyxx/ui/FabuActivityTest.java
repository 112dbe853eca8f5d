/*
 * Tests publishing a notice: the head teacher opens the class page, then its notices, then the
 * publish screen. Each text carries System.nanoTime() so it is unique, and the notices endpoint is
 * then asked per user id to check which students got it.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Notices: a head teacher publishes one to the class whose notices he reads. */
@RunWith(RobolectricTestRunner.class)
public class FabuActivityTest {

	/** The publish screen opened from the notices of row i of the teacher's managed classes. */
	private static FabuActivity fabu(int i) throws Exception {
		// Row i of the teacher's managed classes decides which class the notice is for.
		ClassDetailActivity page = CloudScreens.classPage("teacher", i);
		page.findViewById(R.id.fl_notice).performClick();
		NotificationActivity notices = CloudScreens.open(NotificationActivity.class, Sessions.nextActivity());
		// The publish icon must be visible here because the account manages the class;
		// GoGroupActivityTest checks that a student's notice list hides it.
		assertEquals(View.VISIBLE, notices.findViewById(R.id.iv_fabu).getVisibility());
		notices.findViewById(R.id.iv_fabu).performClick();
		return CloudScreens.open(FabuActivity.class, Sessions.nextActivity());
	}

	@Test
	public void headTeacherPublishesANoticeToTheClass() throws Exception {
		FabuActivity screen = fabu(0);
		// The timestamp makes the text unique, so the contains checks cannot match a notice left
		// by an earlier run.
		String text = "班级通知 " + System.nanoTime();
		((EditText) screen.findViewById(R.id.et_advise)).setText(text);
		screen.findViewById(R.id.tv_fabu).performClick();
		assertEquals("发布成功!", CloudScreens.waitToast());
		assertTrue(screen.isFinishing());
		// User 201 must see the exact text as content, directly followed by the create_time key;
		// student 101, in class 0, must receive it too.
		assertTrue(CloudScreens.ask("notice", "user_id=201").contains("\"content\":\"" + text + "\",\"create_time\""));
		assertTrue(CloudScreens.ask("notice", "user_id=101").contains(text));
	}

	@Test
	public void noticeGoesToTheClassItWasWrittenFor() throws Exception {
		FabuActivity screen = fabu(1);
		String text = "second class " + System.nanoTime();
		((EditText) screen.findViewById(R.id.et_advise)).setText(text);
		screen.findViewById(R.id.tv_fabu).performClick();
		assertEquals("发布成功!", CloudScreens.waitToast());
		// The notice for class 1 reaches user 103 but not user 101, so publishing targets only the
		// chosen class.
		assertTrue(CloudScreens.ask("notice", "user_id=103").contains(text));
		assertFalse(CloudScreens.ask("notice", "user_id=101").contains(text));
	}

	@Test
	public void emptyTextIsRefusedAndBlankTextFails() throws Exception {
		FabuActivity screen = fabu(0);
		screen.findViewById(R.id.tv_fabu).performClick();
		// Empty text is stopped on the device with an alert showing content_not_null, and nothing
		// is sent.
		assertEquals(screen.getString(R.string.content_not_null), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) screen.findViewById(R.id.et_advise)).setText("   ");
		screen.findViewById(R.id.tv_fabu).performClick();
		// Spaces pass the device check but publishing still fails, and the screen stays open so
		// the text can be edited.
		assertEquals("发布失败!", CloudScreens.waitToast());
		assertFalse(screen.isFinishing());
	}
}
