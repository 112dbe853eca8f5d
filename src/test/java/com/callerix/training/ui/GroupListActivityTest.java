/*
 * Robolectric tests of the classmate list: a name search filters it, a group chosen from the title
 * popup narrows it, and a later search goes back to the whole class. Other tests open the screen
 * with no login, where the update fails but search still runs on an empty list, and without a
 * network, where the list downloaded before is shown.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.bean.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Classmates, searched by name or picked by group (GroupListActivity). */
@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

	/**
	 * Joins the real names of the listed people with spaces; trim drops the trailing space, and an
	 * empty list gives "".
	 */
	private static String names(GroupListActivity screen) {
		ListAdapter people = ((ListView) screen.findViewById(R.id.mList)).getAdapter();
		String names = "";
		for (int i = 0; i < people.getCount(); i++) {
			names += ((Person) people.getItem(i)).getRealname() + " ";
		}
		return names.trim();
	}

	private static String title(GroupListActivity screen) {
		return ((TextView) screen.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void classmatesAreFoundByNameOrByGroup() throws Exception {
		GroupListActivity screen = Sessions.open(GroupListActivity.class, Sessions.trainingItem("student", R.string.item_schoolmate_list));
		assertEquals("张明 李华 王芳", names(screen));

		SearchView search = (SearchView) screen.findViewById(R.id.search);
		// Query changes are not submitted; idling the main looper lets the filter finish before
		// the names are read.
		search.setQuery("李", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李华", names(screen));
		// Clearing the query is checked straight away, without idling the looper.
		search.setQuery("", false);
		assertEquals("张明 李华 王芳", names(screen));

		screen.findViewById(R.id.iv_popup).performClick();
		PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) popup.getContentView().findViewById(R.id.lvGroup);
		assertEquals(3, groups.getAdapter().getCount());
		assertEquals("第二组", groups.getAdapter().getItem(2));
		// Picking a group closes the popup, puts the group name in the title and leaves only its
		// members.
		shadowOf(groups).performItemClick(2);
		assertFalse(popup.isShowing());
		assertEquals("第二组", title(screen));
		assertEquals("王芳", names(screen));

		// A search after a group pick resets the title to all (written with a full-width space)
		// and searches the whole class, so 张明, outside 第二组, is found.
		search.setQuery("张", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("全　部", title(screen));
		assertEquals("张明", names(screen));
	}

	@Test
	public void afterAFailedUpdateTheSearchStillWorks() throws Exception {
		Intent intent = Sessions.trainingItem("student", R.string.item_schoolmate_list);
		// the app was started afresh on this screen and has no login yet
		MyApp.login = null;
		GroupListActivity screen = Sessions.open(GroupListActivity.class, intent);
		assertEquals("更新异常!", Sessions.lastToast());
		((SearchView) screen.findViewById(R.id.search)).setQuery("李", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", names(screen));
	}

	@Test
	public void withoutNetworkTheLastDownloadedListShows() throws Exception {
		Intent intent = Sessions.trainingItem("student", R.string.item_schoolmate_list);
		Sessions.open(GroupListActivity.class, intent);
		// The first open downloaded the list; only then is the network removed, so the rebuilt
		// screen must fall back to what it kept and warn with a toast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		GroupListActivity screen = Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
		assertEquals("张明 李华 王芳", names(screen));
		assertEquals(screen.getString(R.string.network_not_available), Sessions.lastToast());
	}
}
