package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** C11: audio courseware with its slides, outline, thumbnails, other PDFs and study time. */
@RunWith(RobolectricTestRunner.class)
public class StudyCourseActivityTest {

	private ActivityController<StudyCourseActivity> study;

	/** The first unit of the audio course, opened from its Directory tab. */
	private StudyCourseActivity open() throws Exception {
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student", "沟通技巧音频课").get());
		CoursePage.row(page, 1).findViewById(R.id.ll_View).performClick();
		study = Robolectric.buildActivity(StudyCourseActivity.class, Sessions.nextActivity()).setup();
		shadowOf((VideoView) study.get().findViewById(R.id.mvideo)).getOnPreparedListener().onPrepared(null);
		return study.get();
	}

	private static String text(StudyCourseActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void audioWithSlidesOutlineThumbnailsAndOtherPdfs() throws Exception {
		StudyCourseActivity a = open();
		VideoView audio = (VideoView) a.findViewById(R.id.mvideo);
		assertEquals("第1节 沟通技巧音频课（1-1）", text(a, R.id.tv_courseName));
		assertTrue(shadowOf(audio).getVideoURIString().endsWith("/cs/course/C1003/u11/1.mp3"));
		assertTrue(audio.isPlaying());
		assertEquals("1/4", text(a, R.id.tv_pdf));

		a.findViewById(R.id.iv_list).performClick();
		assertTrue(popup().isShowing());
		ExpandableListView outline = (ExpandableListView) popup().getContentView().findViewById(R.id.elv_list);
		assertEquals(2, outline.getExpandableListAdapter().getGroupCount());
		outline.performItemClick(null, outline.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
		assertEquals(20000, audio.getCurrentPosition());
		popup().dismiss();

		a.findViewById(R.id.iv_thumb).performClick();
		ListView thumbs = (ListView) popup().getContentView().findViewById(R.id.lv_thumb);
		assertEquals(4, thumbs.getAdapter().getCount());
		shadowOf(thumbs).performItemClick(3);
		assertEquals("4/4", text(a, R.id.tv_pdf));
		assertEquals(30000, audio.getCurrentPosition());
		popup().dismiss();

		a.findViewById(R.id.iv_menu).performClick();
		ListView menu = (ListView) popup().getContentView().findViewById(R.id.mListMenu);
		assertEquals(2, menu.getAdapter().getCount());
		shadowOf(menu).performItemClick(1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_other_pdf).getVisibility());
		assertFalse(audio.isPlaying());
		assertTrue(((ListView) a.findViewById(R.id.lv_other_pdf)).getAdapter().getCount() > 0);
		shadowOf(menu).performItemClick(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_main).getVisibility());
		assertTrue(audio.isPlaying());
	}

	@Test
	public void slidesTurnWithTheAudio() throws Exception {
		final StudyCourseActivity a = open();
		((VideoView) a.findViewById(R.id.mvideo)).seekTo(15000);
		Backend.waitFor("the second slide", new Backend.Condition() {
			@Override
			public boolean holds() {
				return text(a, R.id.tv_pdf).equals("2/4");
			}
		});
	}

	@Test
	public void studyTimeAndPlaceAreKept() throws Exception {
		StudyCourseActivity a = open();
		final MyDbHelper db = MyDbHelper.getInstance(a);
		assertEquals(1, db.getScormD("1003_sco11").getLearn_times());
		Backend.waitFor("two seconds of study", new Backend.Condition() {
			@Override
			public boolean holds() {
				return db.getScormD("1003_sco11").getSession_time() >= 2;
			}
		});
		((VideoView) a.findViewById(R.id.mvideo)).seekTo(15000);
		study.pause();
		Scorm sco = db.getScormD("1003_sco11");
		assertEquals(15, sco.getLesson_location());
		study.stop().destroy();
	}
}
