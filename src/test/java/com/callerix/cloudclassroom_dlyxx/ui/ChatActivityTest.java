/*
 * Tests ChatActivity, a group's chat room, opened with the Intent that the group hub builds. Each
 * test compares what the chat lists against the room's messages on the server, fetched with
 * CloudScreens.ask. Backend.waitFor polls until the expected row count appears. The helpers
 * groupChat, messages, content and shows are package-visible statics, and ClassChatActivityTest
 * reuses them for the class room. Every test destroys its controller in finally, so the chat's
 * timer does not outlive the test.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/** Group chat: read, send, live update, emoji refused, older messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/** The chat room the student opens from the hub of his group. */
	static Intent groupChat() throws Exception {
		// The student account opens the hub of its group; the chat is reached the way the app
		// reaches it, not built by hand.
		GoGroupActivity hub = CloudScreens.groupHub("student", "学习一组");
		hub.findViewById(R.id.liner3).performClick();
		// The hub's shadow returns the Intent that the click on liner3 started, with its extras
		// such as "uuid".
		return shadowOf(hub).getNextStartedActivity();
	}

	/** The messages as the chat shows them. */
	static BaseAdapter messages(ChatActivity chat) {
		// The pull-to-refresh list wraps a plain ListView, and that inner view holds the adapter.
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The ListView wraps the app's adapter in a HeaderViewListAdapter, which ListView does
		// when headers or footers are present, so the app's own BaseAdapter is unwrapped.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String content(ChatActivity chat, int i) {
		// A null convertView makes the adapter inflate a fresh row for position i, so the text
		// read is exactly what that row would display.
		return ((TextView) messages(chat).getView(i, null, null).findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	/** Waits until the chat shows n messages. */
	static void shows(final ChatActivity chat, final int n) throws Exception {
		// The count must equal n exactly, not reach at least n, so a duplicated row keeps the
		// condition false.
		Backend.waitFor(n + " messages", new Backend.Condition() {
			@Override
			public boolean holds() {
				return messages(chat).getCount() == n;
			}
		});
	}

	/** The room's messages on the server. */
	static JSONArray server(String relation) throws Exception {
		// The query goes through CloudScreens.ask, which URL-encodes each value; the reply's
		// "chat" array is the room's message list in server order.
		return new JSONObject(CloudScreens.ask("chat", "relation_id=" + relation + "&id=0")).getJSONArray("chat");
	}

	@Test
	public void memberReadsTheGroupChatAndSendsAMessage() throws Exception {
		Intent intent = groupChat();
		assertEquals("grp-1", intent.getStringExtra("uuid"));
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		try {
			ChatActivity chat = controller.get();
			JSONArray before = server("grp-1");
			// The chat first shows at most 20 messages: with 25 on the server it shows 20, and
			// with 7 it shows 7.
			shows(chat, Math.min(20, before.length()));
			// The newest server message must be the chat's bottom row.
			assertEquals(before.getJSONObject(before.length() - 1).getString("content"), content(chat, messages(chat).getCount() - 1));
			// nanoTime makes the text unique, so it cannot match a message left by an earlier run.
			String text = "hello group " + System.nanoTime();
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
			chat.findViewById(R.id.iv_send).performClick();
			shows(chat, Math.min(20, before.length()) + 1);
			int last = messages(chat).getCount() - 1;
			assertEquals(text, content(chat, last));
			// View type 1 is the layout for the account's own message; the next test expects 0 for
			// another member's message.
			assertEquals(1, messages(chat).getItemViewType(last));
			// The sent message is stored right after the messages that existed before, at index
			// before.length().
			JSONObject sent = server("grp-1").getJSONObject(before.length());
			assertEquals(text, sent.getString("content"));
			assertEquals(101, sent.getInt("user_id"));
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void anotherMembersMessageArrivesWhileTheChatIsOpen() throws Exception {
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, groupChat()).setup();
		try {
			ChatActivity chat = controller.get();
			int shown = Math.min(20, server("grp-1").length());
			shows(chat, shown);
			String text = "from lihua " + System.nanoTime();
			// User 102 posts straight to the server, so the open chat only shows the message if it
			// fetches new messages by itself.
			CloudScreens.ask("chat!submit", "relation_id=grp-1&user_id=102&id=0&content=" + text);
			shows(chat, shown + 1);
			// The new message lands just below the rows shown before, at index shown.
			assertEquals(text, content(chat, shown));
			assertEquals(0, messages(chat).getItemViewType(shown));
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void emojiIsRefused() throws Exception {
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, groupChat()).setup();
		try {
			EditText input = (EditText) controller.get().findViewById(R.id.et_sendmessage);
			input.setText("ok");
			// A surrogate pair is appended, a character outside the Basic Multilingual Plane.
			input.append("\ud83d\ude00");
			assertEquals("不支持表情发送!", CloudScreens.toast());
			// The input is rolled back to the text it had before the append.
			assertEquals("ok", input.getText().toString());
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void pullingDownShowsOlderMessages() throws Exception {
		// 21 extra messages named older0 to older20 push the room past one page of 20, so the
		// newest, older20, is the first page's bottom row.
		for (int i = 0; i < 21; i++) {
			CloudScreens.ask("chat!submit", "relation_id=grp-1&user_id=102&id=0&content=older" + i);
		}
		int all = server("grp-1").length();
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, groupChat()).setup();
		try {
			ChatActivity chat = controller.get();
			shows(chat, 20);
			assertEquals("older20", content(chat, 19));
			// false selects PULL_FROM_START, a pull down, which asks for the page of older
			// messages.
			CloudScreens.pull((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list), false);
			// Older messages go above the others: with all = 23 the chat shows 23 rows and older20
			// stays last, at index 22.
			shows(chat, Math.min(40, all));
			assertEquals("older20", content(chat, Math.min(40, all) - 1));
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void aMessageThatCannotBeSentIsGivenBack() throws Exception {
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, groupChat()).setup();
		try {
			ChatActivity chat = controller.get();
			shows(chat, Math.min(20, server("grp-1").length()));
			// From here on the send request cannot reach the server.
			Backend.down();
			EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
			input.setText("see you at nine");
			chat.findViewById(R.id.iv_send).performClick();
			Backend.settle("the failed send");
			// After the failure the progress view pd is hidden again and the typed text is left in
			// the input for another try.
			assertEquals(View.GONE, chat.findViewById(R.id.pd).getVisibility());
			assertEquals("see you at nine", input.getText().toString());
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void aSentMessageShowsWhenAPollStartsBeforeItsAnswer() throws Exception {
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, groupChat()).setup();
		try {
			ChatActivity chat = controller.get();
			int shown = Math.min(20, server("grp-1").length());
			shows(chat, shown);
			// the poll is answered before the server stores the message
			Backend.start().route("/cs/device/chat!submit.do", new BackendServer.Handler() {
				@Override
				public BackendServer.Reply handle(BackendServer.Request r) {
					return BackendServer.Reply.json(BackendServer.obj("status", 1, "delete_chat", new ArrayList<Object>(), "chat",
							Arrays.asList(BackendServer.obj("id", 99, "user_id", 101, "realname", "张明", "content", r.get("content")))));
				}
			});
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText("sent during a poll");
			chat.findViewById(R.id.iv_send).performClick();
			// A poll from the chat's current highest id is started directly, right after the send,
			// before the reply to the send is handled.
			chat.download(chat.getMacChatId(), 0);
			// Exactly one new row is expected, so the message must not be listed twice, once from
			// the send and once from the poll.
			shows(chat, shown + 1);
			assertEquals("sent during a poll", content(chat, shown));
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void aChatOpenedAgainPollsOnceAndStopsPollingWhenClosed() throws Exception {
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, groupChat()).setup();
		// The poll task created during setup is read by reflection, before the screen goes away
		// and comes back.
		TimerTask first = ReflectionHelpers.getField(controller.get(), "task");
		controller.pause().stop().restart().start().resume();
		// cancel() returns false only when the task was already cancelled or will not run again,
		// so the restart must have stopped the first task rather than run a second poll alongside
		// it.
		assertFalse(first.cancel());
		controller.pause().stop().destroy();
		try {
			((Timer) ReflectionHelpers.getField(controller.get(), "timer")).schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 1);
			fail("the timer still runs");
		} catch (IllegalStateException e) {
			// cancelled
		}
	}
}
