/*
 * Opens the class notices from the training home and checks the list's unread marks and their
 * order. It also checks what tapping a row does to its mark, the detail text, the home's badge,
 * and the empty placeholder. MainActivityTest.home resets every notice to unread first, so each
 * test starts with every row marked.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Class notices: the list with unread marks, one marked read and opened in MessageDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	/** Opens the notices from the training home's grid. */
	static MessageActivity notices(MainActivity main) throws Exception {
		// Builds the notices screen from the intent that Sessions.trainingItem returns for the
		// notices cell.
		Intent intent = Sessions.trainingItem(main, main.getString(R.string.item_notification));
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	/** Each row's text, with "*" when it shows the unread mark. */
	static List<String> rows(MessageActivity notices) {
		// Idling the main looper lets posted list updates run first; only laid-out rows are
		// children, so rows past the visible area are not returned.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) notices.findViewById(R.id.mList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add((row.findViewById(R.id.v_unread).getVisibility() == View.VISIBLE ? "*" : "")
					+ ((TextView) row.findViewById(R.id.tv_content)).getText());
		}
		return rows;
	}

	@Test
	public void tappingANoticeMarksItReadAndOpensItsText() throws Exception {
		ActivityController<MainActivity> home = MainActivityTest.home("student2");
		String unread = MainActivityTest.badge(home.get());
		MessageActivity notices = notices(home.get());
		assertEquals("通知公告", ((TextView) notices.findViewById(R.id.tv_title)).getText().toString());
		List<String> rows = rows(notices);
		int welcome = rows.indexOf("*欢迎参加本期培训，请于开班当天上午8:30到A座报告厅报到。");
		int groups = rows.indexOf("*明天下午分组研讨，请各组组长提前准备。");
		// The notice found as groups must come before the one found as welcome, and both start
		// unread.
		assertTrue(groups >= 0 && groups < welcome);
		// Clicking welcome drops only its mark; groups stays unread, and a detail screen is
		// started with that notice's text.
		shadowOf((ListView) notices.findViewById(R.id.mList)).performItemClick(welcome);
		assertEquals("欢迎参加本期培训，请于开班当天上午8:30到A座报告厅报到。", rows(notices).get(welcome));
		assertEquals("*明天下午分组研讨，请各组组长提前准备。", rows(notices).get(groups));
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, Sessions.nextActivity()).setup().get();
		assertEquals("欢迎参加本期培训，请于开班当天上午8:30到A座报告厅报到。",
				((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
		// Restarting the home re-reads the count, so one read notice lowers the badge by one, for
		// example from 3 to 2.
		home.pause().stop().restart().resume();
		assertEquals("" + (Integer.parseInt(unread) - 1), MainActivityTest.badge(home.get()));
	}

	@Test
	public void aReadNoticeStaysReadWhenTheNoticesAreFetchedAgain() throws Exception {
		MessageActivity notices = notices(MainActivityTest.home("student2").get());
		int groups = rows(notices).indexOf("*明天下午分组研讨，请各组组长提前准备。");
		shadowOf((ListView) notices.findViewById(R.id.mList)).performItemClick(groups);
		// Takes the detail intent started by the tap; only the stored read mark matters here.
		Sessions.nextActivity();
		// A fresh training login that bypasses MainActivityTest.home keeps the read flags, so
		// groups must stay read when the notices load again, while welcome stays unread.
		Intent home = Sessions.training("student2");
		List<String> rows = rows(notices(Robolectric.buildActivity(MainActivity.class, home).setup().get()));
		assertTrue(rows.contains("明天下午分组研讨，请各组组长提前准备。"));
		assertTrue(rows.contains("*欢迎参加本期培训，请于开班当天上午8:30到A座报告厅报到。"));
	}

	@Test
	public void noNoticesShowThePlaceholder() throws Exception {
		MainActivity main = MainActivityTest.home("student2").get();
		// The rows are deleted after the home is up but before the list opens, so the list finds
		// none and shows the bg placeholder instead.
		MainActivityTest.db().getDbUtils().deleteAll(Notice.class);
		MessageActivity notices = notices(main);
		assertEquals(View.VISIBLE, notices.findViewById(R.id.bg).getVisibility());
		assertEquals(View.GONE, notices.findViewById(R.id.mList).getVisibility());
	}
}
