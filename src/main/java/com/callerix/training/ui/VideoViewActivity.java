/*
 * Plays a video from the "url" intent extra in a VideoView, with a custom control bar, a seek bar
 * and a "current/total" time label. A Timer task started in onResume posts message 987 to the
 * main-thread handler once a second while the video plays. The handler reads the position and
 * duration into current_time and duration, in seconds, and refreshes the bar and the label. When
 * the "resource" extra is true, the start position comes from dbHelper, and onDestroy writes the
 * last ticked position back for that id. Touches and taps show the control bar, and a delayed 789
 * message hides it five seconds later.
 */
package com.callerix.training.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Resource;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放视频的activity
 */
public class VideoViewActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener{
	@ViewInject(R.id.mVideo)
	VideoView mVideoView;// 视频文件播放控件
	 
    @ViewInject(R.id.iv_back)
    ImageView iv_back;

	@ViewInject(R.id.iv_play)
	ImageView iv_play;
	@ViewInject(R.id.sb_video_progress)
	SeekBar sbar;
	@ViewInject(R.id.tv_current_time)
	TextView tv_current_time;
	@ViewInject(R.id.ll_video)
	FrameLayout ll_video;
	@ViewInject(R.id.rlController)
	RelativeLayout mediaControler;
	@ViewInject(R.id.rl_full_title)
	RelativeLayout rl_full_title;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	private boolean type;
	// 待跳转的播放位置（秒），-1表示无
	private int seekbar_video = -1;
	private String id;
	private String url;
	private int resourceCurrentTime;
	private int duration = 0;// 视频时长
	private int current_time = 0;// 当前播放时间
	private Timer timer;
	// 播放进度条更新任务
	private TimerTask videoProgressTask;

	/**
	 * Built on the main thread, so messages sent from Timer threads are handled on the UI thread,
	 * where the views may be touched.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 更新视频播放进度 1秒更新一次
			case 987:
				// VideoView reports milliseconds; dividing by 1000 keeps all progress values in
				// whole seconds, matching the seek bar's range.
				duration = mVideoView.getDuration() / 1000;
				current_time = mVideoView.getCurrentPosition() / 1000;
				int max = sbar.getMax();
				sbar.setProgress(current_time);
				// Resetting the max only when it differs keeps the bar's range equal to the
				// duration in seconds without redundant updates.
				if (max != duration) {
					sbar.setMax(duration);
				}
				// Minutes wrap at 60 and hours are not shown: a 3725 s duration gives m = 62 % 60
				// = 2 and s = 5, printed as "02:05".
				int m = (duration / 60) % 60;
				int s = duration % 60;
				int cm = (current_time / 60) % 60;
				int cs = current_time % 60;

				tv_current_time.setText(String.format("%02d:%02d", cm, cs)
						+ "/" + String.format("%02d:%02d", m, s));

				break;

			case MSG_HIDE_CONTROLER:
				if (mediaControler != null) {
					mediaControler.setVisibility(View.GONE);
					rl_full_title.setVisibility(View.GONE);
				}
				break;
			// One-shot request to hide the controls: a new Timer posts MSG_HIDE_CONTROLER after 5
			// s. It is sent once, from initVideoView.
			case 500:
				Timer singleController = new Timer();
				singleController.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(MSG_HIDE_CONTROLER);
					}
				}, 5 * 1000);
				break;
			}
		}
	};

	/**
	 * 每1秒更新进度条
	 */
	private void updateProgress() {
		videoProgressTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread and only posts a message; ticks are skipped while the
				// video is paused or stopped, so the label and bar freeze.
				if (mVideoView != null && mVideoView.isPlaying()) {
					handler.sendEmptyMessage(987);
				}
			}
		};
		// A zero delay makes the first tick immediate; onPause cancels this task, and each
		// onResume schedules a fresh one on the same timer.
		timer.scheduleAtFixedRate(videoProgressTask, 0, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_learning_video);
		ViewUtils.inject(this);
		// Defaults to true, so a missing extra takes the saved-resource path, which reads an "id"
		// extra and looks the resource up in dbHelper.
		type = getIntent().getBooleanExtra("resource", true);
		url = getIntent().getStringExtra("url");
		if (type) {
			id = getIntent().getStringExtra("id");
			Resource resource = dbHelper.getResource(id);
			tv_title.setText(resource.getTitle());
			resourceCurrentTime = dbHelper.getResourceTime(id);
		} else {
			String title = getIntent().getStringExtra("title");
			tv_title.setText(title);
		}

		initVideoView();
	}

	private void initVideoView() {
		// Created here, before onResume runs, so updateProgress has a timer to schedule on; it is
		// cancelled only in onDestroy.
		timer = new Timer();
		Uri mUri = Uri.parse(url);
		mVideoView.setVideoURI(mUri);
		mVideoView.requestFocus();
		// 初始化播放位置
		if (type) {
			// The stored resume point is in seconds, while seekTo takes milliseconds.
			mVideoView.seekTo(resourceCurrentTime * 1000);
		}
		mVideoView.start();
		handler.sendEmptyMessage(500);
		iv_play.setImageResource(R.drawable.btn_pause_blue);
		sbar.setOnSeekBarChangeListener(this);
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showMediaControler();
				// Returning false leaves the touch unconsumed, so it still reaches the VideoView's
				// own handling.
				return false;
			}
		});
		// 监听准备播放事件
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				iv_play.setImageResource(R.drawable.btn_pause_blue);
			}
		});
		// 监听播放完成事件
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				iv_play.setImageResource(R.drawable.btn_play_blue);

			}
		});

	}

	// 显示控制栏
	private void showMediaControler() {
		mediaControler.setVisibility(View.VISIBLE);
		rl_full_title.setVisibility(View.VISIBLE);
		// Dropping any pending hide restarts the 5 s countdown from this touch, so the bar stays
		// up while the user keeps interacting.
		if (handler.hasMessages(MSG_HIDE_CONTROLER)) {
			handler.removeMessages(MSG_HIDE_CONTROLER);
		}
		handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLER, 5 * 1000);
	}

	private static final int MSG_HIDE_CONTROLER = 789;

	public void setVideoStatus() {
		if (mVideoView.isPlaying()) {
			iv_play.setImageResource(R.drawable.btn_pause_blue);
		} else {
			iv_play.setImageResource(R.drawable.btn_play_blue);
		}
	}

	@OnClick({ R.id.iv_back, R.id.iv_play, R.id.ll_video })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_video:
			showMediaControler();
			break;
		case R.id.iv_back:
			finish();
			break;

		case R.id.iv_play:
			// Toggles playback; a pending seekbar_video position is applied and cleared before
			// playback resumes.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			} else {
				if (seekbar_video != -1) {
					mVideoView.seekTo(seekbar_video * 1000);
					seekbar_video = -1;
				}
				mVideoView.start();
			}
			// Sets the icon from the new state: the pause icon while playing, the play icon
			// otherwise.
			setVideoStatus();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		updateProgress();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the task is cancelled; the Timer thread stays alive for the next onResume.
		videoProgressTask.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		if (type && duration != 0) {
			// Updates the existing row if one exists for this id, otherwise inserts one. The
			// values are from the last progress tick; before the first one nothing is saved.
			if (dbHelper.isResourceTime(id)) {
				dbHelper.updateCurrent(id, current_time, duration);
			} else {
				dbHelper.saveCurrent(id, current_time, duration);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek; the handler's own setProgress calls arrive with fromUser false and
		// must not seek. Dragging to 90, for example, seeks to 90000 ms.
		if (fromUser) {
			mVideoView.seekTo(progress * 1000);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
