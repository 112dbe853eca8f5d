/*
 * Tests the class page. A head teacher and a student each open it from the learning centre's class
 * list. It checks the page's title, its course list, the tiles of its grid and the Intent each
 * tile starts. It also checks the notice badge, which follows the unread count and goes away once
 * every notice is read. Tile Intents carry the class either as an "uuid" extra or inside a "bun"
 * bundle, depending on the screen.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Class page: its courses, notice badge and tiles. */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailActivityTest {

	@Test
	public void headTeachersClassPageShowsItsCoursesAndOpensEveryTile() throws Exception {
		ClassDetailActivity page = CloudScreens.classPage("teacher", 0);
		assertEquals("2025年春季管理能力提升班", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		// Waits until at least two course rows are loaded, so row 1 exists.
		AdapterView<?> courses = CloudScreens.rows(page, R.id.list, 2);
		assertEquals("领导力与团队管理", CloudScreens.text(courses, 1, R.id.course_name));
		// The teacher's grid has 7 tiles; the student's has 6, without the learning situation tile
		// 6.
		assertEquals(7, ((AdapterView<?>) page.findViewById(R.id.gridview)).getAdapter().getCount());

		assertRoster(CloudScreens.tile(page, 0), GroupListActivity.class, "同学名单");
		Intent album = CloudScreens.tile(page, 1);
		assertEquals(PhotoActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("cls-1", album.getStringExtra("uuid"));
		Intent chat = CloudScreens.tile(page, 2);
		assertEquals(ClassChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("cls-1", chat.getStringExtra("uuid"));
		Intent res = CloudScreens.tile(page, 3);
		assertEquals(TeachResActivity.class.getName(), res.getComponent().getClassName());
		// The resources tile passes the class inside the "bun" bundle, not as a top-level extra.
		assertEquals("cls-1", res.getBundleExtra("bun").getString("uuid"));
		assertRoster(CloudScreens.tile(page, 4), GroupListActivity.class, "教师名单");
		Intent schedule = CloudScreens.tile(page, 5);
		assertEquals(TeachSchdeulActivity.class.getName(), schedule.getComponent().getClassName());
		// The schedule gets the class's number as a String extra, "1", not its uuid.
		assertEquals("1", schedule.getStringExtra("class_id"));
		assertRoster(CloudScreens.tile(page, 6), LearningSituationActivity.class, "移动学习情况");

		// Course row 1 opens the course with id 1001.
		shadowOf((ListView) courses).performItemClick(1);
		Intent course = Sessions.nextActivity();
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(1001, course.getIntExtra("course_id", 0));
	}

	/**
	 * The roster tiles 0, 4 and 6 share one bundle shape: a display name, group_id 1 and the class
	 * uuid, while each names its own screen.
	 */
	private static void assertRoster(Intent intent, Class<?> screen, String name) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Bundle bun = intent.getBundleExtra("bun");
		assertEquals(name, bun.getString("name"));
		assertEquals(1, bun.getInt("group_id"));
		assertEquals("cls-1", bun.getString("uuid"));
	}

	@Test
	public void studentsClassPageHasNoLearningSituationTile() throws Exception {
		ClassDetailActivity page = CloudScreens.classPage("student", 0);
		assertEquals(6, ((AdapterView<?>) page.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void badgeCountsUnreadClassNoticesUntilTheyAreRead() throws Exception {
		// A controller is kept so that the page can go through stop and restart later.
		ActivityController<ClassDetailActivity> controller = Robolectric.buildActivity(ClassDetailActivity.class,
				CloudScreens.classIntent("student", 0)).setup();
		ClassDetailActivity page = controller.get();
		TextView badge = (TextView) page.findViewById(R.id.badgeView);
		assertEquals(View.VISIBLE, badge.getVisibility());
		page.findViewById(R.id.fl_notice).performClick();
		NotificationActivity notices = CloudScreens.open(NotificationActivity.class, Sessions.nextActivity());
		ListView list = (ListView) notices.findViewById(R.id.mListView);
		// The badge shows the number of notices listed on the notice screen.
		assertEquals(String.valueOf(list.getAdapter().getCount()), badge.getText().toString());
		// Opening each notice marks it read.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shadowOf(list).performItemClick(i);
		}
		// The page recounts on restart; with no unread notices left, the badge is hidden.
		controller.pause().stop().restart();
		assertEquals(View.GONE, badge.getVisibility());
	}
}
