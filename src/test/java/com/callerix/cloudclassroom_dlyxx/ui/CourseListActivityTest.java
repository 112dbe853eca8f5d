/*
 * Drives the course-list screen for an account signed in through CloudHome, reached from a
 * shortcut on the home's tab 3 or tab 0, and reads its rows from the list adapter. The swipe,
 * touch and delete helpers act out the row gesture and then press the action sheet's first button.
 * Each test checks the result on the screen, in the local database or through direct backend
 * requests. Tests that enrol user 103 in course 1006 undo it with an unelective request, so later
 * tests start from the server's usual enrolments.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.download.DownloadCourseService;
import com.callerix.training.MyApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** My course lists by kind, dropping a course and deleting a download. */
@RunWith(RobolectricTestRunner.class)
public class CourseListActivityTest {

	/**
	 * The entry must be clicked first: the list screen is built from the Intent that
	 * CloudHome.started() returns after that click, and it is loaded before being returned so
	 * callers see filled rows.
	 */
	private static CourseListActivity list(MainActivity home, int entry) throws Exception {
		CloudHome.tab(home, 3).getView().findViewById(entry).performClick();
		CourseListActivity screen = Robolectric.buildActivity(CourseListActivity.class, CloudHome.started()).setup().get();
		CloudHome.loaded(screen);
		return screen;
	}

