/*
 * Covers the notice list reached in two ways. From a student's class page, the chosen class notice
 * shows an unread dot until it is opened in the detail screen. From the teacher's home, the system
 * notices for relation id sys-cloud are listed with no class notice among them. The publish button
 * is hidden in both cases. position finds a notice's row by its shown text and fails the test if
 * the text is absent.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notices: a class's and the system's notices, one opened and marked read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

	@Test
	public void studentOpensAClassNoticeWhichIsThenRead() throws Exception {
		ClassDetailActivity page = CloudScreens.classPage("student", 0);
		page.findViewById(R.id.fl_notice).performClick();
		NotificationActivity screen = CloudScreens.open(NotificationActivity.class, Sessions.nextActivity());
		assertEquals(View.GONE, screen.findViewById(R.id.iv_fabu).getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		int i = position(list, "本周五下午进行小组交流，请提前准备发言提纲。");
		// The same row of the same list is checked before and after opening the notice, so the dot
		// must change in place, from VISIBLE to INVISIBLE.
		assertEquals(View.VISIBLE, CloudScreens.row(list, i).findViewById(R.id.iv_dot).getVisibility());
		shadowOf(list).performItemClick(i);
		Intent detail = Sessions.nextActivity();
		NotificationDetailActivity open = CloudScreens.open(NotificationDetailActivity.class, detail);
		assertEquals("本周五下午进行小组交流，请提前准备发言提纲。", ((TextView) open.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.INVISIBLE, CloudScreens.row(list, i).findViewById(R.id.iv_dot).getVisibility());
		open.findViewById(R.id.iv_back).performClick();
		assertTrue(open.isFinishing());
	}

	@Test
	public void systemNoticesFromTheRecommendTabOfferNoPublishing() throws Exception {
		MainActivity home = CloudScreens.home("teacher");
		home.findViewById(R.id.fl_notice).performClick();
		Intent intent = Sessions.nextActivity();
		assertEquals("sys-cloud", intent.getStringExtra("relation_id"));
		NotificationActivity screen = CloudScreens.open(NotificationActivity.class, intent);
		assertEquals(View.GONE, screen.findViewById(R.id.iv_fabu).getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		// Called only for its assertion: the system notice must be in the list.
		position(list, "云课堂新课程“信息安全基础”已上线，欢迎选学。");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// No row may contain the opening phrase of the class notice, so class notices stay out
			// of the system list.
			assertTrue(((Notice) list.getAdapter().getItem(i)).getContent().indexOf("本周五") < 0);
		}
	}

	/** The row showing this notice. */
	static int position(ListView list, String content) {
		// Scans the adapter rows in order and compares each row's shown content. With duplicates,
		// the earliest row wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (CloudScreens.text(list, i, R.id.tv_content).equals(content)) {
				return i;
			}
		}
		throw new AssertionError("no notice " + content);
	}
}
