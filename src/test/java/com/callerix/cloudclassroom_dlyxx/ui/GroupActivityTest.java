/*
 * Tests the groups screen: the joined tab, the all-groups tab, and joining and quitting through
 * each row's action label. Joins and quits are checked against the group!list endpoint and the
 * row's label. Each test that changes membership restores it in a finally block with a direct
 * request, so other tests see the usual groups.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Groups: the joined and all groups, a group joined and quit, a joined one opened. */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

	@Test
	public void joinedGroupOpensItsHub() throws Exception {
		// student belongs to one group only, whose row offers 退出 (quit).
		GroupActivity screen = CloudScreens.groups(CloudScreens.home("student"));
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.mList);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("学习一组", CloudScreens.text(list, 0, R.id.tv_name));
		assertEquals("退出", CloudScreens.text(list, 0, R.id.tv_action));
		// A tap on a joined group's row opens the hub, and the Bundle under "bun" carries name, id
		// and uuid.
		shadowOf((ListView) list).performItemClick(0);
		Intent hub = Sessions.nextActivity();
		assertEquals(GoGroupActivity.class.getName(), hub.getComponent().getClassName());
		Bundle bun = hub.getBundleExtra("bun");
		assertEquals("学习一组", bun.getString("group_name"));
		assertEquals(11, bun.getInt("group_id"));
		assertEquals("grp-1", bun.getString("uuid"));
	}

	@Test
	public void anotherGroupIsJoinedAndQuitFromAllGroups() throws Exception {
		GroupActivity screen = CloudScreens.groups(CloudScreens.home("student"));
		((RadioButton) screen.findViewById(R.id.allgroup)).setChecked(true);
		// Switching to all groups reloads the list; rows waits for its two rows.
		final AdapterView<?> list = CloudScreens.rows(screen, R.id.mList, 2);
		assertEquals("读书会", CloudScreens.text(list, 1, R.id.tv_name));
		assertEquals("加入", CloudScreens.text(list, 1, R.id.tv_action));
		// A tap on a group not yet joined starts no screen, so the next started activity is null.
		shadowOf((ListView) list).performItemClick(1);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		try {
			CloudScreens.row(list, 1).findViewById(R.id.tv_action).performClick();
			// Joining flips the row label to 退出, and the server then lists 读书会 for user 101 with
			// status 1.
			assertEquals("加入成功", CloudScreens.waitToast());
			assertEquals("退出", CloudScreens.text(list, 1, R.id.tv_action));
			assertEquals(true, CloudScreens.ask("group!list", "user_id=101").contains("\"group_name\":\"读书会\",\"uuid\":\"grp-2\",\"status\":1"));
			CloudScreens.row(list, 1).findViewById(R.id.tv_action).performClick();
			// The quit flips the label back to 加入 only after the reply, so the test polls rather
			// than checking at once.
			Backend.waitFor("the quit", new Backend.Condition() {
				@Override
				public boolean holds() {
					return CloudScreens.text(list, 1, R.id.tv_action).equals("加入");
				}
			});
			assertEquals("退出成功", CloudScreens.toast());
		} finally {
			// Always takes user 101 out of group 12 again, even if the test failed before the
			// quit.
			CloudScreens.ask("group!quit", "user_id=101&group_id=12");
		}
	}

	@Test
	public void groupQuitOnTheJoinedTabLeavesTheList() throws Exception {
		// On the joined tab a quit removes the row rather than relabelling it, so the list becomes
		// empty.
		GroupActivity screen = CloudScreens.groups(CloudScreens.home("student2"));
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.mList);
		assertEquals("学习一组", CloudScreens.text(list, 0, R.id.tv_name));
		try {
			CloudScreens.row(list, 0).findViewById(R.id.tv_action).performClick();
			assertEquals("退出成功", CloudScreens.waitToast());
			assertEquals(0, list.getAdapter().getCount());
		} finally {
			// Rejoins user 102 to group 11 so the next tests find that membership.
			CloudScreens.ask("group!join", "user_id=102&group_id=11");
		}
	}
}
