/*
 * Verifies that pausing and stopping a course page sends the stored study time of one course part
 * to the backend, stores the progress the server returns in user_course and clears the part's
 * session time. It also checks that a failed send keeps that time. studied opens course 1004 and
 * writes 185 s to part 1004_sco11. stored reads the local progress and server reads the backend's;
 * both return -1 when the course is absent.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.ui.CloudHome;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_dlyxx.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.database.Cursor;

/** Study time is sent when a course page closes and the progress the server answers is stored. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilTest {

	private static double stored(MyDbHelper db, int course) {
		// Reads user_course directly; -1 marks a missing row, and the wait in studied relies on
		// that until the row has been written.
		Cursor c = db.getDbUtils().getDatabase().rawQuery("select progress from user_course where course_id=?", new String[] { "" + course });
		double progress = c.moveToFirst() ? c.getDouble(0) : -1;
		c.close();
		return progress;
	}

	private static double server(String user, int course) throws Exception {
		// Searches the backend's user_course list by course_id and returns -1 when the course is
		// not in it.
		JSONArray courses = new JSONObject(CloudHome.post("/cs/device/user_course.do", "user_id", user)).getJSONArray("user_course");
		for (int i = 0; i < courses.length(); i++) {
			if (courses.getJSONObject(i).getInt("course_id") == course) {
				return courses.getJSONObject(i).getDouble("progress");
			}
		}
		return -1;
	}

	/** Opens course 1004 as student3 and records 185 s of study on its first part. */
	private static ActivityController<CourseDetailActivity> studied(final MyDbHelper db, MainActivity home) throws Exception {
		ActivityController<CourseDetailActivity> page = Robolectric.buildActivity(CourseDetailActivity.class,
				new Intent(home, CourseDetailActivity.class).putExtra("course_id", 1004)).setup();
		// Waits until all 6 parts of course 1004 and its progress row are stored, so that the
		// session update below has a row to change.
		Backend.waitFor("the course's parts", new Backend.Condition() {
			@Override
			public boolean holds() {
				return db.getScormList(1004).size() == 6 && stored(db, 1004) >= 0;
			}
		});
		// These 185 s are the study time that leaving the page must send.
		db.updateScoSessionTime(185, "1004_sco11");
		return page;
	}

	private static int session(MyDbHelper db) {
		for (Scorm s : db.getScormList(1004)) {
			if (s.getCourse_sco_id().equals("1004_sco11")) {
				return s.getSession_time();
			}
		}
		return -1;
	}

	@Test
	public void leavingACoursePageSyncsStudyTimeAndStoresTheProgress() throws Exception {
		MainActivity home = CloudHome.open("student3").get();
		final MyDbHelper db = MyDbHelper.getInstance(home);
		// The server's progress for user 103, taken before studying, is the baseline the increase
		// is measured against.
		final double before = server("103", 1004);
		// Calling pause and then stop is what leaves the page and starts the sync.
		studied(db, home).pause().stop();
		// The test waits for the local progress to rise above the baseline, which shows the
		// server's answer has been stored.
		Backend.waitFor("the progress stored", new Backend.Condition() {
			@Override
			public boolean holds() {
				return stored(db, 1004) > before;
			}
		});
		double progress = server("103", 1004);
		// Progress must rise by at least 3/12 = 0.25 over the baseline, or have reached 1; the
		// 1e-9 absorbs floating-point rounding.
		assertTrue(progress >= before + 3 / 12.0 - 1e-9 || progress == 1);
		assertEquals(progress, stored(db, 1004), 1e-9);
		// A successful sync resets the part's session time to 0.
		assertEquals(0, session(db));
	}

	@Test
	public void aFailedSyncKeepsTheStudyTimeForTheNextOne() throws Exception {
		MainActivity home = CloudHome.open("student3").get();
		final MyDbHelper db = MyDbHelper.getInstance(home);
		ActivityController<CourseDetailActivity> page = studied(db, home);
		// Backend.down points backend.url at a closed port, so the sync's request fails.
		Backend.down();
		try {
			page.pause().stop();
			// A failed sync changes nothing that could be polled, so the test sleeps 1.5 s and
			// then runs whatever was posted to the main looper.
			Thread.sleep(1500);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		} finally {
			Backend.start();
		}
		// The 185 s that were never sent stay stored for the next sync.
		assertEquals(185, session(db));
		// The kept seconds are cleared afterwards.
		db.updateScoSessionTime(0, "1004_sco11");
	}
}
