/*
 * Robolectric tests of rating a finished repair: the repairs list starts EvaluateActivity for a
 * result, which posts stars and text to the backend and closes, and the list then shows the repair
 * as rated. A second test starts the rating screen directly and submits without stars, which must
 * fail and keep the screen open.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Rear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** rating a finished repair. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateActivityTest {

	@Test
	public void aRepairAwaitingRatingIsRated() throws Exception {
		RepairsActivity repairs = RepairsActivityTest.open("student");
		repairs.findViewById(R.id.rb_finished).performClick();
		View row = RepairsActivityTest.row(repairs, "卫生间漏水");
		// Before rating, the row still shows its more arrow.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_more).getVisibility());
		row.performClick();
		// The row starts the rating screen for a result; the same Intent is kept to hand that
		// result back to the list later.
		Intent request = shadowOf(repairs).getNextStartedActivityForResult().intent;
		EvaluateActivity rate = Robolectric.buildActivity(EvaluateActivity.class, request).setup().get();
		RatingBar stars = (RatingBar) rate.findViewById(R.id.ratingBar);
		stars.setRating(4);
		((EditText) rate.findViewById(R.id.et_evaluate)).setText("修得很及时");
		rate.findViewById(R.id.iv_commit).performClick();
		TrainingHome.waitForToast("提交评价成功！");
		assertTrue(rate.isFinishing());

		// The list is switched to the unfinished tab before the result arrives; the rated leak is
		// then looked for there after the reload.
		repairs.findViewById(R.id.rb_unfinished).performClick();
		shadowOf(repairs).receiveResult(request, shadowOf(rate).getResultCode(), null);
		RepairsActivityTest.waitForList(repairs);
		View rated = RepairsActivityTest.row(repairs, "卫生间漏水");
		assertEquals("已评价", ((TextView) rated.findViewById(R.id.tv_submit_status)).getText().toString());
		assertEquals(View.GONE, rated.findViewById(R.id.iv_more).getVisibility());
		// The backend's inspection page confirms the stored status, the 4 stars and the text.
		assertTrue(TrainingHome.get("/ta/device/inspect_result!show.action?user_id=101").contains(
				"<td>卫生间漏水</td><td>已评价</td><td>4</td><td>修得很及时</td>"));
	}

	@Test
	public void aRatingWithoutStarsIsRefused() throws Exception {
		RepairsActivity repairs = RepairsActivityTest.open("student");
		repairs.findViewById(R.id.rb_finished).performClick();
		Rear leak = (Rear) RepairsActivityTest.list(repairs).getAdapter().getItem(RepairsActivityTest.position(repairs, "卫生间漏水"));
		EvaluateActivity rate = Robolectric.buildActivity(EvaluateActivity.class,
				new Intent(repairs, EvaluateActivity.class).putExtra("id", leak.getId() + "")).setup().get();
		rate.findViewById(R.id.iv_commit).performClick();
		TrainingHome.waitForToast("提交评价失败！");
		assertFalse(rate.isFinishing());
	}
}
