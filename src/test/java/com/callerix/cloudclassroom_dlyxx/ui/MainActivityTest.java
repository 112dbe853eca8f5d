/*
 * Checks what the cloud home does when it launches. It stores the user's enrolled courses in the
 * local database, sets push tags equal to the uuids the backend registers for the user, writes
 * that list to the tag file, and stores the class notices. The helpers collect broadcast tag
 * names, read the registered uuids and map courses to their names. A second test seeds an old tag
 * file to check that only stale tags are deleted and only new ones are set. A third deactivates an
 * account to check the forced logout.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.Notice;
import com.callerix.cloudclassroom_dlyxx.bean.User_Course;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.tools.FileHelper;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.CategoryFragment;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.CourseNavigationFragment;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.LearnCenterFragment;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.RecommendFragment;
import com.callerix.training.ui.MainCategoryActivity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The cloud home, its four tabs and what it syncs when it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Collects the tag-name extra of every application broadcast with this action, in send order,
	 * so a test can compare it against an ordered list.
	 */
	private static List<String> tags(String action) {
		List<String> tags = new ArrayList<String>();
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(b.getAction())) {
				tags.add(b.getStringExtra(XGPushBaseReceiver.EXTRA_TAG_NAME));
			}
		}
		return tags;
	}

	/**
	 * Returns the user's uuids in the order the register endpoint lists them. The tests compare
	 * ordered lists, so the home must set tags in this same order.
	 */
	private static List<String> registered(String user) throws Exception {
		JSONArray uuids = new JSONObject(CloudHome.post("/cs/device/notice!register.do", "user_id", user)).getJSONArray("uuid");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < uuids.length(); i++) {
			list.add(uuids.getString(i));
		}
		return list;
	}

	private static List<String> names(List<Course> courses) {
		List<String> names = new ArrayList<String>();
		for (Course c : courses) {
			names.add(c.getCourse_name());
		}
		return names;
	}

	@Test
	public void homeShowsFourTabsAndSyncsCoursesPushTagsAndNotices() throws Exception {
		Intent intent = Sessions.cloud("student");
		final MyDbHelper db = MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
		// Stored user courses are cleared first, so the wait below can only pass once the home has
		// synced them again.
		db.deleteUserCourse();
		final List<String> uuids = registered("101");
		final MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The launch work runs asynchronously, so all four effects are polled together: courses
		// stored, set-tag broadcasts equal to the uuids, the tag file equal to the uuids, and at
		// least one notice for cls-1.
		Backend.waitFor("courses, tags and notices", new Backend.Condition() {
			@Override
			public boolean holds() throws Exception {
				return db.getDbUtils().findAll(Selector.from(User_Course.class)).size() > 0 && uuids.equals(tags(XGPushBaseReceiver.ACTION_SET_TAG_RESULT))
						&& uuids.equals(new FileHelper().readFromFile(home)) && db.getNoticeList("cls-1").size() > 0;
			}
		});
		JSONArray enrolled = new JSONObject(CloudHome.post("/cs/device/user_course.do", "user_id", "101")).getJSONArray("user_course");
		List<User_Course> stored = db.getDbUtils().findAll(Selector.from(User_Course.class));
		assertEquals(enrolled.length(), stored.size());
		for (User_Course c : stored) {
			// The id is matched with its trailing comma inside the JSON text, so course 10 does
			// not match 100. A course_id that came last in its object would have no comma after it
			// and would fail the match.
			assertTrue(enrolled.toString().contains("\"course_id\":" + c.getCourse_id() + ","));
		}
		assertTrue(names(db.getCourseList(1, 0)).contains("领导力与团队管理"));
		boolean found = false;
		for (Notice n : db.getNoticeList("cls-1")) {
			found |= n.getContent().equals("本周五下午进行小组交流，请提前准备发言提纲。");
		}
		assertTrue(found);
		assertTrue(CloudHome.tab(home, 0) instanceof RecommendFragment);
		assertTrue(CloudHome.tab(home, 1) instanceof CategoryFragment);
		assertTrue(CloudHome.tab(home, 2) instanceof CourseNavigationFragment);
		assertTrue(CloudHome.tab(home, 3) instanceof LearnCenterFragment);
	}

	@Test
	public void tagsNoLongerListedAreDeletedAndOnlyNewOnesSet() throws Exception {
		Intent intent = Sessions.cloud("student2");
		// The tag file is removed, so the two saves below start it over with one system tag and
		// one old group tag.
		FileHelper.deleteDirectory(com.callerix.training.MyApp.getUserDir() + "/uuidList.txt");
		new FileHelper().SavedToText(null, "sys-cloud");
		new FileHelper().SavedToText(null, "grp-old");
		final List<String> uuids = registered("102");
		final MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Backend.waitFor("the tag list rewritten", new Backend.Condition() {
			@Override
			public boolean holds() {
				return uuids.equals(new FileHelper().readFromFile(home));
			}
		});
		// Only grp-old, which is no longer registered, is deleted. sys-cloud is stored and still
		// registered, so it is not set again, and the expected set broadcasts are the registered
		// list without it.
		assertEquals(Arrays.asList("grp-old"), tags(XGPushBaseReceiver.ACTION_DELETE_TAG_RESULT));
		uuids.remove("sys-cloud");
		assertEquals(uuids, tags(XGPushBaseReceiver.ACTION_SET_TAG_RESULT));
	}

	@Test
	public void anInactiveAccountIsLoggedOutToTheHomeMenu() throws Exception {
		Intent intent = Sessions.cloud("staff");
		// Marks the staff account inactive on the shared backend. The finally block sets it back
		// to 1, so later tests see an active account.
		Backend.start().accounts.byLogin("staff").active = 0;
		try {
			MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			Intent next = Sessions.nextActivity();
			assertEquals(MainCategoryActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(home.isFinishing());
			// The default of true makes a flag that was never written fail the test; the home must
			// have written false.
			assertEquals(false, home.getSharedPreferences("login", 0).getBoolean("isCloudClassRoomLogin", true));
		} finally {
			Backend.start().accounts.byLogin("staff").active = 1;
		}
	}
}
