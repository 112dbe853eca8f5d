/*
 * Robolectric test for tab 3 of the home screen: each entry view is clicked in turn and the intent
 * the app starts is checked for its target activity. The four course-list entries all open
 * CourseListActivity and differ only in a type extra, 1 to 4 in order, and a name extra.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.ui.CloudHome;
import com.callerix.cloudclassroom_dlyxx.ui.CourseListActivity;
import com.callerix.cloudclassroom_dlyxx.ui.InterestActivity;
import com.callerix.cloudclassroom_dlyxx.ui.SetActivity;
import com.callerix.cloudclassroom_dlyxx.ui.StudyClassActivity;
import com.callerix.cloudclassroom_dlyxx.ui.StudyFileActivity;
import com.callerix.cloudclassroom_dlyxx.ui.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The learning centre's entries. */
@RunWith(RobolectricTestRunner.class)
public class LearnCenterFragmentTest {

	/**
	 * Clicks the view id, asserts the next started intent targets screen and returns it so the
	 * caller can check extras.
	 */
	private static Intent click(View tab, int id, Class<?> screen) {
		tab.findViewById(id).performClick();
		Intent next = CloudHome.started();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void entriesOpenMyCourseListsClassesRecordInterestsSettingsAndTests() throws Exception {
		View tab = CloudHome.tab(CloudHome.open("student").get(), 3).getView();
		int[] lists = { R.id.rl_bixiu, R.id.rl_xuanxiu, R.id.rl_yiwancheng, R.id.rl_xiazai };
		String[] names = { "必修课程", "选修课程", "已完成课程", "已下载课件" };
		for (int i = 0; i < lists.length; i++) {
			Intent next = click(tab, lists[i], CourseListActivity.class);
			// rl_bixiu gives type 1 through rl_xiazai type 4; the default 0 makes a missing extra
			// fail.
			assertEquals(i + 1, next.getIntExtra("type", 0));
			assertEquals(names[i], next.getStringExtra("name"));
		}
		click(tab, R.id.rl_studyclass, StudyClassActivity.class);
		click(tab, R.id.rl_studyfile, StudyFileActivity.class);
		click(tab, R.id.rl_interest, InterestActivity.class);
		click(tab, R.id.rl_shezhi, SetActivity.class);
		click(tab, R.id.rl_testcenter, TestActivity.class);
	}
}
