/*
 * Tests the roster screen, opened from tiles on the class page: tile 0 gives the classmates and
 * tile 4 the teachers. Names are filtered through the search box, and a row tap opens the person's
 * card. With the backend stopped, a second open still lists the roster that was loaded before.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.GroupUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rosters: a class's students and teachers, searched by name, a person opened. */
@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

	@Test
	public void classmatesAreSearchedByNameAndOpened() throws Exception {
		// Tile 0 of student's first class opens the classmates, titled 同学名单.
		GroupListActivity screen = CloudScreens.open(GroupListActivity.class, CloudScreens.tile(CloudScreens.classPage("student", 0), 0));
		assertEquals("同学名单", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		final AdapterView<?> list = CloudScreens.rows(screen, R.id.mList, 2);
		assertEquals("张明", CloudScreens.text(list, 0, R.id.tv_name));
		assertEquals("李华", CloudScreens.text(list, 1, R.id.tv_name));
		final SearchView search = (SearchView) screen.findViewById(R.id.search);
		// false only changes the query without submitting it; the list filters as the text
		// changes, and the test waits because the filter does not finish at once.
		search.setQuery("李", false);
		Backend.waitFor("the filter", new Backend.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("李华", CloudScreens.text(list, 0, R.id.tv_name));
		CloudScreens.row(list, 0).performClick();
		// The tap passes the person as a Serializable GroupUser under the key "Serializable".
		Intent card = Sessions.nextActivity();
		assertEquals(PersonDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(102, ((GroupUser) card.getSerializableExtra("Serializable")).getUser_id());
		// Clearing the query brings back both classmates.
		search.setQuery("", false);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void teachersShowTheirRole() throws Exception {
		GroupListActivity screen = CloudScreens.open(GroupListActivity.class, CloudScreens.tile(CloudScreens.classPage("student", 0), 4));
		AdapterView<?> list = CloudScreens.rows(screen, R.id.mList, 2);
		assertEquals("陈老师", CloudScreens.text(list, 0, R.id.tv_name));
		// Each teacher's row shows the role: 班主任 for the head teacher, 任课教师 for a subject teacher.
		assertEquals("班主任", CloudScreens.text(list, 0, R.id.tv_type));
		assertEquals("赵主任", CloudScreens.text(list, 1, R.id.tv_name));
		assertEquals("任课教师", CloudScreens.text(list, 1, R.id.tv_type));
	}

	@Test
	public void failedRequestShowsTheCachedRosterAndSaysSo() throws Exception {
		Intent classmates = CloudScreens.tile(CloudScreens.classPage("student", 0), 0);
		// The first open, while the backend runs, loads the two rows that the offline open later
		// shows.
		CloudScreens.rows(CloudScreens.open(GroupListActivity.class, classmates), R.id.mList, 2);
		Backend.down();
		try {
			GroupListActivity again = CloudScreens.open(GroupListActivity.class, classmates);
			// With the backend down, the screen shows the network_not_available toast and still
			// lists two rows.
			assertEquals(again.getString(R.string.network_not_available), CloudScreens.waitToast());
			assertEquals(2, ((AdapterView<?>) again.findViewById(R.id.mList)).getAdapter().getCount());
		} finally {
			// Restarts the backend even if an assertion failed, so later tests can reach it.
			Backend.start();
		}
	}
}
