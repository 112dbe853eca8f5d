/*
 * Robolectric tests of the text screen FeedbackActivity in its two uses: a student sends a
 * suggestion that staff then read, and staff publish a notice from the training home. Every send
 * goes through send(), and an empty text must stop at an alert without closing the screen or
 * showing the loading dialog.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Suggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** suggestions (a student submits, staff read them) and publishing a notice. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	/**
	 * Types the text and taps the title-bar action that submits it.
	 */
	static void send(FeedbackActivity screen, String text) {
		((EditText) screen.findViewById(R.id.et_advise)).setText(text);
		screen.findViewById(R.id.tv_right).performClick();
	}

	@Test
	public void aStudentsSuggestionIsReadByStaff() throws Exception {
		FeedbackActivity student = TrainingHome.screen("student", R.string.item_opinion_suggestion, FeedbackActivity.class);
		assertEquals(View.GONE, student.findViewById(R.id.mList).getVisibility());
		// nanoTime makes the text unique, so the newest suggestion can be told from those left by
		// other runs.
		String text = "建议" + System.nanoTime();
		send(student, text);
		TrainingHome.waitForToast("提交成功!");
		assertTrue(student.isFinishing());

		final FeedbackActivity staff = TrainingHome.screen("staff", R.string.item_opinion_suggestion, FeedbackActivity.class);
		// Staff only read: the input box and the send action are hidden.
		assertEquals(View.GONE, staff.findViewById(R.id.et_advise).getVisibility());
		assertEquals(View.GONE, staff.findViewById(R.id.tv_right).getVisibility());
		// The list is loaded once the loading dialog closes; reading the adapter earlier could see
		// an empty list.
		Backend.waitFor("the suggestions", new Backend.Condition() {
			@Override
			public boolean holds() {
				return !staff.dialog_loading.isShowing();
			}
		});
		ListView list = (ListView) staff.findViewById(R.id.mList);
		// The newest suggestion comes first in the list.
		Suggestion newest = (Suggestion) list.getAdapter().getItem(0);
		assertEquals(text, newest.getContent());
		// The row view is built from the adapter to check that the sender's real name is shown
		// with the text.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张明", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(text, ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void staffPublishANoticeFromTheTrainingHome() throws Exception {
		MainActivity home = TrainingHome.open("staff");
		home.findViewById(R.id.iv_release).performClick();
		// The release icon opens the same screen, titled as a notice to publish.
		FeedbackActivity publish = Robolectric.buildActivity(FeedbackActivity.class, Sessions.nextActivity()).setup().get();
		assertEquals(home.getString(R.string.item_post_message), ((TextView) publish.findViewById(R.id.tv_title)).getText().toString());
		String text = "通知" + System.nanoTime();
		send(publish, text);
		TrainingHome.waitForToast("发布成功!");
		assertTrue(publish.isFinishing());
		// The backend's notice page for class 1 now includes the text.
		assertTrue(TrainingHome.get("/ta/device/notice.action?class_id=1").contains(text));
	}

	@Test
	public void anEmptyTextIsNotSent() throws Exception {
		FeedbackActivity student = TrainingHome.screen("student", R.string.item_opinion_suggestion, FeedbackActivity.class);
		send(student, "");
		assertEquals(student.getString(R.string.content_not_null), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(!student.isFinishing() && !student.dialog_loading.isShowing());
	}
}
