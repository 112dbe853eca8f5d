/*
 * Plays the course videos of one category from an on-screen list in an embedded video view, with a
 * seek bar, time labels and a fullscreen toggle. onCreate loads the list from dbHelper by the
 * intent's "category" and wires the player; PlayVideo or the cover button starts an item at the
 * second stored for it. A Timer created in initVideoView gets a task from onResume that posts
 * message 987 each second while playing, and the Handler copies position and length into duration
 * and current_time on the main thread. PlayVideo, the back button and onDestroy save those two
 * fields as the current item's progress.
 */
package com.callerix.training.ui;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.DownloadCourseAdapter;
import com.callerix.training.bean.Resource;
import com.callerix.training.view.MyVideoView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class CourseListActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

	@ViewInject(R.id.mList)
	ListView mListView;

	@ViewInject(R.id.iv_zoom)
	ImageView iv_zoom;

	@ViewInject(R.id.iv_play)
	ImageView iv_play;

	@ViewInject(R.id.tv_title)
	TextView tv_bar;
	
	@ViewInject(R.id.iv_back)
	ImageView iv_back;

	@ViewInject(R.id.iv_full_back)
	ImageView iv_full_back;
	
	@ViewInject(R.id.tv_current_time)
	TextView tv_current_time;
	
	@ViewInject(R.id.tv_time)
	TextView tv_time;

	@ViewInject(R.id.tv_full_speech)
	TextView tv_full_speech;

	@ViewInject(R.id.tv_full_title)
	TextView tv_full_title;

	@ViewInject(R.id.rl_full_title)
	RelativeLayout rl_full_title;

	@ViewInject(R.id.rl_title)
	RelativeLayout rl_title;

	@ViewInject(R.id.mVideo)
	MyVideoView mVideoView;

	@ViewInject(R.id.sb_video_progress)
	SeekBar sbar;

	@ViewInject(R.id.ll_video)
	FrameLayout ll_video;
	
	@ViewInject(R.id.rlController)
	RelativeLayout mediaControler;
	
	@ViewInject(R.id.bg_play)
	ImageView bg_play;
	
	@ViewInject(R.id.bg_video)
	ImageView bg_video;

	private Timer timer;
	private int duration = 0;
	private int current_time = 0;
	private TimerTask videoProgressTask;

	// Created with no Looper while the activity is being built, so it handles messages on the main
	// thread; the TimerTask threads touch views only by sending it messages.
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 789:
				// hide the controller and the fullscreen title
				if (mediaControler != null) {
					mediaControler.setVisibility(View.GONE);
					rl_full_title.setVisibility(View.GONE);
				}
				break;
			case 500:
				// schedule hiding the controller after five seconds
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){

					@Override
					public void run() {
						handler.sendEmptyMessage(789);
					}
					
				}, 5000);
				break;
			case 987:
				// refresh seek bar and time labels
				duration = mVideoView.getDuration() / 1000;
				current_time = mVideoView.getCurrentPosition() / 1000;
								
				int seekMax = sbar.getMax();
				sbar.setProgress(current_time);

				// The maximum is only reset when the length changes, such as after PlayVideo
				// starts a new item.
				if (seekMax != duration) {
					sbar.setMax(duration);
				}
				// Worked case: duration 3725 s gives m = 62 % 60 = 2 and s = 5, so "02:05"; whole
				// hours are dropped by the % 60.
				int m = duration / 60 % 60;
				int s = duration % 60;
				
				int current_m = current_time / 60 % 60;
				int current_s = current_time % 60;
				// Both labels get the same "current/total" text; iv_zoom shows tv_current_time in
				// fullscreen and tv_time otherwise.
				tv_current_time.setText(String.format("%02d:%02d", current_m, current_s) + "/" + String.format("%02d:%02d", m, s));
				tv_time.setText(String.format("%02d:%02d", current_m, current_s) + "/" + String.format("%02d:%02d", m, s));
				break;
			}
		}
	};

	// A second to seek to on the next play tap; -1 means none, and the iv_play case resets it to
	// -1 after using it.
	private int seekbar_video = -1;

	// Position in list of the item whose progress gets saved; it is 0 until PlayVideo moves it.
	private int current_index = 0;

	// Read by showMediaControler to decide whether the fullscreen title bar comes back with the
	// controller.
	private boolean fullscreen = false;

	private List<Resource> list;

	// Stored offset in seconds for the item being started, multiplied by 1000 for seekTo.
	private int resourceCurrentTime;

	@Override
	protected void onResume() {
		super.onResume();
		// A new progress task is scheduled on each resume, while onPause cancels the previous one,
		// so across resume and pause pairs one task ticks at a time.
		updateProgress();
	}

	private void updateProgress() {
		// Runs on the Timer's thread and only posts 987 while the video plays, so the seek bar and
		// labels stand still when paused.
		videoProgressTask = new TimerTask() {
			public void run() {
				if (mVideoView != null && mVideoView.isPlaying()) {
					handler.sendEmptyMessage(987);
				}
			}
		};
		// No initial delay, then every 1000 ms; timer exists here because onCreate calls
		// initVideoView before the first onResume.
		timer.scheduleAtFixedRate(videoProgressTask, 0, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_list_course);
		ViewUtils.inject(this);
		
		int width = MyApp.getWidth();
		// A 16:9 box at full width, using integer division: width 1080 gives 1080 * 9 / 16 = 607.
		ll_video.setLayoutParams(new LinearLayout.LayoutParams(width, width * 9 / 16));
		tv_bar.setText("详细");
		String category = getIntent().getStringExtra("category");
		// The adapter and PlayVideo share this list, so a position passed to PlayVideo is a
		// position in it.
		list = dbHelper.getCourse(category);
		DownloadCourseAdapter adapter = new DownloadCourseAdapter(this, list, true, true, true);
		mListView.setAdapter(adapter);
		initVideoView();
	}
	
	
	// Saves progress for the item being left, then plays the item at position. duration is 0
	// until the item's first progress tick, so nothing is saved before its playback has run.
	public void PlayVideo(int position) {
		// Reads the outgoing item before anything changes, so its progress is saved under the old
		// index before current_index moves.
		Resource currentResource = list.get(current_index);
		if (duration != 0) {
			if (dbHelper.isResourceTime(currentResource.getId())) {
				dbHelper.updateCurrent(currentResource.getId(), current_time, duration);
			} else {
				dbHelper.saveCurrent(currentResource.getId(), current_time, duration);
			}
		}
		duration = 0;
		current_index = position;
		Resource mResource = list.get(position);
		resourceCurrentTime = dbHelper.getResourceTime(mResource.getId());
		bg_play.setVisibility(View.GONE);
		bg_video.setVisibility(View.GONE);
		int down = dbHelper.getDownloadStatus(list.get(position).getId());
		String url = list.get(position).getUrl();
		// With download status 3 the path is built from the resource directory and the item's file
		// name instead of its remote URL.
		if (down == 3) {
			url = MyApp.ta_getResourceDir() + "/" + list.get(position).getFile_name();
		}
		tv_full_title.setText(list.get(position).getTitle());
		mVideoView.setVideoURI(Uri.parse(url));
		// A stored 0 starts from the beginning; any other value resumes at that second.
		mVideoView.seekTo(resourceCurrentTime*1000);
		mVideoView.start();
		// Message 500 sets up a hide of the controller five seconds from now.
		handler.sendEmptyMessage(500);
		iv_play.setImageResource(R.drawable.btn_pause_blue);
	}

	private void initVideoView() {
		timer = new Timer();
		sbar.setOnSeekBarChangeListener(this);
		// Returning false leaves the touch unconsumed, so it still reaches the view after showing
		// the controller.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showMediaControler();
				return false;
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				iv_play.setImageResource(R.drawable.btn_pause_blue);
			}
		});
		// At the end of an item nextSpeech either plays the next one or, on the last item, only
		// resets the play icon.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				nextSpeech();
			}
		});
	}

	// Removing a pending 789 before posting a new one makes each touch restart the five second
	// countdown, rather than hiding early from an older touch.
	private void showMediaControler() {
		mediaControler.setVisibility(View.VISIBLE);
		if(fullscreen){
			  rl_full_title.setVisibility(View.VISIBLE);
		}
		if (handler.hasMessages(789)) {
			handler.removeMessages(789);
		}
		handler.sendEmptyMessageDelayed(789, 5000);
	}

	public void setVideoStatus() {
		if (mVideoView.isPlaying()) {
			iv_play.setImageResource(R.drawable.btn_pause_blue);
		} else {
			iv_play.setImageResource(R.drawable.btn_play_blue);
		}
	}

	@OnClick({ R.id.iv_back, R.id.iv_play, R.id.iv_zoom, R.id.iv_full_back, R.id.tv_full_speech, R.id.bg_play })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Same progress save as in PlayVideo, done before finish so the position is stored
			// when leaving by this button.
			if (duration != 0) {
				Resource currentResource = list.get(current_index);
				if (dbHelper.isResourceTime(currentResource.getId())) {
					dbHelper.updateCurrent(currentResource.getId(), current_time, duration);
				} else {
					dbHelper.saveCurrent(currentResource.getId(), current_time, duration);
				}
			}
			finish();
			break;
		case R.id.bg_play:
			// The cover button always starts the first entry; an empty list has none to play.
			if (list.isEmpty()) {
				break;
			}
			int down = dbHelper.getDownloadStatus(list.get(0).getId());
			String url = list.get(0).getUrl();
			if (down == 3) {
				url = MyApp.ta_getResourceDir() + "/" + list.get(0).getFile_name();
			}
			Resource mResource = list.get(current_index);
			resourceCurrentTime = dbHelper.getResourceTime(mResource.getId());
			tv_full_title.setText(list.get(0).getTitle());
			mVideoView.setVideoURI(Uri.parse(url));
			mVideoView.seekTo(resourceCurrentTime*1000);
			mVideoView.start();
			bg_play.setVisibility(View.GONE);
			bg_video.setVisibility(View.GONE);
			handler.sendEmptyMessage(500);
			break;
		case R.id.iv_play:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			} else {
				// A pending seek is applied only when resuming from pause, never when pausing.
				if (seekbar_video != -1) {
					mVideoView.seekTo(seekbar_video*1000);
					seekbar_video = -1;
				}
				mVideoView.start();
			}
			setVideoStatus();
			break;
		case R.id.tv_full_speech:
			nextSpeech();
			break;
		case R.id.iv_full_back:
			// Restores the portrait layout the same way as the non-fullscreen branch of iv_zoom,
			// using the same 16:9 rule as onCreate but sized from MyApp.getHeight().
			rl_title.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			rl_full_title.setVisibility(View.GONE);
			int width = MyApp.getHeight();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ll_video.setLayoutParams(new LinearLayout.LayoutParams(width, width * 9 / 16));
			iv_zoom.setImageResource(R.drawable.btn_fullsrc_blue);
			tv_current_time.setVisibility(View.GONE);
			tv_time.setVisibility(View.VISIBLE);
			fullscreen = false;
			break;
		case R.id.iv_zoom:
			if (!fullscreen) {
				rl_title.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// Fullscreen passes MyApp.getHeight() as width and MyApp.getWidth() as height, the
				// reverse of the portrait sizing.
				ll_video.setLayoutParams(new LinearLayout.LayoutParams(MyApp.getHeight(), MyApp.getWidth()));
				iv_zoom.setImageResource(R.drawable.btn_closesrc_blue);
				rl_full_title.setVisibility(View.VISIBLE);
				mediaControler.setVisibility(View.VISIBLE);
				// In fullscreen the time shows in tv_current_time and tv_time is hidden; both
				// exits reverse this.
				tv_current_time.setVisibility(View.VISIBLE);
				tv_time.setVisibility(View.GONE);
				fullscreen = true;
			} else {
				rl_title.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				int portraitWidth = MyApp.getHeight();
				rl_full_title.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ll_video.setLayoutParams(new LinearLayout.LayoutParams(portraitWidth, portraitWidth * 9 / 16));
				iv_zoom.setImageResource(R.drawable.btn_fullsrc_blue);
				fullscreen = false;
				tv_current_time.setVisibility(View.GONE);
				tv_time.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the 987 ticks while the activity is not in front; the Timer itself lives until
		// onDestroy cancels it.
		videoProgressTask.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the field Timer so no progress task outlives the activity.
		timer.cancel();
		// Same save as in PlayVideo. duration is 0 until a part has played, as with an empty list.
		if (duration != 0) {
			Resource currentResource = list.get(current_index);
			if (dbHelper.isResourceTime(currentResource.getId())) {
				dbHelper.updateCurrent(currentResource.getId(), current_time, duration);
			} else {
				dbHelper.saveCurrent(currentResource.getId(), current_time, duration);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// setProgress from the 987 ticks also calls this method, and without the fromUser
			// check each tick would seek the video to its own position.
			mVideoView.seekTo(progress*1000);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	// Example with three items: at current_index 2 only the icon changes; at 0 or 1 PlayVideo
	// plays the next item after saving progress for the one that finished.
	public void nextSpeech() {
		if (list.size() > 0) {
			if (current_index == list.size() - 1) {
				iv_play.setImageResource(R.drawable.btn_play_blue);
			} else {
				PlayVideo(current_index + 1);
			}
		}
	}
}
