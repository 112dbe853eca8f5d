/*
 * Checks the learning-record screen against the backend's own answer rather than against fixed
 * numbers. showsRecordOf asks the user_record service directly for user 101 and a year, then polls
 * until the screen's course and credit-hour labels match that reply's course_sum and course_hour.
 * Year tabs run from the current year back to 2010, the first labelled as this year. The failure
 * test takes the backend down before the screen opens and expects the update-error toast and a
 * count of zero.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Learning record: completed courses and credit hours of this year and of a former year. */
@RunWith(RobolectricTestRunner.class)
public class StudyFileActivityTest {

	/** Waits until the screen shows the server's record of that year. */
	private static void showsRecordOf(final StudyFileActivity screen, int year) throws Exception {
		// User 101 is the student account used by both tests.
		final JSONObject record = new JSONObject(CloudScreens.ask("user_record", "user_id=101&year=" + year));
		Backend.waitFor("the record of " + year, new Backend.Condition() {
			@Override
			public boolean holds() throws Exception {
				return ((TextView) screen.findViewById(R.id.tv_course_num)).getText().toString().equals(record.getString("course_sum"))
						&& ((TextView) screen.findViewById(R.id.tv_credit_num)).getText().toString().equals(record.getString("course_hour"));
			}
		});
	}

	@Test
	public void recordOfThisYearThenOfLastYear() throws Exception {
		StudyFileActivity screen = CloudScreens.open(StudyFileActivity.class,
				CloudScreens.learnCentre(CloudScreens.home("student"), R.id.rl_studyfile));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		LinearLayout years = (LinearLayout) screen.findViewById(R.id.hsv_content);
		// One tab per year from 2010 on, both ends included: in 2025 that is 16 tabs.
		assertEquals(year - 2010 + 1, years.getChildCount());
		assertEquals("本年度", ((TextView) years.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		assertEquals((year - 1) + "年", ((TextView) years.getChildAt(1).findViewById(R.id.tv)).getText().toString());
		showsRecordOf(screen, year);
		years.getChildAt(1).performClick();
		// Tapping the second tab requests last year's record, which replaces the shown one.
		showsRecordOf(screen, year - 1);
		// In the test data, last year's record holds one completed course.
		assertEquals("1", ((TextView) screen.findViewById(R.id.tv_course_num)).getText().toString());
	}

	@Test
	public void failedRequestWithoutAnEarlierRecordSaysSo() throws Exception {
		Intent intent = CloudScreens.learnCentre(CloudScreens.home("student"), R.id.rl_studyfile);
		// Down before the screen opens, so its first request fails and there is no earlier record
		// to fall back on.
		Backend.down();
		try {
			StudyFileActivity screen = CloudScreens.open(StudyFileActivity.class, intent);
			assertEquals(screen.getString(R.string.dialog_updating_err), CloudScreens.waitToast());
			assertEquals("0", ((TextView) screen.findViewById(R.id.tv_course_num)).getText().toString());
		} finally {
			// Restarted in finally so a failing assert does not leave later tests without a
			// server.
			Backend.start();
		}
	}
}
