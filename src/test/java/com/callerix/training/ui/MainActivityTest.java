/*
 * Drives the training home through Robolectric after a login made by Sessions.training, checking
 * its greeting, the two-page menu grid with its dots, the notice badge, and the screens its cells
 * and buttons start. The home helper resets every notice row to unread, so badge tests can compare
 * against the stored notice count. The db, home and badge helpers are shared with
 * MessageActivityTest, which reads the badge before and after a notice is read. The last test
 * clears chats and photos first, so their reappearance shows that this start stored them.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.SpCourseUrl;
import com.callerix.training.bean.Chat;
import com.callerix.training.bean.NavItem;
import com.callerix.training.bean.Photo;
import com.callerix.training.db.MyDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The training home: greeting, paged grid, unread-notice badge, publish, settings and about. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Logs in, marks every stored notice unread and starts the training home. */
	static ActivityController<MainActivity> home(String user) throws Exception {
		Intent intent = Sessions.training(user);
		// Done before the activity is built, so the home reads the reset flags the first time it
		// counts unread notices.
		db().getDbUtils().execNonQuery("update notice set is_read = 0");
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	static MyDbHelper db() {
		return MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns the badge text only while it is visible and an empty string otherwise, so a hidden
	 * badge compares equal to "".
	 */
	static String badge(MainActivity main) {
		TextView badge = (TextView) Sessions.trainingCell(main, main.getString(R.string.item_notification)).findViewById(R.id.badgeView);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	@Test
	public void showsTheGreetingSeventeenItemsOnTwoPagesAndTheUnreadBadge() throws Exception {
		MainActivity main = home("student").get();
		assertEquals("您好，张明！您所在的班级：干部能力提升培训班", ((TextView) main.findViewById(R.id.tv_nr)).getText().toString());
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
		assertEquals(2, pager.getAdapter().getCount());
		int items = 0;
		// Sums each page's own grid adapter; with two pages and the pager's default of one
		// offscreen page, both pages are children here, so the sum covers all 17 items.
		for (int i = 0; i < pager.getChildCount(); i++) {
			items += ((GridView) pager.getChildAt(i).findViewById(R.id.gv_menu)).getAdapter().getCount();
		}
		assertEquals(17, items);
		// One indicator dot per pager page, matching the adapter count of 2.
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.ll_dot)).getChildCount());
		assertEquals("" + db().getNoticeList().size(), badge(main));
		// The publish icon is hidden for a student; staffPublishANoticeFromTheHome checks that a
		// teacher sees it.
		assertEquals(View.GONE, main.findViewById(R.id.iv_release).getVisibility());
	}

	@Test
	public void pagingMovesTheDotAndCellsOfThePageOpenTheirItems() throws Exception {
		MainActivity main = home("student").get();
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.ll_dot);
		((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(1);
		assertEquals(R.drawable.roundborder, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.roundborder_check, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		View cell = Sessions.trainingCell(main, main.getString(R.string.item_xy_address));
		// The cell's parent grid maps the cell's child index back to its NavItem, which checks
		// that the cell shows the item it opens.
		GridView page = (GridView) cell.getParent();
		assertEquals(main.getString(R.string.item_xy_address), ((NavItem) page.getItemAtPosition(page.indexOfChild(cell))).getTitle());
		Intent address = Sessions.trainingItem(main, main.getString(R.string.item_xy_address));
		assertEquals(XYaddressActivity.class.getName(), address.getComponent().getClassName());
		assertEquals("学院地址", address.getStringExtra("name"));
		Intent survey = Sessions.trainingItem(main, main.getString(R.string.item_wjdc));
		assertEquals(LocalWebActivity.class.getName(), survey.getComponent().getClassName());
		assertEquals("问卷调查", survey.getStringExtra("name"));
	}

	@Test
	public void readNoticesLeaveTheBadgeOnThePushRefreshUntilTheHomeCloses() throws Exception {
		ActivityController<MainActivity> home = home("student2");
		MainActivity main = home.get();
		assertTrue(badge(main).length() > 0);
		// Marking every row read and then sending the refresh broadcast checks that the receiver
		// re-reads the count and hides the badge.
		db().getDbUtils().execNonQuery("update notice set is_read = 1");
		main.sendBroadcast(new Intent("com.callerix.cloudclassroom.activity.UPDATE_LISTVIEW"));
		assertEquals("", badge(main));
		// After the full teardown, no registered receiver may still be the home's MsgReceiver, so
		// closing the home must unregister it.
		home.pause().stop().destroy();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver() instanceof MainActivity.MsgReceiver);
		}
	}

	@Test
	public void buttonsOpenSettingsAndTechnicalSupport() throws Exception {
		MainActivity main = home("student").get();
		main.findViewById(R.id.iv_set).performClick();
		assertEquals(SetActivity.class.getName(), Sessions.nextActivity().getComponent().getClassName());
		main.findViewById(R.id.bottombar).performClick();
		Intent about = Sessions.nextActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("技术支持", about.getStringExtra("name"));
	}

	@Test
	public void staffPublishANoticeFromTheHome() throws Exception {
		MainActivity main = home("teacher").get();
		View release = main.findViewById(R.id.iv_release);
		assertEquals(View.VISIBLE, release.getVisibility());
		release.performClick();
		Intent post = Sessions.nextActivity();
		assertEquals(FeedbackActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("发布消息", post.getStringExtra("name"));
	}

	@Test
	public void firstStartStoresChatPhotosAndTheServerAddress() throws Exception {
		Intent intent = Sessions.training("student");
		// Emptying both tables first makes the condition below true only once this start has
		// stored fresh chats and photos.
		db().getDbUtils().deleteAll(Chat.class);
		db().getDbUtils().deleteAll(Photo.class);
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		// The expected address is the test backend's base URL plus "/ta", compared with what
		// SpCourseUrl holds.
		final String ta = Backend.start().baseUrl() + "/ta";
		Backend.waitFor("chat, photos and address", new Backend.Condition() {
			@Override
			public boolean holds() {
				return db().getChats(10).size() > 0 && db().getPhotos(10).size() > 0 && ta.equals(SpCourseUrl.GetTaUrl());
			}
		});
	}
}
