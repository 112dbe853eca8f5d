/*
 * Checks the class's chat room. The student opens it from tile 2 of the class page, reads the
 * room's existing messages and posts one. The room is checked against the server's class_chat list
 * for cls-1, using the helpers of ChatActivityTest.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Class chat: the class's own room, read and written from the class page. */
@RunWith(RobolectricTestRunner.class)
public class ClassChatActivityTest {

	@Test
	public void studentReadsTheClassChatAndSendsAMessage() throws Exception {
		// Tile 2 of the student's first class page starts the class chat.
		Intent intent = CloudScreens.tile(CloudScreens.classPage("student", 0), 2);
		ActivityController<ClassChatActivity> controller = Robolectric.buildActivity(ClassChatActivity.class, intent).setup();
		try {
			ClassChatActivity chat = controller.get();
			assertEquals("班级交流", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
			// The room's messages are read before sending; the server's count sets how many rows
			// to expect.
			JSONArray before = new JSONObject(CloudScreens.ask("class_chat", "relation_id=cls-1&id=0")).getJSONArray("chat");
			ChatActivityTest.shows(chat, Math.min(20, before.length()));
			// The room's first stored message is shown as the top row.
			assertEquals("欢迎大家加入本班，有问题随时交流。", ChatActivityTest.content(chat, 0));
			String text = "hello class " + System.nanoTime();
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
			chat.findViewById(R.id.iv_send).performClick();
			ChatActivityTest.shows(chat, Math.min(20, before.length()) + 1);
			assertEquals(text, ChatActivityTest.content(chat, ChatActivityTest.messages(chat).getCount() - 1));
			JSONArray after = new JSONObject(CloudScreens.ask("class_chat", "relation_id=cls-1&id=0")).getJSONArray("chat");
			// The message sent is appended on the server, right after the ones read before.
			assertEquals(text, after.getJSONObject(before.length()).getString("content"));
		} finally {
			controller.destroy();
		}
	}
}
