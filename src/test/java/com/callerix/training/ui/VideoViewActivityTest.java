package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.android.controller.ActivityController;

/** T34: the video player for a micro-course keeps its position (my own videos: MultimediaActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

	@After
	public void logout() {
		MyApp.login = null;
	}

	@Test
	public void courseResumesWhereItWasLeft() throws Exception {
		LearnCourseActivity courses = LearnCourseActivityTest.open(SubjectActivityTest.open(Sessions.home("student", "123456")), 1);
		MyDbHelper.getInstance(courses).updateDownloadStatus("m_2", 0);
		LearnCourseActivityTest.row((ListView) courses.findViewById(R.id.mList), "时间管理").performClick();
		Intent intent = Sessions.nextActivity();
		ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
		final VideoViewActivity player = controller.get();
		assertEquals("时间管理", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
		VideoView video = (VideoView) player.findViewById(R.id.mVideo);
		shadowOf(video).setDuration(480000);
		video.seekTo(90000);
		Backend.waitFor("the progress", new Backend.Condition() {
			@Override
			public boolean holds() {
				return "01:30/08:00".equals(((TextView) player.findViewById(R.id.tv_current_time)).getText().toString());
			}
		});
		controller.pause().stop().destroy();
		VideoViewActivity again = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
		assertEquals(90000, ((VideoView) again.findViewById(R.id.mVideo)).getCurrentPosition());
	}
}
