/*
 * Plays a micro-course in the video player and checks that its position is stored and restored
 * across screen instances. course() walks from the subject list to the course list, marks the
 * video as not downloaded so it streams from the server, and returns the intent the row tap
 * starts; each test opens the player with that same intent twice. A shared helper also checks that
 * the progress task is cancelled on pause and the timer ended on destroy.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.Backend;
import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.db.MyDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

/** The video player for a micro-course keeps its position (my own videos: MultimediaActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

	@After
	public void logout() {
		// MyApp.login is a static that outlives the test, so clearing it keeps one test's login
		// from leaking into the next.
		MyApp.login = null;
	}

	/** 管理能力 -> 时间管理, played from the server. */
	private static Intent course() throws Exception {
		LearnCourseActivity courses = LearnCourseActivityTest.open(SubjectActivityTest.open(Sessions.home("student", "123456")), 1);
		// Download status 0 makes the player take the server copy of the video.
		MyDbHelper.getInstance(courses).updateDownloadStatus("m_2", 0);
		LearnCourseActivityTest.row((ListView) courses.findViewById(R.id.mList), "时间管理").performClick();
		return Sessions.nextActivity();
	}

	@Test
	public void courseResumesWhereItWasLeft() throws Exception {
		Intent intent = course();
		ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
		final VideoViewActivity player = controller.get();
		assertEquals("时间管理", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
		VideoView video = (VideoView) player.findViewById(R.id.mVideo);
		// A duration of 480000 ms and a seek to 90000 ms show as 01:30/08:00 once a progress tick
		// runs, which is also when the position gets saved.
		shadowOf(video).setDuration(480000);
		video.seekTo(90000);
		Backend.waitFor("the progress", new Backend.Condition() {
			@Override
			public boolean holds() {
				return "01:30/08:00".equals(((TextView) player.findViewById(R.id.tv_current_time)).getText().toString());
			}
		});
		// The position has to survive the whole teardown, and a fresh instance opened with the
		// same intent starts at it.
		controller.pause().stop().destroy();
		VideoViewActivity again = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
		assertEquals(90000, ((VideoView) again.findViewById(R.id.mVideo)).getCurrentPosition());
	}

	@Test
	public void leavingBeforeTheFirstTickKeepsTheSavedPosition() throws Exception {
		Intent intent = course();
		// The stored values are in seconds: 90 of 480 comes back below as a position of 90000 ms.
		MyDbHelper.getInstance(RuntimeEnvironment.getApplication()).saveCurrent("m_2", 90, 480);
		ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).create().start().postCreate(null);
		// still loading: not playing yet, so no tick
		((VideoView) controller.get().findViewById(R.id.mVideo)).pause();
		// The screen goes through resume and teardown without a tick, so the saved 90 s must not
		// be overwritten by the unplayed position.
		controller.resume().visible().pause().stop().destroy();
		VideoViewActivity again = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
		assertEquals(90000, ((VideoView) again.findViewById(R.id.mVideo)).getCurrentPosition());
	}

	@Test
	public void progressTicksStopWhileAwayAndEndWithTheScreen() throws Exception {
		ticksStopWhileAwayAndEndWith(Robolectric.buildActivity(VideoViewActivity.class, course()).setup());
	}

	/** A pause cancels the player's progress task, and destroying the screen ends its timer. */
	static void ticksStopWhileAwayAndEndWith(ActivityController<? extends Activity> controller) {
		TimerTask ticks = ReflectionHelpers.getField(controller.get(), "videoProgressTask");
		controller.pause();
		// TimerTask.cancel returns false when the task was already cancelled, so this proves the
		// pause stopped it.
		assertFalse(ticks.cancel());
		controller.resume().pause().stop().destroy();
		try {
			((Timer) ReflectionHelpers.getField(controller.get(), "timer")).schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the progress timer outlives the screen");
		} catch (IllegalStateException cancelled) {
		}
	}
}
