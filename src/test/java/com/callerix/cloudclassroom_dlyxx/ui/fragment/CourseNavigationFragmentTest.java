/*
 * Robolectric tests for tab 2 of the home screen, whose filters each start
 * CourseNavigationActivity with a key and value extra. The filters are a channel row, a job row,
 * the two year buttons, and the required and elective buttons. Every check follows one path: click
 * a view, take the intent from CloudHome.started, assert its target and extras, build the list
 * activity from that intent, wait with CloudHome.loaded, and read course names from listView2's
 * adapter. Expected names are either fixed lists or, for the year and channel filters, the course
 * array the backend returns for the same request through CloudHome.post.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.ui.CloudHome;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_dlyxx.ui.CourseNavigationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The course navigation tab and the course list of each filter. */
@RunWith(RobolectricTestRunner.class)
public class CourseNavigationFragmentTest {

	/** Opens the list the app starts after clicking v and returns the course names it shows. */
	private static List<String> open(View v, String key, String value) throws Exception {
		// The click comes first so the intent CloudHome.started hands over is the one this click
		// produced.
		v.performClick();
		return open(CloudHome.started(), key, value);
	}

	/**
	 * Asserts the intent targets CourseNavigationActivity with exactly this key and value, then
	 * builds that screen and returns its course names in adapter order; an empty list means the
	 * screen showed no courses.
	 */
	private static List<String> open(Intent next, String key, String value) throws Exception {
		assertEquals(CourseNavigationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(key, next.getStringExtra("key"));
		assertEquals(value, next.getStringExtra("value"));
		// setup drives the activity through creation and resume before CloudHome.loaded waits on
		// it.
		CourseNavigationActivity screen = Robolectric.buildActivity(CourseNavigationActivity.class, next).setup().get();
		CloudHome.loaded(screen);
		ListView list = (ListView) screen.findViewById(R.id.listView2);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item is cast to Course, so a row of any other type would throw
			// ClassCastException here.
			names.add(((Course) list.getAdapter().getItem(i)).getCourse_name());
		}
		return names;
	}

	/**
	 * Posts fields as name and value pairs to path, reads the course array of the JSON reply and
	 * keeps each course_name in reply order, so the comparison with the screen checks order as
	 * well as content.
	 */
	private static List<String> expected(String path, String... fields) throws Exception {
		JSONArray courses = new JSONObject(CloudHome.post(path, fields)).getJSONArray("course");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < courses.length(); i++) {
			names.add(courses.getJSONObject(i).getString("course_name"));
		}
		return names;
	}

	@Test
	public void navigationTabOpensAChannelsCourses() throws Exception {
		// CloudHome.rows is given a count of 2 for both the channel and job lists before any row
		// is clicked.
		View tab = CloudHome.tab(CloudHome.open("student").get(), 2).getView();
		ListView channels = (ListView) tab.findViewById(R.id.subjectlist);
		CloudHome.rows(channels, 2);
		CloudHome.rows((ListView) tab.findViewById(R.id.joblist), 2);
		// The first channel row starts the list with key 3 and value 11, which must show these
		// three courses.
		shadowOf(channels).performItemClick(0);
		Intent next = CloudHome.started();
		assertEquals(Arrays.asList("公文写作规范", "信息安全基础", "应急管理实务"), open(next, "3", "11"));

		// A second list screen is built from the same intent so its first row can be clicked; that
		// course must open CourseDetailActivity with course_id 1002.
		CourseNavigationActivity list = Robolectric.buildActivity(CourseNavigationActivity.class, next).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listView2);
		CloudHome.rows(rows, 3);
		shadowOf(rows).performItemClick(0);
		next = CloudHome.started();
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		// getIntExtra falls back to 0, so a missing course_id fails this check rather than passing
		// it.
		assertEquals(1002, next.getIntExtra("course_id", 0));
	}

	@Test
	public void yearTypeAndJobFilters() throws Exception {
		View tab = CloudHome.tab(CloudHome.open("student2").get(), 2).getView();
		CloudHome.rows((ListView) tab.findViewById(R.id.joblist), 2);
		// The year buttons follow the device clock: if it reads year Y, year01 shows Y and year02
		// shows Y-1, both sent under key 2.
		String year = "" + Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(year, ((TextView) tab.findViewById(R.id.year01)).getText().toString());
		assertEquals(expected("/cs/device/course!year.do", "year", year), open(tab.findViewById(R.id.year01), "2", year));
		String last = "" + (Calendar.getInstance().get(Calendar.YEAR) - 1);
		assertEquals(expected("/cs/device/course!year.do", "year", last), open(tab.findViewById(R.id.year02), "2", last));
		// Key 1 selects the course type: value 0 lists the required courses and value 1 the
		// elective ones.
		assertEquals(Arrays.asList("领导力与团队管理", "职业道德与廉洁", "应急管理实务"), open(tab.findViewById(R.id.requiredCourse), "1", "0"));
		assertEquals(Arrays.asList("公文写作规范", "沟通技巧音频课", "信息安全基础"), open(tab.findViewById(R.id.electiveCourse), "1", "1"));
		// The second job row, index 1, starts the list with key 3 and value 22.
		shadowOf((ListView) tab.findViewById(R.id.joblist)).performItemClick(1);
		assertEquals(Arrays.asList("信息安全基础", "公文写作规范"), open(CloudHome.started(), "3", "22"));
	}

	@Test
	public void aChannelAndATypeOfTheSameValueKeepTheirOwnOfflineLists() throws Exception {
		View tab = CloudHome.tab(CloudHome.open("student2").get(), 2).getView();
		tab.findViewById(R.id.electiveCourse).performClick();
		Intent elective = CloudHome.started();
		// The channel intent is a copy of the elective one with only the key changed to 3, so the
		// two differ in key alone while both carry value 1.
		Intent channel = new Intent(elective).putExtra("key", "3");
		List<String> courses = open(channel, "3", "1");
		assertEquals(expected("/cs/device/channel!course.do", "channel_id", "1"), courses);
		// Loading the elective list after the channel list stores a second offline list for value
		// 1; the test checks it does not replace the channel's.
		open(elective, "1", "1");
		// With the backend down the channel list can only come from what was kept offline, and it
		// must still equal the channel's own courses.
		Backend.down();
		assertEquals(courses, open(channel, "3", "1"));
	}
}
