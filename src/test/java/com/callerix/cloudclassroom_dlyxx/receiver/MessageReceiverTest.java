/*
 * Checks that a shown push notification makes the cloud module fetch new notices into its database
 * as unread and raise the unread count. push posts a notice through the backend, sends the
 * notification-shown broadcast, then polls the database until the notice's unique text appears.
 * The tests compare counts taken before and after the push.
 */
package com.callerix.cloudclassroom_dlyxx.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.bean.Notice;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.ui.CloudHome;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push shown brings the new notices in, unread and counted. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

	private static Notice notice(MyDbHelper db, String text) {
		for (Notice n : db.getNoticeList("cls-1")) {
			if (n.getContent().equals(text)) {
				return n;
			}
		}
		return null;
	}

	/** A teacher posts to class 1, then the push about it is shown; waits until the notice is stored. */
	private static Notice push(final MyDbHelper db) throws Exception {
		// the cloud home's own notice sync writes the same notice.json: it ends first
		Backend.settle("the cloud home's sync");
		// The nanoTime suffix makes the text unique, so notice() finds this push's notice rather
		// than one left by an earlier push.
		final String text = "推送通知" + System.nanoTime();
		// The backend answers "1" when the post succeeds; the notice goes to cls-1, the class that
		// notice() searches.
		assertEquals("1", CloudHome.post("/cs/device/notice!send.do", "class_id", "cls-1", "content", text, "user_id", "201"));
		// setPackage limits the broadcast to the app's own receivers.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_NOTIFICATION_SHOWED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		Backend.waitFor("the pushed notice", new Backend.Condition() {
			@Override
			public boolean holds() {
				return notice(db, text) != null;
			}
		});
		return notice(db, text);
	}

	@Test
	public void aShownPushStoresTheNewNoticeUnreadAndCountsIt() throws Exception {
		// The unread and stored counts are taken before the push, because the cloud home may
		// already have stored notices when it opened.
		MyDbHelper db = MyDbHelper.getInstance(CloudHome.open("student").get());
		int unread = db.getIntNewNotice("cls-1");
		int stored = db.getNoticeList("cls-1").size();
		Notice notice = push(db);
		assertEquals(0, db.getIsRead(notice.getId()));
		// Every notice the push adds must count as unread. For example, with 2 unread and 5 stored
		// before and 6 stored after, 3 unread are expected.
		assertEquals(unread + db.getNoticeList("cls-1").size() - stored, db.getIntNewNotice("cls-1"));
		boolean told = false;
		// The receiver must also announce the change with the UPDATE_LISTVIEW action; any recorded
		// broadcast with that action passes.
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= "com.callerix.cloudclassroom.activity.UPDATE_LISTVIEW".equals(b.getAction());
		}
		assertTrue(told);
	}

	@Test
	public void aNoticeAlreadyReadStaysReadAfterTheNextPush() throws Exception {
		MyDbHelper db = MyDbHelper.getInstance(CloudHome.open("student2").get());
		Notice first = push(db);
		// The first notice is marked read before the second push, to check that fetching again
		// does not reset its read flag.
		db.updateIsRead(first.getId());
		int unread = db.getIntNewNotice("cls-1");
		push(db);
		assertEquals(1, db.getIsRead(first.getId()));
		// Only the second notice adds to the unread count, so the count rises by exactly one.
		assertEquals(unread + 1, db.getIntNewNotice("cls-1"));
	}
}
