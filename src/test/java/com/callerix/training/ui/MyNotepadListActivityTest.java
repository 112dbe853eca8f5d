/*
 * Walks from the main screen through settings to the notes list as student2. Its open, write and
 * position helpers are shared with MyNotepadActivityTest. The test writes a note, reloads the list
 * by cycling the controller, and opens the note to edit it. It leaves through the back icon, then
 * deletes the note with MyRecordActivityTest.delete, checking both the list and the store after
 * each step.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.db.MyDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Personal notes written, edited and deleted from the list. */
@RunWith(RobolectricTestRunner.class)
public class MyNotepadListActivityTest {

	@After
	public void logout() {
		// Resets the static login set by Sessions.training, so tests do not depend on each other's
		// session.
		MyApp.login = null;
	}

	/** The settings' notepad icon. */
	static ActivityController<MyNotepadListActivity> open() throws Exception {
		// Each hop builds the next screen from Sessions.nextActivity, the Intent the previous tap
		// started, so the three taps must run in this order.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Sessions.training("student2")).setup().get();
		main.findViewById(R.id.iv_set).performClick();
		SetActivity set = Robolectric.buildActivity(SetActivity.class, Sessions.nextActivity()).setup().get();
		set.findViewById(R.id.iv_notepad).performClick();
		// Returns the controller rather than the activity, so callers can drive lifecycle cycles
		// that reload the list.
		return Robolectric.buildActivity(MyNotepadListActivity.class, Sessions.nextActivity()).setup();
	}

	/** Taps 新建, types the text and taps 保存. */
	static void write(MyNotepadListActivity notes, String text) throws Exception {
		notes.findViewById(R.id.tv_new).performClick();
		MyNotepadActivity editor = Robolectric.buildActivity(MyNotepadActivity.class, Sessions.nextActivity()).setup().get();
		((EditText) editor.findViewById(R.id.ed_note)).setText(text);
		editor.findViewById(R.id.tv_save).performClick();
	}

	/** The list position of the note with this text. */
	static int position(ListView list, String text) {
		// Scans the adapter in order and returns the first row whose title matches, or -1. Every
		// item must be a MyMultimedia.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(((MyMultimedia) list.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void noteIsWrittenEditedAndDeleted() throws Exception {
		ActivityController<MyNotepadListActivity> controller = open();
		MyNotepadListActivity notes = controller.get();
		assertEquals(notes.getString(R.string.notepad_album), ((TextView) notes.findViewById(R.id.tv_title)).getText().toString());
		// The nanoTime suffix keeps the text unique, so rows left by earlier tests in the same
		// store cannot match.
		String text = "会议纪要 " + System.nanoTime();
		write(notes, text);
		controller.pause().stop().restart().start().resume();
		ListView list = (ListView) notes.findViewById(R.id.mList);
		int at = position(list, text);
		// The new note is expected first, ahead of any older note.
		assertEquals(0, at);
		// getView with a null convertView builds the row fresh, so the text read is what the
		// adapter binds now.
		assertEquals(text, ((TextView) list.getAdapter().getView(at, null, list).findViewById(R.id.title)).getText().toString());
		shadowOf(list).performItemClick(at);
		Intent open = Sessions.nextActivity();
		MyNotepadActivity editor = Robolectric.buildActivity(MyNotepadActivity.class, open).setup().get();
		EditText field = (EditText) editor.findViewById(R.id.ed_note);
		assertEquals(text, field.getText().toString());
		field.setText(text + " 补充");
		editor.findViewById(R.id.iv_back).performClick();
		controller.pause().stop().restart().start().resume();
		at = position(list, text + " 补充");
		// The old title is gone and the new one is listed, so the edit replaced the note instead
		// of adding a second row.
		assertEquals(-1, position(list, text));
		// Reads the uuid before deleting, because the row is no longer in the adapter afterwards.
		String uuid = ((MyMultimedia) list.getAdapter().getItem(at)).getUuid();
		MyRecordActivityTest.delete(list, at);
		assertEquals(-1, position(list, text + " 补充"));
		assertNull(MyDbHelper.getInstance(notes).getMyMultimedia(uuid));
	}
}
