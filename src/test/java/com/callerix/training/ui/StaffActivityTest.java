/*
 * One test opens the staff directory from the training menu as a student and checks its expandable
 * list: three groups, all expanded, labelled in a fixed order, with the first group's first child
 * a named person. Tapping the first group's header keeps it expanded. Tapping flat position 1, the
 * first child, starts PersonDetailActivity with type 0, and that screen shows the person's name
 * and remark in rLayout1 while hiding rLayout.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The staff directory by kind, always expanded, opening a staff card (StaffActivity). */
@RunWith(RobolectricTestRunner.class)
public class StaffActivityTest {

	@Test
	public void staffAreListedByKindAndOpenTheirCard() throws Exception {
		StaffActivity screen = Sessions.open(StaffActivity.class, Sessions.trainingItem("student", R.string.item_teacher_list));
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.elv_list);
		ExpandableListAdapter staff = list.getExpandableListAdapter();
		assertEquals(3, staff.getGroupCount());
		String kinds = "";
		for (int i = 0; i < staff.getGroupCount(); i++) {
			assertTrue(list.isGroupExpanded(i));
			// getGroupView is given no convertView, so each label comes from a newly built view.
			// The labels are joined with trailing spaces, and the final space is trimmed before
			// comparing.
			kinds += ((TextView) staff.getGroupView(i, true, null, list).findViewById(R.id.tv_group)).getText() + " ";
		}
		assertEquals("工作人员 授课教师 班主任", kinds.trim());
		assertEquals("赵主任", ((Person) staff.getChild(0, 0)).getRealname());

		// Flat position 0 is the first group's header, and clicking it must not collapse the
		// group.
		shadowOf(list).performItemClick(0);
		assertTrue(list.isGroupExpanded(0));
		// With group 0 expanded, flat position 1 is its first child, the person checked above.
		shadowOf(list).performItemClick(1);
		Intent card = shadowOf(screen).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), card.getComponent().getClassName());
		// The default of 1 means the test passes only if type is sent as 0.
		assertEquals(0, card.getIntExtra("type", 1));

		PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class, card).setup().get();
		assertEquals("赵主任", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rLayout1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.rLayout).getVisibility());
		assertEquals("培训中心工作人员", ((TextView) detail.findViewById(R.id.tv_remark)).getText().toString());
	}
}
