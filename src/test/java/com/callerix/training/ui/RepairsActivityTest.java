/*
 * Opens the repairs list from the logistics menu and waits for its loading dialog to close. It
 * then checks which statuses each tab shows. FINISHED holds the statuses that belong to the
 * finished tab. assertStatuses checks every listed row against it, position and row look rows up
 * by title, and row builds a fresh view. The first test switches tabs and checks row details. The
 * second checks that another account sees only its own request and has an empty finished tab.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Rear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** one's repair requests by status. */
@RunWith(RobolectricTestRunner.class)
public class RepairsActivityTest {

	/**
	 * A status counts as finished only if it is one of these three. Any other status belongs to
	 * the unfinished tab.
	 */
	static final List<String> FINISHED = Arrays.asList("待评价", "已评价", "已取消");

	/** The logistics menu's repairs row; returns the list once it is loaded. */
	static RepairsActivity open(String user) throws Exception {
		MicroLogisticsActivity menu = TrainingHome.screen(user, R.string.item_micro_logistics, MicroLogisticsActivity.class);
		RepairsActivity repairs = Robolectric.buildActivity(RepairsActivity.class, MicroLogisticsActivityTest.tap(menu, R.id.rl_repairs))
				.setup().get();
		// The list is read only after the loading dialog closes, and the dismissal is taken as the
		// sign that the data has arrived.
		waitForList(repairs);
		return repairs;
	}

	static void waitForList(final RepairsActivity repairs) throws Exception {
		Backend.waitFor("the repairs", new Backend.Condition() {
			@Override
			public boolean holds() {
				return !repairs.dialog_loading.isShowing();
			}
		});
	}

	static ListView list(RepairsActivity repairs) {
		return (ListView) repairs.findViewById(R.id.listView);
	}

	/** The position of the repair with this title in the list shown, or -1. */
	static int position(RepairsActivity repairs, String title) {
		ListView list = list(repairs);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Returns the first row whose title matches. Items must be Rear.
			if (((Rear) list.getAdapter().getItem(i)).getTitle().equals(title)) {
				return i;
			}
		}
		return -1;
	}

	/** Its row, as the list shows it, or null. */
	static View row(RepairsActivity repairs, String title) {
		int i = position(repairs, title);
		// Builds the row with getView and no convertView, or returns null when the title is not
		// listed.
		return i < 0 ? null : list(repairs).getAdapter().getView(i, null, list(repairs));
	}

	static void assertStatuses(RepairsActivity repairs, boolean finished) {
		ListView list = list(repairs);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row's status must be in FINISHED exactly when finished is true. An empty list
			// passes.
			assertEquals(finished, FINISHED.contains(((Rear) list.getAdapter().getItem(i)).getSubmit_status()));
		}
	}

	@Test
	public void unfinishedAndFinishedRequestsAreListedApart() throws Exception {
		RepairsActivity repairs = open("student");
		assertStatuses(repairs, false);
		View open = row(repairs, "空调不制冷");
		assertEquals("待服务", ((TextView) open.findViewById(R.id.tv_submit_status)).getText().toString());
		assertEquals(View.VISIBLE, open.findViewById(R.id.ll_image).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.image02).getVisibility());
		// A request with a finished status must not appear on the unfinished tab.
		assertNull(row(repairs, "台灯损坏"));

		repairs.findViewById(R.id.rb_finished).performClick();
		assertStatuses(repairs, true);
		View done = row(repairs, "台灯损坏");
		assertEquals("已评价", ((TextView) done.findViewById(R.id.tv_submit_status)).getText().toString());
		assertEquals(View.GONE, done.findViewById(R.id.ll_image).getVisibility());
		// Finished rows hide both the image strip and the more icon.
		assertEquals(View.GONE, done.findViewById(R.id.iv_more).getVisibility());
		done.performClick();
		// Tapping a finished row starts no screen, so getNextStartedActivity returns null.
		assertNull(shadowOf(repairs).getNextStartedActivity());
		// The finished tab shows finished requests and drops the unfinished one.
		assertTrue(row(repairs, "卫生间漏水") != null && row(repairs, "空调不制冷") == null);

		repairs.findViewById(R.id.rb_unfinished).performClick();
		assertTrue(row(repairs, "空调不制冷") != null);
	}

	@Test
	public void anotherAccountSeesOnlyItsOwnRequests() throws Exception {
		RepairsActivity repairs = open("student2");
		assertEquals("服务中", ((Rear) list(repairs).getAdapter().getItem(0)).getSubmit_status());
		assertNull(row(repairs, "空调不制冷"));
		repairs.findViewById(R.id.rb_finished).performClick();
		// The finished tab is empty for this account, so the adapter count is 0.
		assertEquals(0, list(repairs).getAdapter().getCount());
	}
}
