/*
 * Robolectric tests drive the repair-request form that is opened from the repairs list. form()
 * clicks the list's right-hand header button and builds the form from the intent the list started
 * for a result, and fill() types the title and remark. The main test fills all three photo slots
 * with one picked picture, clears the second slot and submits. It then hands the form's result
 * code back to the list and checks the new row and its stored paths. The other two tests check
 * that the form stays open when the remark is empty or when the server refuses a blank title.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Rear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** a new repair request with up to three photos. */
@RunWith(RobolectricTestRunner.class)
public class RepairsApplyActivityTest {

	/**
	 * peekNextStartedActivityForResult leaves the started intent queued, so the first test can
	 * later take it with getNextStartedActivityForResult and deliver the form's result to the
	 * list.
	 */
	static RepairsApplyActivity form(RepairsActivity repairs) {
		repairs.findViewById(R.id.tv_right).performClick();
		Intent request = shadowOf(repairs).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(RepairsApplyActivity.class, request).setup().get();
	}

	static void fill(RepairsApplyActivity form, String title, String remark) {
		((EditText) form.findViewById(R.id.et_title)).setText(title);
		((EditText) form.findViewById(R.id.et_remark)).setText(remark);
	}

	@Test
	public void aRequestIsFiledWithThePhotosLeftInItsSlots() throws Exception {
		RepairsActivity repairs = RepairsActivityTest.open("student");
		RepairsApplyActivity form = form(repairs);
		// The picture file is read before and after the submit, so the test can show that
		// uploading leaves the chosen picture's bytes unchanged.
		String picture = TrainingHome.picture(form, "leak.png");
		byte[] original = Files.readAllBytes(new File(picture).toPath());
		int[] slots = { R.id.iv_pic01, R.id.iv_pic02, R.id.iv_pic03 };
		// Each slot is clicked and then the first picture in the picker is chosen, so all three
		// slots hold the same file.
		for (int slot : slots) {
			form.findViewById(slot).performClick();
			TrainingHome.pick(form, 0);
		}
		assertEquals(View.VISIBLE, form.findViewById(R.id.iv_delete02).getVisibility());
		// Deleting slot 2 must hide its delete button; the request then carries photos for slots 1
		// and 3 only.
		form.findViewById(R.id.iv_delete02).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.iv_delete02).getVisibility());
		// The nanoTime suffix makes the title unique, so row() finds this request among any others
		// with the same wording.
		String title = "门锁坏了" + System.nanoTime();
		fill(form, title, "房门锁打不开");
		form.findViewById(R.id.iv_submit).performClick();
		// The submit completes in the background, so the test waits for the success toast before
		// checking that the form is finishing.
		TrainingHome.waitForToast("提交成功！");
		assertTrue(form.isFinishing());
		assertTrue(Arrays.equals(original, Files.readAllBytes(new File(picture).toPath())));

		// The rb_finished button is clicked before the form's result code reaches the list's
		// pending request, and waitForList then waits for the list to load.
		Intent request = shadowOf(repairs).getNextStartedActivityForResult().intent;
		repairs.findViewById(R.id.rb_finished).performClick();
		shadowOf(repairs).receiveResult(request, shadowOf(form).getResultCode(), null);
		RepairsActivityTest.waitForList(repairs);
		View row = RepairsActivityTest.row(repairs, title);
		// The row shows two images (image02 visible, image03 gone), while the stored paths below
		// keep the slot numbers.
		assertEquals(View.VISIBLE, row.findViewById(R.id.image02).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.image03).getVisibility());
		// Item 0 is taken as the new request. Its paths follow /rear/<id>_<slot>.jpg, so an id of
		// 7 gives /rear/7_1.jpg and /rear/7_3.jpg, with the cleared slot 2 stored as an empty
		// string.
		Rear filed = (Rear) RepairsActivityTest.list(repairs).getAdapter().getItem(0);
		assertEquals("待服务", filed.getSubmit_status());
		assertEquals("/rear/" + filed.getId() + "_1.jpg", filed.getPic1());
		assertEquals("", filed.getPic2());
		assertEquals("/rear/" + filed.getId() + "_3.jpg", filed.getPic3());
	}

	@Test
	public void aFormWithoutItsDescriptionIsNotSent() throws Exception {
		RepairsActivity repairs = RepairsActivityTest.open("student2");
		RepairsApplyActivity form = form(repairs);
		fill(form, "窗户关不上", "");
		form.findViewById(R.id.iv_submit).performClick();
		// An empty remark is refused with an alert holding the hint string, and neither finishing
		// nor the loading dialog may follow.
		assertEquals(form.getString(R.string.hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(form.isFinishing() || form.dialog_loading.isShowing());
	}

	@Test
	public void aBlankTitleIsRefusedByTheServer() throws Exception {
		RepairsApplyActivity form = form(RepairsActivityTest.open("student2"));
		// The title is a single space rather than empty, so the refusal is expected from the
		// server as the failure toast, after which the loading dialog must be gone and the form
		// still open.
		fill(form, " ", "窗户关不上");
		form.findViewById(R.id.iv_submit).performClick();
		TrainingHome.waitForToast("提交失败！");
		assertFalse(form.isFinishing() || form.dialog_loading.isShowing());
	}
}