	private static List<String> names(CourseListActivity screen) {
		// Rows come from the adapter, not from laid-out children, so rows off screen still count;
		// every item must be a Course or the cast fails.
		ListView list = (ListView) screen.findViewById(R.id.delListView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Course) list.getAdapter().getItem(i)).getCourse_name());
		}
		return names;
	}

	private static void touch(View v, int action, float x) {
		// Down time and event time are both now, and y is fixed at 20 near the top of the list;
		// the event is recycled once dispatched because obtain takes it from a shared pool.
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, 20, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Swipes the first row to the left and returns its delete button. */
	private static View swipe(CourseListActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.delListView);
		// The pointer moves right to left, 250 to 150 to 50, for 200 pixels leftward in all, which
		// is the gesture that reveals a row's delete button.
		touch(list, MotionEvent.ACTION_DOWN, 250);
		touch(list, MotionEvent.ACTION_MOVE, 150);
		touch(list, MotionEvent.ACTION_UP, 50);
		// Child 0 is the first visible row, the one the gesture at y 20 touched.
		return list.getChildAt(0).findViewById(R.id.delete_action);
	}

	/** Deletes the first row: its delete button, then the action sheet's first choice. */
	private static void delete(CourseListActivity screen, String choice) {
		View delete = swipe(screen);
		// Lists that offer no delete fail here, so call this helper only on a list of the
		// student's own courses.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// The path content, its first child, then that child's first child assumes the sheet's
		// first choice is the first button of its root layout.
		Button first = (Button) ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The label is checked before the click, so a sheet whose first choice is not the expected
		// action fails rather than running the wrong action.
		assertEquals(choice, first.getText().toString());
		first.performClick();
	}

	private static boolean enrolled(String user, int course) throws Exception {
		// Plain text match on the user_course reply: the course counts as enrolled if the reply
		// holds "course_id": followed by the number.
		return CloudHome.post("/cs/device/user_course.do", "user_id", user).contains("\"course_id\":" + course);
	}

	@Test
	public void requiredListDropsACourseOnTheServer() throws Exception {
		// Enrols user 103 on the server first so the required list contains the course; the
		// finally block drops it again even if an assertion fails.
		CloudHome.post("/cs/device/course!elective.do", "user_id", "103", "course_id", "1006");
		try {
			final CourseListActivity screen = list(CloudHome.open("student3").get(), R.id.rl_bixiu);
			assertEquals("必修课程", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
			assertTrue(names(screen).contains("应急管理实务"));
			delete(screen, "取消选课");
			// The drop goes through the server before the row disappears, so the test polls the
			// adapter instead of checking at once.
			Backend.waitFor("the course dropped", new Backend.Condition() {
				@Override
				public boolean holds() {
					return !names(screen).contains("应急管理实务");
				}
			});
			assertFalse(enrolled("103", 1006));
			// The local copy must also lose the course: no entry that getCourseList(1, 0) returns
			// may have id 1006.
			for (Course c : MyDbHelper.getInstance(screen).getCourseList(1, 0)) {
				assertTrue(c.getId() != 1006);
			}
			assertFalse(CloudHome.toast().isEmpty());
		} finally {
			CloudHome.post("/cs/device/course!unelective.do", "user_id", "103", "course_id", "1006");
		}
	}

	@Test
	public void aDropTheServerRefusesKeepsTheCourseAndShowsItsMessage() throws Exception {
		// The screen is opened while the course is enrolled, so it lists the course, and the
		// server enrolment is removed right after.
		CloudHome.post("/cs/device/course!elective.do", "user_id", "103", "course_id", "1006");
		CourseListActivity screen;
		try {
			screen = list(CloudHome.open("student3").get(), R.id.rl_bixiu);
		} finally {
			CloudHome.post("/cs/device/course!unelective.do", "user_id", "103", "course_id", "1006");
		}
		// A second unelective for a course already dropped yields the server's refusal, and its
		// message becomes the text the app's toast must show.
		String refusal = new JSONObject(CloudHome.post("/cs/device/course!unelective.do", "user_id", "103", "course_id", "1006")).getString("message");
		delete(screen, "取消选课");
		CloudHome.loaded(screen);
		assertEquals(refusal, CloudHome.toast());
		// After a refused drop the row stays in the list.
		assertTrue(names(screen).contains("应急管理实务"));
	}

	@Test
	public void listsNotMineOfferNoDelete() throws Exception {
		// Opens the hot-courses shortcut on tab 0, a list of other courses; it holds two rows, and
		// the swipe finds their delete button GONE.
		View tab = CloudHome.tab(CloudHome.open("student3").get(), 0).getView();
		tab.findViewById(R.id.iv_hot).performClick();
		CourseListActivity screen = Robolectric.buildActivity(CourseListActivity.class, CloudHome.started()).setup().get();
		CloudHome.loaded(screen);
		assertEquals(2, names(screen).size());
		assertEquals(View.GONE, swipe(screen).getVisibility());
	}

	@Test
	public void completedCoursesByYear() throws Exception {
		CourseListActivity screen = list(CloudHome.open("student").get(), R.id.rl_yiwancheng);
		// The course is absent from the default view (chip 0, labelled 本年度) and appears only once
		// an earlier year is picked.
		assertFalse(names(screen).contains("沟通技巧音频课"));
		Calendar done = Calendar.getInstance();
		// 370 days is longer than any year, so the date always falls in an earlier calendar year.
		done.add(Calendar.DAY_OF_YEAR, -370);
		ViewGroup years = (ViewGroup) screen.findViewById(R.id.hsv_content);
		assertEquals("本年度", ((TextView) years.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		// The chip index is the difference in years: on most days it is 1, but in the first few
		// days of January 370 days back reaches two years earlier, so chip 2 is clicked.
		years.getChildAt(Calendar.getInstance().get(Calendar.YEAR) - done.get(Calendar.YEAR)).performClick();
		assertEquals("沟通技巧音频课", names(screen).get(0));
	}

	@Test
	public void downloadedListDeletesADownload() throws Exception {
		MainActivity home = CloudHome.open("student3").get();
		final MyDbHelper db = MyDbHelper.getInstance(home);
		// Opening the course page for 1004 makes the app fetch its parts into the database; the
		// wait below expects 6 of them before a download can be queued.
		Robolectric.buildActivity(CourseDetailActivity.class, new Intent(home, CourseDetailActivity.class).putExtra("course_id", 1004)).setup();
		Backend.waitFor("the course's parts", new Backend.Condition() {
			@Override
			public boolean holds() {
				return db.getScormList(1004).size() == 6;
			}
		});
		// Queues one part by its id; the database flag and the file on disk are then checked
		// separately.
		DownloadCourseService.getDownloadManager(home).downloadCourse("1004_sco11");
		Backend.waitFor("the part downloaded", new Backend.Condition() {
			@Override
			public boolean holds() {
				return db.isDownloadHave("1004_sco11");
			}
		});
		// The file sits under the course and unit folders that MyApp.getCoursePathDir builds,
		// named 1.mp4.
		File part = new File(MyApp.getCoursePathDir("C1004", "u11"), "1.mp4");
		assertTrue(part.exists());

		// Fakes the storage as 1000 blocks in all, 400 free and 300 available, so the space bar
		// below has known numbers.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 300);
		final CourseListActivity screen = list(home, R.id.rl_xiazai);
		assertEquals("信息安全基础", names(screen).get(0));
		assertTrue(((TextView) screen.findViewById(R.id.pb_tv)).getText().toString().startsWith("总空间:"));
		// 70 matches (1000 − 300) / 1000 as a percentage, which uses the 300 available blocks; the
		// 400 free blocks would give 60.
		assertEquals(70, ((android.widget.ProgressBar) screen.findViewById(R.id.pb_size)).getProgress());
		delete(screen, "删除");
		// Deleting a download removes the row, sets the part's download status back to 0 and
		// deletes its file.
		assertEquals(0, names(screen).size());
		assertEquals(0, db.DownloadStatus("1004_sco11"));
		assertFalse(part.exists());
	}

	private static void pick(AdapterView<?> strip, int i) {
		// A new row view is built for position i, and i is passed as both position and id, so
		// listeners that read the id also get the index.
		strip.performItemClick(strip.getAdapter().getView(i, null, strip), i, i);
	}

	@Test
	public void newCoursesByPeriodAndByMonth() throws Exception {
		View tab = CloudHome.tab(CloudHome.open("student2").get(), 0).getView();
		tab.findViewById(R.id.iv_new).performClick();
		CourseListActivity screen = Robolectric.buildActivity(CourseListActivity.class, CloudHome.started()).setup().get();
		CloudHome.loaded(screen);
		// Picks entry 2 of the period strip; the four courses must then appear in exactly this
		// order.
		pick((AdapterView<?>) screen.findViewById(R.id.times_riqi), 2);
		assertEquals(Arrays.asList("领导力与团队管理", "公文写作规范", "信息安全基础", "职业道德与廉洁"), names(screen));

		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		// The expected names are the channel 1 courses whose create_time starts with the current
		// year-month, kept in server order.
		JSONArray channel = new JSONObject(CloudHome.post("/cs/device/channel!course.do", "channel_id", "1")).getJSONArray("course");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < channel.length(); i++) {
			if (channel.getJSONObject(i).getString("create_time").startsWith(month)) {
				expected.add(channel.getJSONObject(i).getString("course_name"));
			}
		}
		// The select button must show the date strips and switch the list to the current month.
		screen.findViewById(R.id.btn_select).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.times_date).getVisibility());
		assertEquals(expected, names(screen));
		pick((AdapterView<?>) screen.findViewById(R.id.times_year), 1);
		// Whichever year is picked, the month strip holds 12 months, and no course matches the
		// default month of that year.
		assertEquals(12, ((AdapterView<?>) screen.findViewById(R.id.times_month)).getAdapter().getCount());
		assertEquals(0, names(screen).size());
	}
}
