/*
 * Checks what leaving the note editor writes to the MyDbHelper store. The editor is reached
 * through the notes list that MyNotepadListActivityTest.open builds. Each editor is built from the
 * Intent that Sessions.nextActivity returns, so a tap that starts the editor must come before
 * every build. The first test saves with the back key, reloads the list by cycling its controller,
 * rewinds the stored time, and then checks two things: a save with no change keeps that time, and
 * a save with emptied text removes the row. The second test checks that backing out of a blank new
 * note adds no type-4 row.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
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

/** How leaving the note editor saves: insert, update only on change, delete when emptied, nothing for an empty new note. */
@RunWith(RobolectricTestRunner.class)
public class MyNotepadActivityTest {

	@After
	public void logout() {
		// Clears the static login that the session helpers set, so the next test does not start
		// already signed in.
		MyApp.login = null;
	}

	/** Opens the listed note with this text in the editor. */
	private static MyNotepadActivity edit(MyNotepadListActivity notes, String text) throws Exception {
		ListView list = (ListView) notes.findViewById(R.id.mList);
		// The note must already be listed, because position gives -1 when no title matches.
		shadowOf(list).performItemClick(MyNotepadListActivityTest.position(list, text));
		return Robolectric.buildActivity(MyNotepadActivity.class, Sessions.nextActivity()).setup().get();
	}

	@Test
	public void backKeySavesAndEmptyingDeletesWhileUnchangedKeepsItsTime() throws Exception {
		ActivityController<MyNotepadListActivity> controller = MyNotepadListActivityTest.open();
		MyNotepadListActivity notes = controller.get();
		String text = "待办 " + System.nanoTime();
		notes.findViewById(R.id.tv_new).performClick();
		MyNotepadActivity editor = Robolectric.buildActivity(MyNotepadActivity.class, Sessions.nextActivity()).setup().get();
		((EditText) editor.findViewById(R.id.ed_note)).setText(text);
		// Calls onKeyDown directly with a back-key down event, so the key path saves without any
		// dispatch through the window.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(editor.isFinishing());
		// Cycling the list through pause, stop, restart, start and resume is how the test gets the
		// new note shown at position 0, which the next line reads.
		controller.pause().stop().restart().start().resume();
		MyMultimedia note = (MyMultimedia) ((ListView) notes.findViewById(R.id.mList)).getAdapter().getItem(0);
		assertEquals(text, note.getTitle());
		assertEquals(4, note.getType());
		// The creation time must be four digits, 年, two digits, 月, two digits, 日, a space, then
		// hh:mm:ss.
		assertTrue(note.getCreatetime().matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}:\\d{2}:\\d{2}"));
		// Rewrites the stored time to a fixed past value, so any re-save that refreshes the time
		// would show up as a different string.
		MyDbHelper.getInstance(notes).updateMyMultimedia(note.getUuid(), text, "2000年01月01日 08:00:00");
		editor = edit(notes, text);
		assertEquals("2000年01月01日 08:00:00", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());
		editor.findViewById(R.id.tv_save).performClick();
		// The stored time still equals the rewritten value, which means saving unchanged text
		// performed no update.
		assertEquals("2000年01月01日 08:00:00", MyDbHelper.getInstance(notes).getMyMultimedia(note.getUuid()).getCreatetime());
		editor = edit(notes, text);
		((EditText) editor.findViewById(R.id.ed_note)).setText("");
		editor.findViewById(R.id.tv_save).performClick();
		// getMyMultimedia returns null once the row is gone, so saving emptied text deletes the
		// note instead of storing an empty one.
		assertNull(MyDbHelper.getInstance(notes).getMyMultimedia(note.getUuid()));
	}

	@Test
	public void newNoteLeftEmptySavesNothing() throws Exception {
		MyNotepadListActivity notes = MyNotepadListActivityTest.open().get();
		// Counts the type-4 rows, the type the first test shows notes are stored with, so the
		// check after backing out compares like with like.
		int before = MyDbHelper.getInstance(notes).getMyMediaList(4).size();
		notes.findViewById(R.id.tv_new).performClick();
		MyNotepadActivity editor = Robolectric.buildActivity(MyNotepadActivity.class, Sessions.nextActivity()).setup().get();
		// Leaves through the back icon rather than the back key, with the text field never filled.
		editor.findViewById(R.id.iv_back).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(before, MyDbHelper.getInstance(notes).getMyMediaList(4).size());
	}
}
