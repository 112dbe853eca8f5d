/*
 * Robolectric test that the group discussion screen, opened through the student's training item,
 * lists its sessions grouped under dates, with every date expanded and kept open when tapped.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group discussion schedule by date, always expanded (GroupDiscussActivity). */
@RunWith(RobolectricTestRunner.class)
public class GroupDiscussActivityTest {

	@Test
	public void sessionsShowByDateWithEveryDateOpen() throws Exception {
		GroupDiscussActivity screen = Sessions.open(GroupDiscussActivity.class, Sessions.trainingItem("student", R.string.item_group_discussion));
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.elv_list);
		ExpandableListAdapter days = list.getExpandableListAdapter();
		assertEquals(2, days.getGroupCount());
		// Dates come in ascending order by plain string comparison.
		assertTrue(((String) days.getGroup(0)).compareTo((String) days.getGroup(1)) < 0);
		for (int i = 0; i < 2; i++) {
			assertTrue(list.isGroupExpanded(i));
			assertEquals(2, days.getChildrenCount(i));
		}
		// Second session of the second date, rendered from the adapter to check each field.
		View session = days.getChildView(1, 1, true, null, list);
		assertEquals("14:00-16:30", ((TextView) session.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("第二组", ((TextView) session.findViewById(R.id.tv_group)).getText().toString());
		assertEquals("研讨题目2", ((TextView) session.findViewById(R.id.tv_topic)).getText().toString());
		assertEquals("A座研讨室2", ((TextView) session.findViewById(R.id.tv_location)).getText().toString());
		assertEquals("王芳", ((TextView) session.findViewById(R.id.tv_participants)).getText().toString());

		// A tap on an ExpandableListView group header toggles it by default; here the date must
		// stay open.
		shadowOf(list).performItemClick(0);
		assertTrue(list.isGroupExpanded(0));
	}
}
