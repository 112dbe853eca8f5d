/*
 * These tests cover the mobile classroom portal opened from the home menu tile. open() taps the
 * tile, builds the portal and waits until its list has more than one row. The tests check the
 * banner, the subject rows and their targets, and the download button. They also check that the
 * portal's banner and subject requests carry system_id, that its banner timer is cancelled on
 * destroy, that staff have no portal tile, and that offline the portal shows what it last fetched.
 * MyApp.login is cleared after each test because it is static.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.bean.NavItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/** The micro-course portal (移动课堂) from the home menu: banner, subjects, downloads. */
@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest {

	@After
	public void logout() {
		MyApp.login = null;
	}

	/** Taps the home menu's 移动课堂 tile; returns the portal once its subjects are shown. */
	static SubjectActivity open(MainCategoryActivity home) throws Exception {
		Sessions.tile(home, home.getString(R.string.item_move_classroom));
		Intent intent = Sessions.nextActivity();
		final SubjectActivity portal = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
		Backend.waitFor("the subjects", new Backend.Condition() {
			@Override
			public boolean holds() {
				// Waits for more than one row; a loaded list here has three.
				return ((ListView) portal.findViewById(R.id.mList)).getAdapter().getCount() > 1;
			}
		});
		return portal;
	}

	@Test
	public void portalShowsTheBannerAndSubjectsAndOpensThem() throws Exception {
		SubjectActivity portal = open(Sessions.home("student", "123456"));
		assertEquals(portal.getString(R.string.item_move_classroom), ((TextView) portal.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) portal.findViewById(R.id.mList);
		assertEquals(3, list.getAdapter().getCount());
		// getView with a null convertView builds row 1 newly, and its title and course count are
		// then read.
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_title);
		assertEquals("管理能力", name.getText().toString());
		TextView count = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_num);
		assertEquals("共2门课程", count.getText().toString());
		shadowOf(list).performItemClick(2);
		Intent courses = Sessions.nextActivity();
		assertEquals(LearnCourseActivity.class.getName(), courses.getComponent().getClassName());
		// Row 2 opens courses of category 10002 with a course id of "0"; the default of 0 means a
		// missing category extra fails the test.
		assertEquals(10002, courses.getIntExtra("category", 0));
		assertEquals("0", courses.getStringExtra("course_id"));
		// Two dots stand for the two banner pages.
		assertEquals(2, ((LinearLayout) portal.findViewById(R.id.ll_dot)).getChildCount());
		ViewPager banner = (ViewPager) portal.findViewById(R.id.vp);
		Set<String> opened = new HashSet<String>();
		// Each banner page is tapped, and the category/course_id pair of the intent it starts is
		// collected; a set makes the order of the pages irrelevant.
		for (int i = 0; i < banner.getChildCount(); i++) {
			banner.getChildAt(i).findViewById(R.id.iv_hotinfo).performClick();
			Intent next = Sessions.nextActivity();
			opened.add(next.getIntExtra("category", 0) + "/" + next.getStringExtra("course_id"));
		}
		assertEquals(new HashSet<String>(Arrays.asList("10001/m_1", "10002/0")), opened);
		portal.findViewById(R.id.iv_group).performClick();
		assertEquals(DownloadActivity.class.getName(), Sessions.nextActivity().getComponent().getClassName());
	}

	@Test
	public void portalAsksForTheSystemsBannerAndSubjectsAndStopsItsBannerWhenClosed() throws Exception {
		// The list is synchronized because the handler adds to it on the server's thread while the
		// test reads it.
		final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		BackendServer.Handler recorder = new BackendServer.Handler() {
			@Override
			public BackendServer.Reply handle(BackendServer.Request request) {
				// Each request is recorded as its path and whether system_id was sent. The answer
				// is not-found, so the portal receives no data.
				asked.add(request.path + " " + request.params.containsKey("system_id"));
				return BackendServer.Reply.notFound();
			}
		};
		Backend.start().route("/device/micro_course!recommend.action", recorder);
		Backend.start().route("/device/micro_course!subject.action", recorder);
		MainCategoryActivity home = Sessions.home("student", "123456");
		Sessions.tile(home, home.getString(R.string.item_move_classroom));
		ActivityController<SubjectActivity> portal = Robolectric.buildActivity(SubjectActivity.class, Sessions.nextActivity()).setup();
		Sessions.loaded(portal.get());
		// The order is checked as well: the banner request must come before the subject request.
		assertEquals(Arrays.asList("/device/micro_course!recommend.action true", "/device/micro_course!subject.action true"), asked);
		portal.pause().stop().destroy();
		// The timer field is private, so it is read through reflection.
		Field banner = SubjectActivity.class.getDeclaredField("timer");
		banner.setAccessible(true);
		try {
			((Timer) banner.get(portal.get())).schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the banner's timer outlives the portal");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void onlyStudentsHaveThePortalTile() throws Exception {
		MainCategoryActivity home = Sessions.home("staff", "123456");
		GridView menu = (GridView) home.findViewById(R.id.gv_menu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Every menu item is a NavItem, and none may carry the portal's title.
			assertFalse(((NavItem) menu.getAdapter().getItem(i)).getTitle().equals(home.getString(R.string.item_move_classroom)));
		}
	}

	@Test
	public void offlinePortalShowsTheSubjectsLastFetched() throws Exception {
		MainCategoryActivity home = Sessions.home("student2", "123456");
		// The portal is opened once while online so that it fetches the subjects, and it is
		// finished before the network is removed.
		open(home).finish();
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Sessions.tile(home, home.getString(R.string.item_move_classroom));
		SubjectActivity offline = Robolectric.buildActivity(SubjectActivity.class, Sessions.nextActivity()).setup().get();
		// Three rows and two banner dots match the online load, now shown from what was fetched
		// before.
		assertEquals(3, ((ListView) offline.findViewById(R.id.mList)).getAdapter().getCount());
		assertEquals(2, ((LinearLayout) offline.findViewById(R.id.ll_dot)).getChildCount());
		// showedCustomToast matches a custom toast by the text in its R.id.message view.
		assertTrue(ShadowToast.showedCustomToast(offline.getString(R.string.network_not_available), R.id.message));
	}
}
