/*
 * Opens the hub for student's group 学习一组 and clicks its five entries in turn, checking each Intent
 * the click starts. Members and resources are opened as screens and their rows read. The notices
 * list is opened too, to check that a student cannot publish and that the group's notice is
 * listed.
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

import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** A group's hub: its members, album, chat, resources and notices. */
@RunWith(RobolectricTestRunner.class)
public class GoGroupActivityTest {

	@Test
	public void hubOpensEachPartOfTheGroup() throws Exception {
		GoGroupActivity hub = CloudScreens.groupHub("student", "学习一组");
		assertEquals("学习一组", ((TextView) hub.findViewById(R.id.tv_title)).getText().toString());
		// The badge must be visible on the hub.
		assertEquals(View.VISIBLE, hub.findViewById(R.id.badgeView).getVisibility());

		hub.findViewById(R.id.liner1).performClick();
		// Members go through a Bundle under "bun" carrying the group id and the title to show.
		Intent members = shadowOf(hub).getNextStartedActivity();
		Bundle bun = members.getBundleExtra("bun");
		assertEquals(11, bun.getInt("group_id"));
		assertEquals("小组成员", bun.getString("name"));
		// The roster is compared as a set, so only the three names count, not their order.
		AdapterView<?> roster = CloudScreens.rows(CloudScreens.open(GroupListActivity.class, members), R.id.mList, 3);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < roster.getAdapter().getCount(); i++) {
			names.add(CloudScreens.text(roster, i, R.id.tv_name));
		}
		assertEquals(new HashSet<String>(Arrays.asList("张明", "李华", "陈老师")), names);

		hub.findViewById(R.id.liner2).performClick();
		Intent album = shadowOf(hub).getNextStartedActivity();
		// Album and chat are checked only by target class and the group's uuid; they are not
		// opened.
		assertEquals(PhotoActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("grp-1", album.getStringExtra("uuid"));
		hub.findViewById(R.id.liner3).performClick();
		Intent chat = shadowOf(hub).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("grp-1", chat.getStringExtra("uuid"));
		hub.findViewById(R.id.liner4).performClick();
		Intent res = shadowOf(hub).getNextStartedActivity();
		// The group's resources list is opened and must show the one title.
		AdapterView<?> resources = CloudScreens.rows(CloudScreens.open(TeachResActivity.class, res), R.id.mList, 1);
		assertEquals("读书会书目", CloudScreens.text(resources, 0, R.id.tv_title));

		hub.findViewById(R.id.liner5).performClick();
		Intent notices = shadowOf(hub).getNextStartedActivity();
		// Notices are selected by the group's uuid passed as relation_id.
		assertEquals("grp-1", notices.getStringExtra("relation_id"));
		NotificationActivity list = CloudScreens.open(NotificationActivity.class, notices);
		// A student sees no publish icon on a group's notices.
		assertEquals(View.GONE, list.findViewById(R.id.iv_fabu).getVisibility());
		// Hands the list and the expected notice text to NotificationActivityTest.position.
		NotificationActivityTest.position((ListView) list.findViewById(R.id.mListView), "学习一组本周读书分享由张明主持。");
	}
}
