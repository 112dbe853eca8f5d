/*
 * Robolectric tests of a subject's course list, plus helpers other tests reuse to reach it: open()
 * taps a subject in the portal and waits for its courses, row() finds a course row by title, and
 * download() taps a course's download button and waits until the database marks it done. A course
 * with parts opens CourseListActivity; one without starts VideoViewActivity with the server URL
 * until it is downloaded, then with the local file.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.db.MyDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The courses of a subject: a course with parts opens its part list, one without plays; downloads. */
@RunWith(RobolectricTestRunner.class)
public class LearnCourseActivityTest {

	/**
	 * Clears the static login so the next test starts logged out.
	 */
	@After
	public void logout() {
		MyApp.login = null;
	}

	/** The portal's subject at this list position (1 = 管理能力, 2 = 教学方法), once its courses are shown. */
	static LearnCourseActivity open(SubjectActivity portal, int position) throws Exception {
		shadowOf((ListView) portal.findViewById(R.id.mList)).performItemClick(position);
		// The tap only records the started Intent; the screen is built from it here.
		final LearnCourseActivity courses = Robolectric.buildActivity(LearnCourseActivity.class, Sessions.nextActivity()).setup().get();
		// Waits for the list adapter to be set, which marks the courses as loaded.
		Backend.waitFor("the courses", new Backend.Condition() {
			@Override
			public boolean holds() {
				return ((ListView) courses.findViewById(R.id.mList)).getAdapter() != null;
			}
		});
		return courses;
	}

	/** The row of the course with this title. */
	static View row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is rendered fresh from the adapter, so rows off screen are found too; a
			// title with no row fails the test.
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Taps the download button of this course and waits until it is downloaded. */
	static void download(LearnCourseActivity courses, final String id, String title) throws Exception {
		final MyDbHelper db = MyDbHelper.getInstance(courses);
		// Resetting the status to 0 makes the button start a download even if an earlier test left
		// the course downloaded; 3 is the status polled for below.
		db.updateDownloadStatus(id, 0);
		row((ListView) courses.findViewById(R.id.mList), title).findViewById(R.id.rl_pb).performClick();
		Backend.waitFor("the download", new Backend.Condition() {
			@Override
			public boolean holds() {
				return db.getDownloadStatus(id) == 3;
			}
		});
	}

	@Test
	public void subjectListsItsCoursesWhichOpenTheirPartsOrPlay() throws Exception {
		LearnCourseActivity courses = open(SubjectActivityTest.open(Sessions.home("student", "123456")), 1);
		ListView list = (ListView) courses.findViewById(R.id.mList);
		assertEquals(2, list.getAdapter().getCount());
		View parted = row(list, "沟通的艺术");
		assertEquals("讲师：王讲师", ((TextView) parted.findViewById(R.id.tv_info)).getText().toString());
		parted.performClick();
		Intent parts = Sessions.nextActivity();
		assertEquals(CourseListActivity.class.getName(), parts.getComponent().getClassName());
		assertEquals("m_1", parts.getStringExtra("category"));
		// With status 0 the course is not downloaded, so it must play from the server URL.
		MyDbHelper.getInstance(courses).updateDownloadStatus("m_2", 0);
		row(list, "时间管理").performClick();
		Intent play = Sessions.nextActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("m_2", play.getStringExtra("id"));
		assertEquals(Backend.start().baseUrl() + "/ta/micro/course2.mp4", play.getStringExtra("url"));
	}

	@Test
	public void downloadedCourseIsKeptAndPlaysFromTheFile() throws Exception {
		LearnCourseActivity courses = open(SubjectActivityTest.open(Sessions.home("student", "123456")), 1);
		download(courses, "m_2", "时间管理");
		File file = new File(MyApp.ta_getResourceDir(), "course2.mp4");
		assertTrue(file.length() > 0);
		row((ListView) courses.findViewById(R.id.mList), "时间管理").performClick();
		Intent play = Sessions.nextActivity();
		assertEquals(file.getPath(), play.getStringExtra("url"));
	}
}
