/*
 * Robolectric tests for the Notes tab of a course page: the learner's note in et_advise is loaded,
 * saved through tv_save, and compared with what the backend stores via CoursePage.ask. Each test
 * reaches the tab through notes, which clicks id_notes_tv and waits in answered until et_advise
 * exists and the latest dialog has closed, then acts on the edit box.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.callerix.Backend;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.ui.CloudHome;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_dlyxx.ui.CoursePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The learner's note on a course, loaded and saved. */
@RunWith(RobolectricTestRunner.class)
public class NotesFragmentTest {

	/** The course page on its Notes tab, once the note request has answered. */
	private static EditText notes(Intent course) throws Exception {
		return notes(CoursePage.shown(Robolectric.buildActivity(CourseDetailActivity.class, course).setup().get()));
	}

	private static EditText notes(final CourseDetailActivity page) throws Exception {
		page.findViewById(R.id.id_notes_tv).performClick();
		answered(page);
		return (EditText) page.findViewById(R.id.et_advise);
	}

	/** Waits until the Notes tab is shown and its loading dialog closed. */
	private static void answered(final CourseDetailActivity page) throws Exception {
		Backend.waitFor("the note", new Backend.Condition() {
			@Override
			public boolean holds() {
				// The view shows the tab is displayed and the closed dialog that the note request
				// has answered; both must hold.
				return page.findViewById(R.id.et_advise) != null && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void theNoteIsSavedAndShownNextTime() throws Exception {
		Intent course = CoursePage.intent("student2", "公文写作规范");
		EditText note = notes(course);
		// nanoTime makes the note unique, so an earlier saved note cannot pass the check.
		String text = "公文要素要齐全 " + System.nanoTime();
		note.setText(text);
		note.getRootView().findViewById(R.id.tv_save).performClick();
		CoursePage.waitToast(note.getContext().getString(R.string.note_save_ok));
		assertEquals(text, CoursePage.ask("course_note", "user_id=102&course_id=1002"));
		// A fresh page from the same intent must load the saved text back.
		assertEquals(text, notes(course).getText().toString());
	}

	@Test
	public void aNoteThatFailedToLoadIsNotOverwritten() throws Exception {
		Intent course = CoursePage.intent("student2", "公文写作规范");
		// Stores a note on the backend first, so a failed load has something it could overwrite.
		CloudHome.post("/cs/device/course_note!save.do", "user_id", "102", "course_id", "1002", "note", "已存的笔记");
		CourseDetailActivity page = CoursePage.shown(Robolectric.buildActivity(CourseDetailActivity.class, course).setup().get());
		// The tab is opened with the backend down so the note fails to load; finally restarts it
		// before the save.
		Backend.down();
		try {
			notes(page);
		} finally {
			Backend.start();
		}
		// Saving with the backend up must refuse with network_not_available and leave the stored
		// note unchanged.
		page.findViewById(R.id.tv_save).performClick();
		answered(page);
		assertEquals(page.getString(R.string.network_not_available), CoursePage.toast());
		assertEquals("已存的笔记", CoursePage.ask("course_note", "user_id=102&course_id=1002"));
	}

	@Test
	public void aLearnerWhoHasNotJoinedCannotSave() throws Exception {
		EditText note = notes(CoursePage.intent("staff", "领导力与团队管理"));
		// Staff has not joined course 1001: the note starts empty and saving only shows the join
		// toast, storing nothing.
		assertEquals("", note.getText().toString());
		note.setText("未参加也想记");
		note.getRootView().findViewById(R.id.tv_save).performClick();
		assertEquals(note.getContext().getString(R.string.tv_jion_course), CoursePage.toast());
		assertEquals("", CoursePage.ask("course_note", "user_id=301&course_id=1001"));
	}
}
