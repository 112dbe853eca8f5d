/*
 * Robolectric tests for the first tab of the cloud home screen: the banner, the counts line, the
 * two course blocks, the notice badge, the floating button and the page shown without the server.
 * Most tests open a MainActivity for a session user, call recommend to wait for the loaded tab,
 * then inspect its views by id. Clicks are checked through the intent CloudHome.started returns
 * after performClick. Tests that point the app at a silent socket or take the backend down call
 * Backend.start in a finally block, so it runs even when a wait fails.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Notice;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.ui.CloudHome;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_dlyxx.ui.CourseListActivity;
import com.callerix.cloudclassroom_dlyxx.ui.GroupActivity;
import com.callerix.cloudclassroom_dlyxx.ui.LocalWebActivity;
import com.callerix.cloudclassroom_dlyxx.ui.MainActivity;
import com.callerix.cloudclassroom_dlyxx.ui.NotificationActivity;
import com.callerix.cloudclassroom_dlyxx.ui.SerachActivity;
import com.callerix.cloudclassroom_dlyxx.view.FloatView;
import com.callerix.training.MyApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.ServerSocket;

/** The recommend tab. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

	/**
	 * Returns the root view of the fragment at tab index 0 once it has loaded. Every later lookup
	 * goes through this view, so it is taken before the wait and kept.
	 */
	private static View recommend(MainActivity home) throws Exception {
		final View tab = CloudHome.tab(home, 0).getView();
		Backend.waitFor("the recommend blocks", new Backend.Condition() {
			@Override
			public boolean holds() {
				// The wait needs both the two course blocks and the six-course prefix on the
				// counts line, so a caller never sees a half-loaded page.
				return ((LinearLayout) tab.findViewById(R.id.ll_view)).getChildCount() == 2
						&& ((TextView) tab.findViewById(R.id.tv_nums)).getText().toString().startsWith("课程总数：6");
			}
		});
		return tab;
	}

	private static String firstCourse(View tab) {
		// Reads block 0's first cell by asking the grid's adapter for a fresh view at position 0,
		// which works even when the GridView has laid out no children.
		GridView grid = (GridView) ((ViewGroup) tab.findViewById(R.id.ll_view)).getChildAt(0).findViewById(R.id.gv_course);
		View cell = grid.getAdapter().getView(0, null, grid);
		return ((TextView) cell.findViewById(R.id.tv_coursename)).getText().toString();
	}

	private static Intent click(View v) {
		// Each call returns the intent CloudHome.started reports right after this one click, so
		// the assertion checks the screen that click opened.
		v.performClick();
		return CloudHome.started();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		// MotionEvent.obtain places the event at (x, y), and offsetLocation moves only the local
		// location to (5, 5), leaving the raw coordinates at (x, y). For x = width - 10 the view
		// sees a touch 5 px inside its corner, while getRawX still reads width - 10. The drag
		// checks therefore move the button by screen position.
		e.offsetLocation(5 - x, 5 - y);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static FloatView floatView() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Robolectric's window manager shadow keeps the views added to its windows, and the
		// floating button is the first FloatView among them.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof FloatView) {
				return (FloatView) v;
			}
		}
		// Fails the test when no window holds a FloatView.
		throw new AssertionError("no floating button");
	}

	@Test
	public void recommendTabShowsBannerCoursesCountsAndNoticeBadge() throws Exception {
		Intent intent = Sessions.cloud("student");
		// Clears stored notices before the screen starts, so the badge counts only what the tab
		// loads and is expected to read exactly 1.
		MyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getDbUtils().deleteAll(Notice.class);
		MainActivity home = org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		final View tab = recommend(home);
		Backend.waitFor("the notice badge", new Backend.Condition() {
			@Override
			public boolean holds() {
				return tab.findViewById(R.id.badgeView).getVisibility() == View.VISIBLE;
			}
		});
		// The online figure comes from the same stat endpoint, so the expected text follows
		// whatever the backend reports. The two figures are separated by a full-width space.
		String online = new JSONObject(CloudHome.post("/cs/device/stat.do")).getString("onlineCount");
		assertEquals("课程总数：6　在线人数：" + online, ((TextView) tab.findViewById(R.id.tv_nums)).getText().toString());
		// Three dot views sit under the banner.
		assertEquals(3, ((ViewGroup) tab.findViewById(R.id.ll_dot)).getChildCount());
		ViewGroup blocks = (ViewGroup) tab.findViewById(R.id.ll_view);
		assertEquals("最新课程", ((TextView) blocks.getChildAt(0).findViewById(R.id.tv_category)).getText().toString());
		assertEquals("热门课程", ((TextView) blocks.getChildAt(1).findViewById(R.id.tv_category)).getText().toString());
		// Only the second block, the hot courses, has its size checked: four cells.
		assertEquals(4, ((GridView) blocks.getChildAt(1).findViewById(R.id.gv_course)).getAdapter().getCount());
		// The refresh link shows on the newest-courses block and is hidden on the hot-courses
		// block.
		assertEquals(View.VISIBLE, blocks.getChildAt(0).findViewById(R.id.ll_refresh).getVisibility());
		assertEquals(View.GONE, blocks.getChildAt(1).findViewById(R.id.ll_refresh).getVisibility());
		assertEquals("1", ((TextView) tab.findViewById(R.id.badgeView)).getText().toString());
	}

	@Test
	public void shortcutsBannerAndCoursesOpenTheirScreens() throws Exception {
		MainActivity home = CloudHome.open("student2").get();
		View tab = recommend(home);
		// Each shortcut passes a type extra: 5 for the newest list (together with its name), 7 for
		// hot and 6 for best.
		Intent next = click(tab.findViewById(R.id.iv_new));
		assertEquals(5, next.getIntExtra("type", 0));
		assertEquals("最新课程", next.getStringExtra("name"));
		assertEquals(7, click(tab.findViewById(R.id.iv_hot)).getIntExtra("type", 0));
		assertEquals(6, click(tab.findViewById(R.id.iv_best)).getIntExtra("type", 0));
		assertEquals(SerachActivity.class.getName(), click(tab.findViewById(R.id.iv_search)).getComponent().getClassName());
		next = click(tab.findViewById(R.id.fl_notice));
		assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
		// The notice screen gets the relation id sys-cloud, the same key the badge test reads
		// notices by.
		assertEquals("sys-cloud", next.getStringExtra("relation_id"));

		GridView grid = (GridView) ((ViewGroup) tab.findViewById(R.id.ll_view)).getChildAt(1).findViewById(R.id.gv_course);
		// A cell view taken from the hot block's adapter is clicked directly and opens course
		// 1001.
		next = click(grid.getAdapter().getView(0, null, grid));
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1001, next.getIntExtra("course_id", 0));

		ViewPager banner = (ViewPager) tab.findViewById(R.id.vp);
		// Banner pages are built with instantiateItem at positions 0, 1 and 5. Each covers one
		// kind of target: a course, a course list of type 8 for subject 4, and a local web page
		// under the backend's base URL.
		next = click(((View) banner.getAdapter().instantiateItem(banner, 0)).findViewById(R.id.iv_hotinfo));
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1001, next.getIntExtra("course_id", 0));
		next = click(((View) banner.getAdapter().instantiateItem(banner, 1)).findViewById(R.id.iv_hotinfo));
		assertEquals(CourseListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(8, next.getIntExtra("type", 0));
		assertEquals(4, next.getIntExtra("subject_id", 0));
		next = click(((View) banner.getAdapter().instantiateItem(banner, 5)).findViewById(R.id.iv_hotinfo));
		assertEquals(LocalWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Backend.start().baseUrl() + "/cs/page/3.html", next.getStringExtra("url"));
	}

	@Test
	public void floatingButtonOpensGroupsAndSnapsToAnEdge() throws Exception {
		MainActivity home = CloudHome.open("student2").get();
		recommend(home);
		FloatView button = floatView();
		// A press and a release at the same point count as a tap and open the group screen.
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(GroupActivity.class.getName(), CloudHome.started().getComponent().getClassName());

		WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
		// Press near the right edge, drag to x 40 and release at x 20. After this, params.x is
		// expected to equal the screen width minus the button width, and the button must already
		// have a real width.
		touch(button, MotionEvent.ACTION_DOWN, MyApp.getWidth() - 10, 300);
		touch(button, MotionEvent.ACTION_MOVE, 40, 300);
		touch(button, MotionEvent.ACTION_UP, 20, 300);
		assertTrue(button.getWidth() > 0);
		assertEquals(MyApp.getWidth() - button.getWidth(), params.x);
		// A second drag, from x 20 to width - 30, is expected to leave params.x at 0. Neither drag
		// may start a screen.
		touch(button, MotionEvent.ACTION_DOWN, 20, 300);
		touch(button, MotionEvent.ACTION_UP, MyApp.getWidth() - 30, 300);
		assertEquals(0, params.x);
		assertEquals(null, CloudHome.started());
	}

	@Test
	public void refreshLinkTurnsTheNewestCourses() throws Exception {
		MainActivity home = CloudHome.open("student3").get();
		final View tab = recommend(home);
		// The first cell's name before the refresh. The wait below needs this name to change while
		// the page still shows two blocks.
		final String before = firstCourse(tab);
		((ViewGroup) tab.findViewById(R.id.ll_view)).getChildAt(0).findViewById(R.id.ll_refresh).performClick();
		Backend.waitFor("other courses", new Backend.Condition() {
			@Override
			public boolean holds() {
				return ((LinearLayout) tab.findViewById(R.id.ll_view)).getChildCount() == 2 && !firstCourse(tab).equals(before);
			}
		});
		assertNotEquals(before, firstCourse(tab));
	}

	@Test
	public void badgeHidesOnceEveryNoticeIsRead() throws Exception {
		ActivityController<MainActivity> home = CloudHome.open("student2");
		final View tab = recommend(home.get());
		MyDbHelper db = MyDbHelper.getInstance(home.get());
		// Marks every sys-cloud notice as read directly in the database, then stops and restarts
		// the activity. The badge is then expected to turn GONE.
		for (Notice n : db.getNoticeList("sys-cloud")) {
			db.updateIsRead(n.getId());
		}
		home.stop().restart();
		Backend.waitFor("the badge hidden", new Backend.Condition() {
			@Override
			public boolean holds() {
				return tab.findViewById(R.id.badgeView).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void leavingBeforeTheCountsArriveIsSafe() throws Exception {
		Intent intent = Sessions.cloud("student2");
		// A ServerSocket on port 0 binds a free port and never accepts, so connections queue and
		// requests to it get no reply until it is closed.
		ServerSocket slow = new ServerSocket(0);
		try {
			// Points the app's backend at the silent socket for this test.
			System.setProperty("backend.url", "http://127.0.0.1:" + slow.getLocalPort());
			ActivityController<MainActivity> home = org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup();
			// The tab view is taken before the activity is destroyed and kept, so the wait below
			// can still read it.
			final View tab = CloudHome.tab(home.get(), 0).getView();
			// Leaves the screen while the counts request hangs, then closes the socket. The kept
			// tab is then expected to show a zero course count.
			home.pause().stop().destroy();
			slow.close();
			Backend.waitFor("the cached counts", new Backend.Condition() {
				@Override
				public boolean holds() {
					return ((TextView) tab.findViewById(R.id.tv_nums)).getText().toString().startsWith("课程总数：0");
				}
			});
		} finally {
			// Closing a ServerSocket that is already closed does nothing, so this covers the path
			// where the wait fails before the first close.
			slow.close();
			Backend.start();
		}
	}

	@Test
	public void withoutTheServerTheLastCountsAndCoursesAreShown() throws Exception {
		ActivityController<MainActivity> first = CloudHome.open("student2");
		View tab = recommend(first.get());
		// The counts text and first course from a live load, kept to compare with the page shown
		// while the backend is down.
		String counts = ((TextView) tab.findViewById(R.id.tv_nums)).getText().toString();
		String course = firstCourse(tab);
		first.pause().stop().destroy();
		Backend.down();
		try {
			// Built with no intent. The wait needs both blocks and a counts line, and then both
			// values must equal the ones saved from the live load.
			MainActivity home = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
			final Fragment f = CloudHome.tab(home, 0);
			Backend.waitFor("the cached page", new Backend.Condition() {
				@Override
				public boolean holds() {
					return ((LinearLayout) f.getView().findViewById(R.id.ll_view)).getChildCount() == 2
							&& ((TextView) f.getView().findViewById(R.id.tv_nums)).getText().toString().startsWith("课程总数");
				}
			});
			assertEquals(counts, ((TextView) f.getView().findViewById(R.id.tv_nums)).getText().toString());
			assertEquals(course, firstCourse(f.getView()));
		} finally {
			Backend.start();
		}
	}
}
