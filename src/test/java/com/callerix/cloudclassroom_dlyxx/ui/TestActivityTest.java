/*
 * Checks the test centre, reached from the learning-centre tab of the cloud home screen.
 * testCentre opens that home as a user, switches to tab 3 and taps the test-centre entry,
 * returning the started Intent so each test can build TestActivity itself. The first test posts
 * exam answers to the backend before opening, so the list has a scored exam to show and open. The
 * other tests cover an account with no exams and a backend that is down with nothing cached.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The test centre, reached from the learning centre. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	private static Intent testCentre(String user) throws Exception {
		// Tab 3 of the cloud home is the learning centre.
		View tab = CloudHome.tab(CloudHome.open(user).get(), 3).getView();
		tab.findViewById(R.id.rl_testcenter).performClick();
		// Returns the started Intent without launching it, so a test can change the backend before
		// the screen loads.
		return CloudHome.started();
	}

	@Test
	public void testCentreListsMyExamsWithScoresAndOpensOne() throws Exception {
		Intent intent = testCentre("student3");
		// Answers course 1004's exam as user 103, the student3 account, so its record carries a
		// score; the list below shows 50.
		CloudHome.post("/cs/device/course_exam!start.do", "course_id", "1004", "user_id", "103", "q0", "2", "q1", "0");
		TestActivity screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		// Waits for the single exam row to load before the adapter is read.
		CloudHome.rows(list, 1);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("成绩：50", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		String exam = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
		shadowOf(list).performItemClick(0);
		Intent next = CloudHome.started();
		assertEquals(LocalWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1004", next.getStringExtra("course_id"));
		// The opened page gets the exam's course id and its title as shown in the row.
		assertEquals(exam, next.getStringExtra("name"));
	}

	@Test
	public void withoutExamsTheEmptyTextShows() throws Exception {
		Intent intent = testCentre("staff");
		TestActivity screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		// Waits for loading to finish, so the empty count is not read before the reply.
		CloudHome.loaded(screen);
		assertEquals(0, ((ListView) screen.findViewById(R.id.mListView)).getAdapter().getCount());
		// An empty list shows the empty text instead.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_empty).getVisibility());
	}

	@Test
	public void aFailedRequestWithoutCacheSaysSo() throws Exception {
		Intent intent = testCentre("student2");
		// Down before the screen is built, so its first request fails.
		Backend.down();
		try {
			TestActivity screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
			CloudHome.loaded(screen);
			assertEquals(screen.getString(R.string.getdata_err), CloudHome.toast());
		} finally {
			Backend.start();
		}
	}
}
