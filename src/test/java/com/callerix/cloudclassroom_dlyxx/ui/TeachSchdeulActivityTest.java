/*
 * Opens the class timetable from tile 5 of the student's first class page and checks one date tab
 * per scheduled day, today's sessions shown first and the list reloaded when another date is
 * tapped. Expected labels are built with the same month-day pattern from the device clock, so the
 * test data's dates are relative to the day it runs. The selected tab is marked by the blue text
 * colour.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Class timetable: a tab per date, today's sessions first, another date tapped. */
@RunWith(RobolectricTestRunner.class)
public class TeachSchdeulActivityTest {

	@Test
	public void todaysSessionsAreShownAndAnotherDateIsTapped() throws Exception {
		TeachSchdeulActivity screen = CloudScreens.open(TeachSchdeulActivity.class, CloudScreens.tile(CloudScreens.classPage("student", 0), 5));
		assertEquals("教学日程", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		// rows waits until today's first session row is there.
		AdapterView<?> sessions = CloudScreens.rows(screen, R.id.mList, 1);
		LinearLayout dates = (LinearLayout) screen.findViewById(R.id.hsv_content);
		SimpleDateFormat day = new SimpleDateFormat("MM月dd日");
		long now = System.currentTimeMillis();
		assertEquals(2, dates.getChildCount());
		TextView today = (TextView) dates.getChildAt(0);
		TextView tomorrow = (TextView) dates.getChildAt(1);
		assertEquals(day.format(new Date(now)), today.getText().toString());
		// 24 × 3600 × 1000 = 86,400,000 ms is one day; the L keeps the product a long.
		assertEquals(day.format(new Date(now + 24L * 3600 * 1000)), tomorrow.getText().toString());
		int blue = screen.getResources().getColor(R.color.blue);
		assertEquals(blue, today.getCurrentTextColor());
		// Today has two sessions in the test data, tomorrow one.
		assertEquals(2, sessions.getAdapter().getCount());
		assertEquals("领导力与团队管理", CloudScreens.text(sessions, 0, R.id.tv_course_name));
		assertEquals("09:00", CloudScreens.text(sessions, 0, R.id.tv_startTime));
		assertEquals("公文写作规范", CloudScreens.text(sessions, 1, R.id.tv_course_name));

		// Tapping the second date selects it and reloads the list with that day's sessions.
		tomorrow.performClick();
		assertEquals(blue, tomorrow.getCurrentTextColor());
		assertEquals(1, sessions.getAdapter().getCount());
		assertEquals("职业道德与廉洁", CloudScreens.text(sessions, 0, R.id.tv_course_name));
		assertEquals("报告厅", CloudScreens.text(sessions, 0, R.id.tv_location));
	}
}
