/*
 * Tests the course part player for 沟通的艺术. Parts play in list order, pause and play keep the
 * position, and the position a part was left at is restored for that part. A course without parts
 * opens and closes. started walks from the home screen through the subject and course lists, then
 * builds the player from the intent the course row's click produced; open returns that player.
 * Videos are checked through Robolectric's VideoView shadow, and the play icon through the
 * resource id its drawable was created from.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** A course's parts played in sequence, each resuming where it was left. */
@RunWith(RobolectricTestRunner.class)
public class CourseListActivityTest {

	@After
	public void logout() {
		// The static login set by the session is cleared after each test.
		MyApp.login = null;
	}

	/** 管理能力 -> 沟通的艺术: its part list. */
	private static CourseListActivity open() throws Exception {
		return started().get();
	}

	private static ActivityController<CourseListActivity> started() throws Exception {
		LearnCourseActivity courses = LearnCourseActivityTest.open(SubjectActivityTest.open(Sessions.home("student", "123456")), 1);
		LearnCourseActivityTest.row((ListView) courses.findViewById(R.id.mList), "沟通的艺术").performClick();
		return Robolectric.buildActivity(CourseListActivity.class, Sessions.nextActivity()).setup();
	}

	private static void tap(CourseListActivity player, String part) {
		LearnCourseActivityTest.row((ListView) player.findViewById(R.id.mList), part).performClick();
	}

	private static String part(int id) throws Exception {
		// The expected video URL for a part id, built from the backend's base URL.
		return Backend.start().baseUrl() + "/ta/micro/part" + id + ".mp4";
	}

	private static int icon(CourseListActivity player) {
		return shadowOf(((ImageView) player.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void partsPlayOneAfterAnotherAndStopAfterTheLast() throws Exception {
		CourseListActivity player = open();
		assertEquals(2, ((ListView) player.findViewById(R.id.mList)).getAdapter().getCount());
		tap(player, "第一节 倾听");
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.mVideo));
		assertEquals(part(101), video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals("第一节 倾听", ((TextView) player.findViewById(R.id.tv_full_title)).getText().toString());
		// Completing part 101 starts part 102 and updates the title. Completing 102, the last
		// part, leaves its URI in place and switches the icon to play.
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(part(102), video.getVideoURIString());
		assertEquals("第二节 表达", ((TextView) player.findViewById(R.id.tv_full_title)).getText().toString());
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(part(102), video.getVideoURIString());
		assertEquals(R.drawable.btn_play_blue, icon(player));
	}

	@Test
	public void pauseAndPlayGoOnFromTheSamePlace() throws Exception {
		CourseListActivity player = open();
		tap(player, "第二节 表达");
		VideoView video = (VideoView) player.findViewById(R.id.mVideo);
		// Seeks to 42 s, pauses with the play button, then plays again. The position must still be
		// 42000 ms and the icon must be back to pause.
		video.seekTo(42000);
		player.findViewById(R.id.iv_play).performClick();
		assertEquals(R.drawable.btn_play_blue, icon(player));
		player.findViewById(R.id.iv_play).performClick();
		assertTrue(video.isPlaying());
		assertEquals(42000, video.getCurrentPosition());
		assertEquals(R.drawable.btn_pause_blue, icon(player));
	}

	/** Plays the first part to 01:15 of 10:00, as the progress shows. */
	private static CourseListActivity playedTo75s() throws Exception {
		final CourseListActivity player = open();
		tap(player, "第一节 倾听");
		VideoView video = (VideoView) player.findViewById(R.id.mVideo);
		// A duration of 600000 ms and a position of 75000 ms read as 10:00 and 01:15, so the wait
		// ends only once the progress text has updated.
		shadowOf(video).setDuration(600000);
		video.seekTo(75000);
		Backend.waitFor("the progress", new Backend.Condition() {
			@Override
			public boolean holds() {
				return "01:15/10:00".equals(((TextView) player.findViewById(R.id.tv_time)).getText().toString());
			}
		});
		return player;
	}

	@Test
	public void positionLeftAtIsWhereThePartStartsNextTime() throws Exception {
		CourseListActivity player = playedTo75s();
		// Leaves by back after the 75 s mark, so a new player is expected to start part one at
		// 75000 ms.
		player.findViewById(R.id.iv_back).performClick();
		CourseListActivity again = open();
		tap(again, "第一节 倾听");
		assertEquals(75000, ((VideoView) again.findViewById(R.id.mVideo)).getCurrentPosition());
	}

	@Test
	public void aPartLeftBeforeItsFirstTickKeepsItsOwnPosition() throws Exception {
		CourseListActivity player = playedTo75s();
		// Switches to part two and straight back before part two's first tick. Part two must not
		// take part one's 75 s and is expected to start at 0.
		tap(player, "第二节 表达");
		tap(player, "第一节 倾听");
		player.findViewById(R.id.iv_back).performClick();
		CourseListActivity again = open();
		tap(again, "第二节 表达");
		assertEquals(0, ((VideoView) again.findViewById(R.id.mVideo)).getCurrentPosition());
	}

	@Test
	public void progressTicksStopWhileAwayAndEndWithTheScreen() throws Exception {
		// The shared check from VideoViewActivityTest runs on this player's controller.
		VideoViewActivityTest.ticksStopWhileAwayAndEndWith(started());
	}

	@Test
	public void aCourseWithoutPartsOpensAndClosesQuietly() throws Exception {
		LearnCourseActivity courses = LearnCourseActivityTest.open(SubjectActivityTest.open(Sessions.home("student", "123456")), 1);
		ActivityController<CourseListActivity> controller = Robolectric.buildActivity(CourseListActivity.class,
				new Intent(courses, CourseListActivity.class).putExtra("category", "m_2")).setup();
		CourseListActivity player = controller.get();
		assertEquals(0, ((ListView) player.findViewById(R.id.mList)).getAdapter().getCount());
		player.findViewById(R.id.bg_play).performClick();
		player.findViewById(R.id.iv_back).performClick();
		assertTrue(player.isFinishing());
		controller.pause().stop().destroy();
	}
}
