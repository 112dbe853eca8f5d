/*
 * Plays an audio course unit in StudyCourseActivity and checks that slides, outline, thumbnails
 * and playback position stay in step, and that study time and location are written to the local
 * SCORM table. Every test starts from the course page's Directory tab through unit() and keeps the
 * ActivityController, so a test can later pause, stop and destroy the activity. Slide turns follow
 * the playback position asynchronously, so waitSlide polls the page label and then brings the
 * ViewPager to rest by hand. Outline, thumbnails and menu each open a PopupWindow, read back
 * through the application shadow.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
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
import com.callerix.training.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ExecutorService;

/** Audio courseware with its slides, outline, thumbnails, other PDFs and study time. */
@RunWith(RobolectricTestRunner.class)
public class StudyCourseActivityTest {

	/**
	 * Set by open, so the lifecycle can be driven after the screen is shown.
	 */
	private ActivityController<StudyCourseActivity> study;

	/** The Intent a tap on the first unit of the audio course, on its Directory tab, starts. */
	private static Intent unit() throws Exception {
		CourseDetailActivity page = CoursePage.shown(CoursePage.open("student", "沟通技巧音频课").get());
		CoursePage.row(page, 1).findViewById(R.id.ll_View).performClick();
		return Sessions.nextActivity();
	}

	/** The first unit of the audio course, opened from its Directory tab. */
	private StudyCourseActivity open() throws Exception {
		return open(unit());
	}

	private StudyCourseActivity open(Intent unit) throws Exception {
		study = Robolectric.buildActivity(StudyCourseActivity.class, unit).setup();
		// Robolectric's VideoView never prepares media itself, so the prepared listener is fired
		// by hand with a null player, and this is what starts playback.
		shadowOf((VideoView) study.get().findViewById(R.id.mvideo)).getOnPreparedListener().onPrepared(null);
		return study.get();
	}

	private static String text(StudyCourseActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static PopupWindow popup() {
		// Returns the most recently shown popup, so after a dismiss the next button's popup is the
		// one read.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void audioWithSlidesOutlineThumbnailsAndOtherPdfs() throws Exception {
		StudyCourseActivity a = open();
		VideoView audio = (VideoView) a.findViewById(R.id.mvideo);
		assertEquals("第1节 沟通技巧音频课（1-1）", text(a, R.id.tv_courseName));
		assertTrue(shadowOf(audio).getVideoURIString().endsWith("/cs/course/C1003/u11/1.mp3"));
		assertTrue(audio.isPlaying());
		// Current slide over the total, here 1 of 4 pages.
		assertEquals("1/4", text(a, R.id.tv_pdf));

		a.findViewById(R.id.iv_list).performClick();
		assertTrue(popup().isShowing());
		ExpandableListView outline = (ExpandableListView) popup().getContentView().findViewById(R.id.elv_list);
		assertEquals(2, outline.getExpandableListAdapter().getGroupCount());
		// Taps outline group 1 through its flat position; the asserts show it moves the audio to
		// 20000 ms.
		outline.performItemClick(null, outline.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
		assertEquals(20000, audio.getCurrentPosition());
		popup().dismiss();

		a.findViewById(R.id.iv_thumb).performClick();
		ListView thumbs = (ListView) popup().getContentView().findViewById(R.id.lv_thumb);
		assertEquals(4, thumbs.getAdapter().getCount());
		// Thumbnail index 3 is page 4, and it also seeks the audio to 30 s.
		shadowOf(thumbs).performItemClick(3);
		assertEquals("4/4", text(a, R.id.tv_pdf));
		assertEquals(30000, audio.getCurrentPosition());
		popup().dismiss();

		a.findViewById(R.id.iv_menu).performClick();
		ListView menu = (ListView) popup().getContentView().findViewById(R.id.mListMenu);
		assertEquals(2, menu.getAdapter().getCount());
		// Menu entry 1 shows the other PDFs and pauses the audio; entry 0 below brings back the
		// main view and resumes it.
		shadowOf(menu).performItemClick(1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_other_pdf).getVisibility());
		assertFalse(audio.isPlaying());
		assertTrue(((ListView) a.findViewById(R.id.lv_other_pdf)).getAdapter().getCount() > 0);
		shadowOf(menu).performItemClick(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_main).getVisibility());
		assertTrue(audio.isPlaying());
	}

	private static void waitSlide(final StudyCourseActivity a, final String slide) throws Exception {
		Backend.waitFor("the slide " + slide, new Backend.Condition() {
			@Override
			public boolean holds() {
				return text(a, R.id.tv_pdf).equals(slide);
			}
		});
		// Nothing draws here and the clock runs only when told, so the pager's smooth turn is
		// finished by hand; the page sync waits for the pager to be idle.
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_pdf);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The test reads the activity's pager state directly; it must be idle, or the next seek's
		// page sync would be held back.
		assertEquals(ViewPager.SCROLL_STATE_IDLE, a.mPagerState);
	}

	@Test
	public void slidesTurnWithTheAudio() throws Exception {
		StudyCourseActivity a = open();
		VideoView audio = (VideoView) a.findViewById(R.id.mvideo);
		audio.seekTo(15000);
		// Worked trace: 15 s gives slide 2, 35 s gives slide 4, and later 25 s gives slide 3.
		waitSlide(a, "2/4");
		audio.seekTo(35000);
		waitSlide(a, "4/4");

		a.findViewById(R.id.iv_list).performClick();
		ExpandableListView outline = (ExpandableListView) popup().getContentView().findViewById(R.id.elv_list);
		outline.performItemClick(null, outline.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
		popup().dismiss();
		audio.seekTo(25000);
		waitSlide(a, "3/4");
		a.findViewById(R.id.ffwd).performClick();
		// From 25 s this ffwd click leaves the position at 10 s, and the slide follows back to
		// 1/4.
		assertEquals(10000, audio.getCurrentPosition());
		waitSlide(a, "1/4");
	}

	@Test
	public void theAudioPlaysOnWithoutItsSlides() throws Exception {
		Intent unit = unit();
		// The slides are deleted after the Intent is built but before the activity opens, so the
		// unit starts with no PDF.
		assertTrue(new File(MyApp.getCoursePathDir("C1003", "u11") + "/slides.pdf").delete());
		StudyCourseActivity a = open(unit);
		final MyDbHelper db = MyDbHelper.getInstance(a);
		Backend.waitFor("two seconds of study", new Backend.Condition() {
			@Override
			public boolean holds() {
				// Study time for this SCO is counted in whole seconds in the local table.
				return db.getScormD("1003_sco11").getSession_time() >= 2;
			}
		});
		assertTrue(((VideoView) a.findViewById(R.id.mvideo)).isPlaying());
		// Ends the lifecycle, which shuts the activity's executor as studyTimeAndPlaceAreKept
		// checks.
		study.pause().stop().destroy();
	}

	@Test
	public void studyTimeAndPlaceAreKept() throws Exception {
		StudyCourseActivity a = open();
		final MyDbHelper db = MyDbHelper.getInstance(a);
		// Opening the unit once records exactly one learning time.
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
		// Pausing writes the place: the seek to 15000 ms is stored as lesson location 15.
		assertEquals(15, sco.getLesson_location());
		study.stop().destroy();
		// After destroy the activity's private executor must be shut down; it is read by
		// reflection.
		assertTrue(((ExecutorService) ReflectionHelpers.getField(a, "executor")).isShutdown());
	}
}
