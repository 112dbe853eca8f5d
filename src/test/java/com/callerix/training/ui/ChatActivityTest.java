/*
 * Tests the class chat screen: sending, receiving while open, loading older messages by pulling
 * down, failed sends, the poll ending, and local history when offline. Each test opens
 * ChatActivity through open, which keeps the controller so close can destroy it afterwards.
 * Messages from other users are posted straight to the backend with a synchronous HTTP call. The
 * list is read through the adapter wrapped inside the pull-to-refresh list's header adapter. Texts
 * made unique with System.nanoTime keep a message left over from an earlier run from satisfying a
 * wait.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Chat;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** The class chat: send, live update, older messages (ChatActivity). */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * The screen under test. It is null when close has nothing to destroy.
	 */
	private ActivityController<ChatActivity> controller;

	@After
	public void close() {
		// stops the 5 s poll
		if (controller != null) {
			controller.destroy();
		}
	}

	private ChatActivity open(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		// The screen is passed to Sessions.loaded right after setup, and its result is what the
		// tests use.
		return Sessions.loaded(controller.get());
	}

	private static ListAdapter chats(ChatActivity screen) {
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
		// The list's adapter is a HeaderViewListAdapter, so the wrapped adapter is unwrapped here
		// and its positions count messages only.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static Chat last(ChatActivity screen) {
		// The last adapter item is the newest message shown.
		return (Chat) chats(screen).getItem(chats(screen).getCount() - 1);
	}

	/** Another member of class 1 posts through the backend. */
	private static void post(String user, String content) throws Exception {
		// Posts synchronously as member 102 of class 1 with id 0, so the message exists on the
		// server before the call returns.
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", "1");
		params.addBodyParameter("user_id", user);
		params.addBodyParameter("content", content);
		params.addBodyParameter("id", "0");
		new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, "https://www.training.example/ta/device/chat!submit.action", params)
				.readString();
	}

	/** Drags the list down from its top and lets go, then waits for the refresh to end. */
	private static void pull(ChatActivity screen) throws Exception {
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
		// Scrolls to the top and runs pending main-thread work first, because the drag below must
		// start from the top of the list.
		list.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Down at y 50, small moves to 70 and 80, a long move to 1600 and a release there. This is
		// far enough that the assertion below finds the list refreshing.
		float[] ys = { 50, 70, 80, 1600, 1600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
		}
		assertTrue(list.isRefreshing());
		Backend.waitFor("the older messages", new Backend.Condition() {
			@Override
			public boolean holds() {
				return !list.isRefreshing();
			}
		});
	}

	private static void send(ChatActivity screen, String text) {
		((EditText) screen.findViewById(R.id.et_sendmessage)).setText(text);
		screen.findViewById(R.id.iv_send).performClick();
	}

	@Test
	public void aSentMessageShowsAsOwnAndEmojiAreRefused() throws Exception {
		final ChatActivity screen = open(Sessions.trainingItem("student", R.string.item_class_communication));
		EditText input = (EditText) screen.findViewById(R.id.et_sendmessage);
		// A character followed by an emoji surrogate pair. The whole input is expected to be
		// cleared, not only the emoji, and a toast is shown.
		input.setText("好\uD83D\uDE00");
		assertEquals("", input.getText().toString());
		assertEquals("不支持表情发送!", Sessions.lastToast());

		final String text = "明天见 " + System.nanoTime();
		send(screen, text);
		// The spinner shows while the send is in flight and is expected to be hidden once the
		// message is listed.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pd).getVisibility());
		Backend.waitFor("the sent message", new Backend.Condition() {
			@Override
			public boolean holds() {
				return text.equals(last(screen).getContent());
			}
		});
		// The sent message is expected under user 101 with view type 1. A message from user 102 in
		// the next test has type 0.
		assertEquals(101, last(screen).getUser_id());
		assertEquals(1, chats(screen).getItemViewType(chats(screen).getCount() - 1));
		assertEquals(View.GONE, screen.findViewById(R.id.pd).getVisibility());
		assertEquals("", input.getText().toString());
	}

	@Test
	public void othersMessagesArriveWhileTheChatIsOpen() throws Exception {
		final ChatActivity screen = open(Sessions.trainingItem("student", R.string.item_class_communication));
		final String text = "收到 " + System.nanoTime();
		post("102", text);
		Backend.waitFor("the polled message", new Backend.Condition() {
			@Override
			public boolean holds() {
				return text.equals(last(screen).getContent());
			}
		});
		assertEquals("李华", last(screen).getRealname());
		assertEquals(0, chats(screen).getItemViewType(chats(screen).getCount() - 1));
	}

	@Test
	public void pullingDownShowsOlderMessagesUntilAllAreShown() throws Exception {
		// Backend.start is called before posting, so the 20 messages go to a running backend.
		Backend.start();
		String tag = "旧消息 " + System.nanoTime() + " ";
		for (int i = 0; i < 20; i++) {
			post("102", tag + i);
		}
		ChatActivity screen = open(Sessions.trainingItem("student", R.string.item_class_communication));
		// At first exactly 20 messages show, with the last one posted at the bottom. A pull adds
		// older messages above while the bottom stays the same.
		assertEquals(20, chats(screen).getCount());
		assertEquals(tag + 19, last(screen).getContent());
		pull(screen);
		assertTrue(chats(screen).getCount() > 20);
		assertEquals(tag + 19, last(screen).getContent());
		// At most ten more pulls, stopping as soon as the all-loaded toast appears. The first item
		// is then the class welcome text.
		for (int i = 0; i < 10 && !"已加载所有信息!".equals(Sessions.lastToast()); i++) {
			pull(screen);
		}
		assertEquals("已加载所有信息!", Sessions.lastToast());
		assertEquals("各位学员好，欢迎来到培训班。", ((Chat) chats(screen).getItem(0)).getContent());
	}

	@Test
	public void aFailedSendStopsTheSpinnerAndKeepsTheText() throws Exception {
		final ChatActivity screen = open(Sessions.trainingItem("student", R.string.item_class_communication));
		int shown = chats(screen).getCount();
		// With the backend down the send fails. The spinner must hide, no row may be added and the
		// typed text must stay.
		Backend.down();
		try {
			send(screen, "发不出去");
			Backend.waitFor("the failed send", new Backend.Condition() {
				@Override
				public boolean holds() {
					return screen.findViewById(R.id.pd).getVisibility() == View.GONE;
				}
			});
		} finally {
			Backend.start();
		}
		assertEquals(shown, chats(screen).getCount());
		assertEquals("发不出去", ((EditText) screen.findViewById(R.id.et_sendmessage)).getText().toString());
	}

	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer threads are named Timer-N by default, which is how the poll threads
			// are found.
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	@Test
	public void thePollEndsWhenTheChatIsClosedAfterARestart() throws Exception {
		Intent intent = Sessions.trainingItem("student", R.string.item_class_communication);
		// Timer threads already alive before the screen opens are excluded, so only threads begun
		// by this test count.
		final Set<Thread> before = timers();
		open(intent);
		// Goes through a restart and waits for the load again before closing, so the check covers
		// a poll running after a restart.
		controller.pause().stop().restart().resume();
		Sessions.loaded(controller.get());
		controller.pause().stop().destroy();
		// Set to null so close does not destroy the activity a second time.
		controller = null;
		Backend.waitFor("the chat's timer to end", new Backend.Condition() {
			@Override
			public boolean holds() {
				Set<Thread> left = timers();
				left.removeAll(before);
				return left.isEmpty();
			}
		});
	}

	@Test
	public void withoutNetworkTheLocalHistoryShows() throws Exception {
		Intent intent = Sessions.trainingItem("student", R.string.item_class_communication);
		int shown = chats(open(intent)).getCount();
		// The first screen only serves to learn how many messages are shown while online.
		controller.destroy();
		// A null active network makes the connectivity manager report no connection. The reopened
		// screen must then show the same count and the network-unavailable toast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		assertEquals(shown, chats(controller.get()).getCount());
		assertEquals(controller.get().getString(R.string.network_not_available), Sessions.lastToast());
	}
}
