/*
 * Plays a course lesson's audio track (1.mp3 in a VideoView) beside its main PDF slide deck in a
 * ViewPager, and keeps the slide, the outline tree and the seek bar in step with playback.
 * onCreate reads the Course and Scorm extras and parses data.xml and course.xml into outline
 * entries, per-page start times and a file list. It then builds the thumbnail, file-menu and
 * outline popups and the slide pager, and starts the player. A one-thread executor posts message
 * 11 each second so the main-thread handler can select the outline row and turn slides, while
 * Timer tasks post message 0 for the seek bar and add study seconds to the database. User actions
 * set isFromUser, which pauses automatic page turns for about two seconds, and messages 4 and 5
 * hide the controls five seconds after they appear.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.ELVMenuAdapter;
import com.callerix.cloudclassroom_dlyxx.adapter.ListViewPdfAdapter;
import com.callerix.cloudclassroom_dlyxx.adapter.MenuAdapter;
import com.callerix.cloudclassroom_dlyxx.adapter.OtherPdfAdapter;
import com.callerix.cloudclassroom_dlyxx.adapter.ViewPagerPdfAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.CourseMenu;
import com.callerix.cloudclassroom_dlyxx.bean.CourseMenuChild;
import com.callerix.cloudclassroom_dlyxx.bean.CourseNav;
import com.callerix.cloudclassroom_dlyxx.bean.CourseNavchild;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.tools.DialogUtils;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.view.MyGesture;
import com.callerix.pdf.MuPDFCore;
import com.callerix.training.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements the seek-bar listener so that dragging controller_bar seeks the audio and pauses the
 * auto-hide countdown.
 */
public class StudyCourseActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * 其他PDF列表当前选中项
	 */
	public int index = 0;

	/**
	 * PopuWindow相关
	 */
	public static final int FROMLEFT = 0;
	/**
	 * Passed as the third MyGesture argument: the menu popup, shown at the right edge, gets
	 * FROMLEFT, and the thumbnail and outline popups, shown at the left edge, get FROMRIGHT.
	 */
	public static final int FROMRIGHT = 1;
	
	// ViewPager翻页监听
	public int mPagerState;

	/** 目录树展开的组号 **/
	public static int mGroupPosition = 0;
	/** 目录树展开的组号包含的子标签号 **/
	public static int mChildPosition = -1;

	/************************************************ ActivityField ********************************** ***********************************/
	private int videoPosition = 0;
	/**
	 * Read from the "course" intent extra; supplies the course number and base URL used to build
	 * every local and remote path.
	 */
	private Course mCourse;
	/**
	 * Read from the "scrom" extra; gives the sco id for database writes, the display name, the
	 * resume second, the stored session time and the learn count.
	 */
	private Scorm mScorm;
	/**
	 * First segment of the sco URL, e.g. "abc/index.html" gives "abc"; it names the course folder
	 * both locally and on the remote URL.
	 */
	private String courseFile;

	/**
	 * Shows the loading dialog from initMediaPlayer until onPrepared or the error handler
	 * dismisses it.
	 */
	public DialogUtils dialogUtils;

	/************************************************ BtnField ********************************** ***********************************/
	@ViewInject(R.id.iv_back)
	ImageView iv_back;	//返回按钮
	@ViewInject(R.id.iv_thumb)
	ImageView iv_thumb;	//缩略图
	@ViewInject(R.id.iv_menu)
	ImageView iv_menu;	//菜单
	@ViewInject(R.id.tv_courseName)
	TextView tv_courseName;	//课程名
	@ViewInject(R.id.iv_list)
	ImageView iv_list;	//目录列表
	@ViewInject(R.id.rew)
	ImageView iv_rew;	//快进
	@ViewInject(R.id.pause)
	ImageView iv_pause_start;	//暂停\播放
	@ViewInject(R.id.ffwd)
	ImageView iv_ffwd;	//快退

	/************************************************ TextViewField ********************************** ***********************************/
	@ViewInject(R.id.tv_pdf)
	TextView tv_pdf;	//ppt页数：当前页/总页数
	
	@ViewInject(R.id.time)
	TextView tv_time;	//视频总时长，xx:xx:xx
	
	@ViewInject(R.id.time_current)
	TextView tv_time_current;	//视频当前播放时间，xx:xx:xx

	/************************************************ LayoutField ********************************** ***********************************/
	// 最外层布局
	@ViewInject(R.id.root_view)
	RelativeLayout ll_main;
	// 全屏幕下方：进度条布局
	@ViewInject(R.id.controller)
	LinearLayout mController;
	// 标题栏
	@ViewInject(R.id.rl_title)
	RelativeLayout rl_title;
	// 右侧布局(除控制播放控制栏外所有内容)
	@ViewInject(R.id.ll_right_layout)
	LinearLayout ll_right_layout;
	// 左侧布局(除控制播放控制栏外所有内容)
	@ViewInject(R.id.ll_left_layout)
	LinearLayout ll_left_layout;
	
	@ViewInject(R.id.rl_other_pdf)
	RelativeLayout rl_other_pdf;

	
	@ViewInject(R.id.fl_main)
	FrameLayout fl_main;

	// 首个pdf文档ViewPager
	@ViewInject(R.id.vp_pdf)
	ViewPager mViewPager;
	
	@ViewInject(R.id.lv_other_pdf)
	ListView lv_other_pdf;

	// 视频播放
	@ViewInject(R.id.mvideo)
	VideoView mVideoView;
	/**
	 * Local file path when the download status check passes, otherwise a remote URL; see
	 * initMediaPlayer.
	 */
	private String videoPath; // 视频路径

	
	@ViewInject(R.id.mediacontroller_progress)
	SeekBar controller_bar;	//视频控制条

	/************************************************ PopupWindow ********************************** ***********************************/

	// 目录树PopupWindow
	private PopupWindow mListPopup;
	// 缩略图PopupWindow
	private PopupWindow mThumbPopup;
	// 菜单PopupWindow
	private PopupWindow mMenuPopup;

	/************************************************ Adapter ********************************** ***********************************/
	// 目录树适配器
	private ELVMenuAdapter elvAdapter;	//左侧目录
	// 缩略图适配器
	private ListViewPdfAdapter thumbAdapter;
	// 菜单适配器
	private MenuAdapter menuAdapter;

	/**
	 * Page list for a non-main PDF, rebuilt each time openOtherPdf opens a file.
	 */
	private ListViewPdfAdapter listViewAdapter;
	/**
	 * elvList and otherList share the outline popup; hidenPPTElvList and showPPTElvList swap which
	 * one is visible.
	 */
	private ExpandableListView elvList;
	private ListView thumbList;
	private ListView otherList;

	/************************************************ parseXMLData ********************************** ***********************************/
	/**
	 *
	 * 课程相关
	 *
	 */
	private List<CourseMenu> parserOutline;
	/**
	 * One "hh:mm:ss" start time per slide page, indexed like ViewPager items; message 11 and
	 * onPageSelected read it through getTime.
	 */
	private List<String> parserTime;
	/**
	 * File entries from course.xml; the entry with action "play" is the main deck, and the others
	 * carry child file lists that the menu popup opens.
	 */
	private List<CourseNav> parsertitle;

	/**
	 * pdf 相关
	 * 
	 */
	private String vp_Pdf_File;
	public int vp_pdf_index;	//根据parsertitle.get(i).getAction().equals("play")判断，值为主页面pdf在parsertitle中下标
	/**
	 * When menuIndex equals vp_pdf_index the main deck and audio are active; onResume, onPrepared
	 * and the root-view tap all test this equality.
	 */
	public int menuIndex;	//当前播放的pdf在之前所添加的子目录列表中的下标
	/**
	 * Page count of the main deck, set in initPPTLayout and used in the "current/total" label.
	 */
	public int total_PageNum;
	/**
	 * One-based, so thumbList.setSelection uses current_PageNum - 1; onPageSelected sets it to
	 * position + 1.
	 */
	public int current_PageNum = 1;

	/************************************************ AudioPlay ********************************** ***********************************/
	private AudioManager am;

	/**
	 * Auto-hide timer created anew by every message 4; callers cancel the old one before posting 4
	 * again or hiding the controls by hand.
	 */
	Timer singleController;

	/*************************
	 * new handler 新的handler的定义
	 ************************/
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 0 refreshes the seek bar, 4 starts the five-second hide countdown, 5
			// hides the controls, 7 clears isFromUser, 11 syncs outline and slide. All timer and
			// executor threads post here so that views are touched only on the main thread.
			switch (msg.what) {
			// 视频控制进度条
			case 0:
				// Both values are truncated to whole seconds, and the seek bar works in seconds
				// throughout.
				int duration = mVideoView.getDuration() / 1000;
				int current_time = mVideoView.getCurrentPosition() / 1000;
				// The maximum and the total-time label change only when the duration changes.
				// Example: 3725 s gives h 1, min 2, s 5, so the label shows "01:02:05".
				if (controller_bar.getMax() != duration) {
					controller_bar.setMax(duration);
					int min = (duration / 60) % 60;
					int h = (duration / 60) / 60;
					int s = duration % 60;
					tv_time.setText(String.format("%02d:%02d:%02d", h, min, s));
				}
				// Progress set from code reaches onProgressChanged with fromUser false, so this
				// update does not cause a seek.
				controller_bar.setProgress(current_time);
				int minute = (current_time / 60) % 60;
				int hour = (current_time / 60) / 60;
				int second = current_time % 60;
				tv_time_current.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				break;

			case 4:
				// After 5000 ms the task posts message 5, but only if the title bar is still
				// visible at that moment.
				singleController = new Timer();
				singleController.schedule(new TimerTask() {
					@Override
					public void run() {
						if (rl_title.getVisibility() == View.VISIBLE) {
							handler.sendEmptyMessage(5);
						}
					}
				}, 5000);
				break;

			case 5:
				// Hides the title, both side layouts and the controller; a tap on the video, pager
				// or PDF list shows them again.
				rl_title.setVisibility(View.GONE);
				ll_left_layout.setVisibility(View.GONE);
				ll_right_layout.setVisibility(View.GONE);
				if (mController != null)
					mController.setVisibility(View.GONE);
				break;
			// default sits before cases 7 and 11, but Java selects a case by value, so it runs
			// only for codes no case matches.
			default:
				break;

			case 7:
				// Ends the user window so that automatic page turns in message 11 and setPdfPage
				// resume.
				isFromUser = false;
				break;

			case 11:
				// Only the user branch makes a Timer: it posts message 7 after 2 s and then
				// cancels itself.
				if (mVideoView.isPlaying()) {
					// Whole seconds, compared against the whole-second outline and page times
					// below.
					int curPos = mVideoView.getCurrentPosition() / 1000;
					// The outline is missing when building the popups failed in onCreate.
					if (mPagerState == ViewPager.SCROLL_STATE_IDLE && elvAdapter != null) {
						setElvSelected(curPos);	//同步目录树选中项
					}
					// While a user action is in effect the audio follows the slide, so the slide
					// is not moved to follow the audio.
					if (!isFromUser) {
						for (int i = 0; i < parserTime.size(); i++) {
							int prePos = getTime(parserTime.get(i));
							// The last page runs to the end of the video.
							int nextPos = i + 1 < parserTime.size() ? getTime(parserTime.get(i + 1)) : Integer.MAX_VALUE;
							// A page is chosen only if its interval contains the current second
							// and starts at or after current_video_time. current_video_time is set
							// by outline and page jumps, so pages that begin before the jump point
							// are not picked until a seek clears it. A second that equals a
							// boundary belongs to the earlier page. For example, with entries
							// "00:00:10" and "00:00:40", curPos 40 selects page 0, not page 1.
							if (curPos > prePos && curPos <= nextPos && prePos >= current_video_time) {
								setPdfPage(i);
								break;
							}
						}
					}

					if (isFromUser) {
						// A daemon timer. A new one is made on each tick while the flag is set,
						// and the first to fire clears it, about two seconds after the first tick
						// that follows the user action.
						final Timer studytimer = new Timer(true);
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								handler.sendEmptyMessage(7);
								studytimer.cancel();
							}
						};
						studytimer.schedule(task, 2000);
					}
				}
				break;
			}
		}
	};
	/**
	 * Runs progressTask each second from the start; onDestroy shuts it down.
	 */
	private ScheduledExecutorService executor;
	private AudioManager mAudioManager;
	/**
	 * Both tasks are recreated in updateProgress on each resume because onPause cancels them, and
	 * a cancelled TimerTask cannot be scheduled again.
	 */
	private TimerTask videoProgressTask;
	private TimerTask updateDurationTask;

	/**
	 * Runs on the executor thread and only posts message 11, leaving all view and list work to the
	 * handler.
	 */
	Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			// 每秒通知主线程同步目录树和PPT页面
			Message msg_progress = handler.obtainMessage(11);
			handler.sendMessage(msg_progress);
		}
	};
	/**
	 * The start second of the last user jump. Automatic page sync ignores pages that begin before
	 * it. A seek with the bar or the rewind button clears it to 0.
	 */
	public int current_video_time = 0;
	/**
	 * Set by a thumbnail pick or a pager drag; it makes onPageSelected seek the audio to the page
	 * start and blocks automatic page turns until message 7 clears it.
	 */
	private boolean isFromUser;
	private int maxVolume;

	/**
	 * Seconds of study, seeded from the stored session time and raised by one for each second of
	 * playback.
	 */
	private int study_duration;
	/**
	 * Created once in initStudyRecord; each updateProgress call schedules a fresh task on it.
	 */
	private Timer updateDurationTimer;

	/**
	 * Order matters: views are injected before use, parseData fills the lists and vp_Pdf_File that
	 * the popups and pager read, and any exception while building them is caught, which leaves the
	 * later members null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_course);
		ViewUtils.inject(this);
		// The outline positions are static for ELVMenuAdapter; a new screen starts from the first
		// group.
		mGroupPosition = 0;
		mChildPosition = -1;
		mCourse = (Course) getIntent().getSerializableExtra("course");
		mScorm = (Scorm) getIntent().getSerializableExtra("scrom");
		// Example: a sco URL of "abc/index.html" yields courseFile "abc".
		courseFile = mScorm.getSco_url().split("/")[0];	//用“/”切割
		tv_courseName.setText(mScorm.getSco_name());

		// context and mFragmentManager come from BaseActivity.
		dialogUtils = new DialogUtils(context, mFragmentManager);

		parseData();

		// Records one more study session and seeds study_duration before playback starts.
		initStudyRecord();

		try {
			initThumbPopup();	//缩略图弹框
			initMenuPopWindow();	//菜单弹框
			initListPopWindow();	//目录列表弹框
			initPPTLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}

		initMediaPlayer();	//初始化播放器
		initVlume();	//声音信息获取
		// Starts the first hide countdown so the controls disappear five seconds after the screen
		// opens.
		handler.sendEmptyMessage(4);	//对进入app第一个界面进行倒计时计时
	}



	/**
	 * Only stores the audio service; no volume is read or changed here.
	 */
	private void initVlume() {
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	/**
	 * 根据视频进度设置PPT课件pdf文档页面
	 * 
	 * @方法名：setPdfPage(item)
	 * @参数： @param item ： 课件pdf目标页下标
	 * @返回类型：void
	 */
	private void setPdfPage(int item) {
		int currentItem = mViewPager.getCurrentItem();
		if (item != currentItem && mPagerState == ViewPager.SCROLL_STATE_IDLE && !isFromUser) {
			mViewPager.setCurrentItem(item, true);
		}
	}

	/**
	 * 目录显示
	 * setElvSelected(curPos)
	 */
	private void setElvSelected(int curPos) {
		// Group i is chosen when curPos lies in [start of i, start of i+1), and the last group
		// when curPos is at or past its start. Example: groups at 0, 60 and 120 s with curPos 90
		// select group 1. A time before the first group, or a single-group outline, leaves
		// mGroupPosition unchanged.
		for (int i = 0; i < parserOutline.size() - 1; i++) {
			int pre_time = getTime(parserOutline.get(i).getPos());
			int next_time = getTime(parserOutline.get(i + 1).getPos());
			if (curPos >= pre_time && curPos < next_time) {

				if (mGroupPosition != i) {
					mGroupPosition = i;
				}
				// Child search uses the same half-open intervals; with one child the loop does not
				// run and mChildPosition keeps its value, and a time before the first child also
				// leaves it unchanged.
				List<CourseMenuChild> childList = parserOutline.get(mGroupPosition).getMenu();
				if (null != childList && childList.size() > 0) {
					for (int j = 0; j < childList.size() - 1; j++) {
						int pre_time_child = getTime(childList.get(j).getPos());
						int next_time_child = getTime(childList.get(j + 1).getPos());
						if (curPos >= pre_time_child && curPos < next_time_child) {
							mChildPosition = j;
							break;
						} else {
							if (j == (childList.size() - 2) && curPos >= next_time_child) {
								mChildPosition = childList.size() - 1;
							}
						}
					}
				} else {
					mChildPosition = -1;
				}
				break;
			} else if (i == (parserOutline.size() - 2) && curPos >= next_time) {
				if (mGroupPosition != (i + 1)) {
					mGroupPosition = (i + 1);
				}
				break;
			}
		}
		// 展开当前选中组项
		elvList.expandGroup(mGroupPosition, true);

		elvAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume after onCreate videoPosition is 0, so playback is paused here and
		// the first start comes from onPrepared; later resumes continue from the saved millisecond
		// position.
		if(vp_pdf_index == menuIndex && videoPosition != 0){
			mVideoView.seekTo(videoPosition);
			mVideoView.start();
		}else{
			mVideoView.pause();
		}
		
		
		// Schedules fresh progress and duration tasks, since onPause cancelled the previous ones.
		updateProgress();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saved in milliseconds for onResume and onPrepared to seek back to.
		videoPosition = mVideoView.getCurrentPosition();
		updateDurationTask.cancel();
		videoProgressTask.cancel();
		// Stores the play position in seconds with a timestamp before pausing.
		updateStudyProgress();
		mVideoView.pause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 视频进度条更新
	 * updateProgress()
	 */
	private void updateProgress() {

		// Posts message 0 only while playing, so the bar and the time label stop changing while
		// paused.
		videoProgressTask = new TimerTask() {

			@Override
			public void run() {
				if (mVideoView != null && mVideoView.isPlaying()) {
					handler.sendEmptyMessage(0);
				}
			}
		};

		

		// Runs on the timer thread and writes the new total to the database every second of
		// playback.
		updateDurationTask = new TimerTask() {

			@Override
			public void run() {
				if (mVideoView != null && mVideoView.isPlaying()) {
					study_duration += 1;
					dbHelper.updateCurrentStudyDuration(mScorm.getCourse_sco_id(), study_duration);
				}
			}
		};

		// First run after 1 s, then once a second.
		updateDurationTimer.schedule(updateDurationTask, 1000, 1000);
		// 调用定时刷新进度条
		Timer timer = new Timer();
		timer.scheduleAtFixedRate(videoProgressTask, 0, 1000);
	}

	/**
	 * 初始化
	 * private void initMediaPlayer() 
	 */
	private void initMediaPlayer() {
		// When DownloadStatus returns 5 the audio is read from the local course folder; any other
		// value streams from url + "/" + course_no + "/" + courseFile + "/1.mp3".
		if (dbHelper.DownloadStatus(mScorm.getCourse_sco_id()) == 5) {
			videoPath = MyApp.getCoursePathDir(mCourse.getCourse_no(), courseFile) + "/1.mp3";
		} else {
			videoPath = mCourse.getUrl() + "/" + mCourse.getCourse_no() + "/" + courseFile + "/1.mp3";
		}
		mVideoView.setVideoURI(Uri.parse(videoPath));
		mVideoView.start();
		// The dialog stays up until onPrepared or the error handler dismisses it.
		dialogUtils.showLoadingDialog();
		controller_bar.setOnSeekBarChangeListener(this);
		mVideoView.requestFocus();
		// A tap on the video toggles all controls and returns false so the event still reaches the
		// view.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_title.getVisibility() == View.GONE) {
					rl_title.setVisibility(View.VISIBLE);
					mController.setVisibility(View.VISIBLE);
					ll_left_layout.setVisibility(View.VISIBLE);
					ll_right_layout.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(4);
				} else {
					if (singleController != null) {
						singleController.cancel();
					}

					rl_title.setVisibility(View.GONE);
					ll_left_layout.setVisibility(View.GONE);
					ll_right_layout.setVisibility(View.GONE);
					mController.setVisibility(View.GONE);
				}

				return false;
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// A saved position from onPause, in milliseconds, takes priority over the stored
				// lesson location in seconds; e.g. lesson_location 125 seeks to 125000 ms.
				if(videoPosition != 0){
					mVideoView.seekTo(videoPosition);
				}else{
					int seekTime = mScorm.getLesson_location();
					mVideoView.seekTo(seekTime * 1000);
				}
				
				// Starts playback only when the main deck is showing; with another PDF open the
				// audio stays paused.
				if(vp_pdf_index == menuIndex)
					mVideoView.start();
				dialogUtils.dismissLoadingDialg();
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showVideoErrDialog();
				// Returning true marks the error handled, so MediaPlayer does not also report
				// completion.
				return true;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

			}
		});

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		executor = Executors.newSingleThreadScheduledExecutor();
		// Period 1 s from time 0; the ticks only act while playback is running.
		executor.scheduleAtFixedRate(progressTask, 0, 1, TimeUnit.SECONDS);
	}

	/**
	 * 拉流器加载出错
	 * showVideoErrDialog()
	 * 
	 */
	private void showVideoErrDialog() {
		dialogUtils.dismissLoadingDialg();
		updateDurationTask.cancel();
		updateDurationTask.cancel();
		mVideoView.stopPlayback();
		// The dialog's positive button closes the screen.
		UIs.callDialogMsgPositiveButton(this, R.string.audio_paly_err, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

	/**
	 * 课程学习信息初始化
	 * initStudyRecord()
	 */
	private void initStudyRecord() {
		// The timer is made here because updateProgress schedules on it during the first onResume.
		updateDurationTimer = new Timer();
		study_duration = mScorm.getSession_time();
		int current_Study_Times = mScorm.getLearn_times();
		// Example: a stored learn count of 3 is written back as 4.
		current_Study_Times++;
		dbHelper.updateScorm(mScorm.getCourse_sco_id(), current_Study_Times);
	}

	/**
	 * 
	 * 点击监听
	 * 
	 */
	@OnClick({ R.id.iv_back, R.id.iv_thumb, R.id.iv_list, R.id.iv_menu, R.id.root_view, 2131231412, 2131231082, R.id.ffwd,
			R.id.pause, R.id.rew })
	public void onClick(View v) {
		// xUtils binds these ids to this method. Opening a popup hides all controls without a
		// countdown, while the playback buttons cancel the countdown and restart it through
		// message 4.
		switch (v.getId()) {
		// 左侧目录树开关
		case R.id.iv_list:
			if (mListPopup != null) {
				if (mListPopup.isShowing()) {
					mListPopup.dismiss();
				} else {
					mListPopup.showAtLocation(ll_main, Gravity.LEFT, 0, 0);
					rl_title.setVisibility(View.GONE);
					mController.setVisibility(View.GONE);
					ll_left_layout.setVisibility(View.GONE);
					ll_right_layout.setVisibility(View.GONE);
				}
			}

			break;
		// 标题栏开关(无返回按钮)
		case R.id.root_view:
			// With the main deck showing, a tap toggles the title and controller; with another PDF
			// open, showing brings back only the title, and hiding hides both.
			if (vp_pdf_index == menuIndex) {
				if (rl_title.getVisibility() == View.GONE) {
					rl_title.setVisibility(View.VISIBLE);
					mController.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(4);
				} else {
					if (singleController != null) {
						singleController.cancel();
					}

					rl_title.setVisibility(View.GONE);
					mController.setVisibility(View.GONE);
				}
			} else {
				if (rl_title.getVisibility() == View.GONE) {
					rl_title.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(4);
				} else {
					if (singleController != null) {
						singleController.cancel();
					}

					rl_title.setVisibility(View.GONE);
					mController.setVisibility(View.GONE);
				}
			}

			break;

		// 标题栏返回
		case R.id.iv_back:
			finish();
			break;

		// 缩略图开关
		case R.id.iv_thumb:
			if (mThumbPopup != null) {
				if (mThumbPopup.isShowing()) {
					mThumbPopup.dismiss();
				} else {
					mThumbPopup.showAtLocation(ll_main, Gravity.LEFT, 0, 0);
					rl_title.setVisibility(View.GONE);
					mController.setVisibility(View.GONE);
					ll_left_layout.setVisibility(View.GONE);
					ll_right_layout.setVisibility(View.GONE);
					// Scrolls to the current slide's thumbnail, e.g. page 3 selects row 2.
					thumbList.setSelection((current_PageNum - 1));
					thumbAdapter.notifyDataSetInvalidated();
				}
			}
			break;

		// 菜单开关
		case R.id.iv_menu:
			if (mMenuPopup != null) {
				if (mMenuPopup.isShowing()) {
					mMenuPopup.dismiss();
				} else {
					mMenuPopup.showAtLocation(ll_main, Gravity.RIGHT, 0, 0);
					rl_title.setVisibility(View.GONE);
					mController.setVisibility(View.GONE);
					ll_left_layout.setVisibility(View.GONE);
					ll_right_layout.setVisibility(View.GONE);
				}
			}
			break;

		// 播放暂停按钮
		case R.id.pause:
			// The icon shows button_play while paused and button_stop while playing.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				iv_pause_start.setImageResource(R.drawable.button_play);
			} else {
				mVideoView.start();
				iv_pause_start.setImageResource(R.drawable.button_stop);
			}
			// The old countdown is cancelled first so that only the one started by message 4 runs.
			if (singleController != null) {
				singleController.cancel();
			}
			handler.sendEmptyMessage(4);
			break;

		// 快退按钮
		case R.id.ffwd:
			int pos = mVideoView.getCurrentPosition();
			// Steps back 15000 ms and clamps at 0: 40000 becomes 25000 and 10000 becomes 0.
			// Clearing current_video_time lets automatic sync pick any page again.
			if (pos > 15000) {
				pos = pos - 15000;
			} else {
				pos = 0;
			}
			current_video_time = 0;
			mVideoView.seekTo(pos);
			if (!mVideoView.isPlaying()) {
				mVideoView.start();
			}
			if (singleController != null) {
				singleController.cancel();
			}
			handler.sendEmptyMessage(4);
			break;

		// 快进按钮
		case R.id.rew:
			int rew_pos = mVideoView.getCurrentPosition();
			int dur = mVideoView.getDuration();
			// Steps forward 15000 ms and clamps at the duration: 50000 with a 60000 duration
			// becomes 60000.
			rew_pos = rew_pos + 15000;
			if (rew_pos >= dur)
				rew_pos = dur;
			mVideoView.seekTo(rew_pos);
			if (!mVideoView.isPlaying()) {
				mVideoView.start();
			}
			if (singleController != null) {
				singleController.cancel();
			}
			handler.sendEmptyMessage(4);
			break;
		default:
			break;
		}
	}

	/** ****************************************************parserXML********************************** ***********************************/
	public void parseData() {
		/**
		 * 课程目录信息提取
		 */
		parserOutline = parse.parserOutline(MyApp.getCoursePathDir(mCourse.getCourse_no(), mScorm.getSco_url().split("/")[0]) + "/data.xml");
		// Outline and page times both come from data.xml, and the file list comes from course.xml
		// in the same local course folder.
		parserTime = parse.parserTime(MyApp.getCoursePathDir(mCourse.getCourse_no(), mScorm.getSco_url().split("/")[0]) + "/data.xml");
		parsertitle = parse.parsertitle(MyApp.getCoursePathDir(mCourse.getCourse_no(), mScorm.getSco_url().split("/")[0]) + "/course.xml");

		/**
		 * 记录File list中action为play的PDF的文档索引和文档地址
		 */
		for (int i = 0; i < parsertitle.size(); i++) {
			// The loop does not break, so if several entries have action "play" the last one wins;
			// if none does, both indexes stay 0 and vp_Pdf_File stays null.
			if (parsertitle.get(i).getAction().equals("play")) {
				vp_pdf_index = i;
				menuIndex = vp_pdf_index;
				String str = parsertitle.get(i).getSrc();
				// The main deck is always read from the local course folder, even when the audio
				// streams.
				vp_Pdf_File = MyApp.getCoursePathDir(mCourse.getCourse_no(), courseFile) + "/" + str;
			}
		}
	}

	/**
	 * 
	 * 菜单弹出
	 */
	private void initMenuPopWindow() throws DbException {
		// The menu popup is a quarter of the screen width and lists every file from course.xml.
		final int widthPopup = mWidth / 4;
		final View menu_view = mInflater.inflate(R.layout.popup_menu, null);
		mMenuPopup = new PopupWindow(menu_view, widthPopup, ViewGroup.LayoutParams.MATCH_PARENT);
		mMenuPopup.setFocusable(true);
		mMenuPopup.setAnimationStyle(R.style.menuPopupAnimation);
		mMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final GestureDetector detector = new GestureDetector(context, new MyGesture(mMenuPopup, widthPopup, FROMLEFT));

		mMenuPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Feeds the gesture detector and returns false so the popup still handles the
				// touch as usual.
				detector.onTouchEvent(event);
				// 消耗事件的话就不会传到下一层布局
				return false;
			}
		});

		ListView mListMenu = (ListView) menu_view.findViewById(R.id.mListMenu);
		menuAdapter = new MenuAdapter(ctx, parsertitle, vp_pdf_index);
		mListMenu.setAdapter(menuAdapter);
		mListMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private List<CourseNavchild> list;

			private OtherPdfAdapter otherPdfAdapter;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Records the chosen file and resets index so the first child file counts as
				// selected.
				menuAdapter.refreshList(position);
				menuIndex = position;	//确定当前播放的pdf在列表中的下标
				index = 0;
				
				// Another deck: thumbnails are disabled, the main frame is hidden, the audio is
				// paused through hidenPPTElvList, and the outline popup switches to that entry's
				// child files. The entry must have at least one child, since the first one is
				// opened.
				if(vp_pdf_index != position){	//选中的不是主页面pdf，显示其他pdf
					iv_thumb.setImageResource(R.drawable.button_ppt_enable);
					iv_thumb.setClickable(false);
					fl_main.setVisibility(View.INVISIBLE);
					rl_other_pdf.setVisibility(View.VISIBLE);
					mController.setVisibility(View.GONE);
					String src = parsertitle.get(position).getList().get(0).getSrc();
					otherList.setVisibility(View.VISIBLE);
					openOtherPdf(src);
					hidenPPTElvList();
					list = parsertitle.get(position).getList();
					otherPdfAdapter = new OtherPdfAdapter(StudyCourseActivity.this, list);
					otherList.setAdapter(otherPdfAdapter);
					otherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// A tap on the file already open is ignored.
							if(index != position){
								index = position;
								otherPdfAdapter.refresh(position);
								String src = list.get(position).getSrc();
								openOtherPdf(src);
							}
						}
					});
					
				}else{
					// Back to the main deck: the audio restarts, the frame and tree return, and
					// the tree adapter is set again.
					mVideoView.start();
					fl_main.setVisibility(View.VISIBLE);
					rl_other_pdf.setVisibility(View.GONE);
					iv_thumb.setImageResource(R.drawable.button_ppt);
					iv_thumb.setClickable(true);
					mController.setVisibility(View.VISIBLE);
					showPPTElvList();
					elvList.setAdapter(elvAdapter); 
					iv_pause_start.setImageResource(R.drawable.button_stop);
				}

			}
		});
	}

	/**
	 * 目录列表弹出
	 * showListPopup()
	 * 
	 */
	private void showListPopup() {
		if (mListPopup != null) {
			//showAtLocation：设置PopupWindow显示的位置
			mListPopup.showAtLocation(ll_main, Gravity.LEFT, 0, 0);
		}
	}

	
	/**
	 * Swaps the outline tree for the child-file list and pauses the audio; showPPTElvList does the
	 * reverse and restarts it.
	 */
	private void hidenPPTElvList() {
		elvList.setVisibility(View.GONE);
		mVideoView.pause();
		otherList.setVisibility(View.VISIBLE);
	}
	
	private void showPPTElvList(){
		elvList.setVisibility(View.VISIBLE);
		otherList.setVisibility(View.GONE);
		mVideoView.start();
	}
	
	
	/**
	 * 缩略图弹出
	 * private void initThumbPopup() throws Exception
	 */
	private void initThumbPopup() throws Exception {
		// A third of the screen width on a black background, listing thumbnails of the main deck.
		final int widthPopup = mWidth / 3;
		View thumbView = mInflater.inflate(R.layout.popu_thumb, null);
		thumbList = (ListView) thumbView.findViewById(R.id.lv_thumb);
		mThumbPopup = new PopupWindow(thumbView, widthPopup, ViewGroup.LayoutParams.MATCH_PARENT);
		mThumbPopup.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		mThumbPopup.setFocusable(true);
		mThumbPopup.setTouchable(true);
		mThumbPopup.setOutsideTouchable(true);
		mThumbPopup.setAnimationStyle(R.style.listPopupAnimation);
		final GestureDetector detector = new GestureDetector(context, new MyGesture(mThumbPopup, widthPopup, FROMRIGHT));
		mThumbPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});

		// getPdfCore returns null for a document with no pages.
		MuPDFCore core = getPdfCore(vp_Pdf_File);
		thumbAdapter = new ListViewPdfAdapter(mInflater, core, widthPopup);
		thumbList.setAdapter(thumbAdapter);
		thumbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the change as the user's, so onPageSelected seeks the audio to the page's
				// start time.
				isFromUser = true;
				mViewPager.setCurrentItem(position, true);
			}
		});
	}

	/**
	 * 
	 * @throws DbException
	 */
	private void initListPopWindow() throws DbException {
		// Builds the popup that holds both elvList and otherList; message 11 and the menu popup
		// rely on both existing.
		int widthPopup = mWidth / 3;
		View listView = mInflater.inflate(R.layout.popup_list, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		elvList = (ExpandableListView) listView.findViewById(R.id.elv_list);
		otherList = (ListView) listView.findViewById(R.id.other_list);
		elvList.setLayoutParams(params);
		mListPopup = new PopupWindow(listView, widthPopup, ViewGroup.LayoutParams.MATCH_PARENT);

		mListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mListPopup.setFocusable(true);
		mListPopup.setTouchable(true);
		mListPopup.setOutsideTouchable(true);
		mListPopup.setAnimationStyle(R.style.listPopupAnimation);

		final GestureDetector detector = new GestureDetector(context, new MyGesture(mListPopup, widthPopup, FROMRIGHT));
		mListPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
		initList();
	}

	private void initList() {
		elvAdapter = new ELVMenuAdapter(mInflater, parserOutline);
		elvList.setAdapter(elvAdapter);

		elvList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Seeks to the group's start and stores it in current_video_time so that automatic
				// sync skips earlier pages; e.g. "00:01:30" gives 90 and seekTo(90000). Returning
				// false keeps the normal expand and collapse.
				mGroupPosition = groupPosition;
				mChildPosition = -1;
				int pos = getTime(parserOutline.get(groupPosition).getPos());
				current_video_time = pos;
				mVideoView.seekTo(pos * 1000);
				elvAdapter.notifyDataSetChanged();
				// 刷新二级的树
				return false;
			}
		});
		elvList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				mGroupPosition = groupPosition;
				mChildPosition = childPosition;
				// Same as the group click, but uses the child's start time.
				int pos = getTime(parserOutline.get(groupPosition).getMenu().get(childPosition).getPos());
				current_video_time = pos;
				mVideoView.seekTo(pos * 1000);
				elvAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	/*** ****************************************************ListPdf**************** **************************************************************************/
	private void initPPTLayout() throws Exception {
		// Sizes the frame to the screen height at the first page's aspect ratio; a page of 800x600
		// at height 1080 gives width 1440.
		MuPDFCore core = getPdfCore(vp_Pdf_File);

		int height = MyApp.getHeight();
		PointF pageSize = core.getPageSize(0);
		float w = pageSize.x;
		float h = pageSize.y;
		int width = (int) (w * height / h);

		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(width, height);
		rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		fl_main.setLayoutParams(rParams);

		ViewPagerPdfAdapter viewPagerPdfAdapter = new ViewPagerPdfAdapter(mInflater, core);
		// The label starts at "1/N" because the pager opens on page 0.
		total_PageNum = core.countPages();
		tv_pdf.setText("1/" + total_PageNum);
		mViewPager.setAdapter(viewPagerPdfAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				
				// For a user change, seeks the audio to the page's start, e.g. "00:02:00" gives
				// 120 and seekTo(120000), and records it in current_video_time.
				if(isFromUser){
					int pre_time = getTime(parserTime.get(position));
					current_video_time = pre_time;
					mVideoView.seekTo(pre_time * 1000);
					mVideoView.start();
				}
				
				current_PageNum = position + 1;
				tv_pdf.setText(current_PageNum + "/" + total_PageNum);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The state is read by message 11 and setPdfPage; the start of a drag marks what
				// follows as a user action.
				mPagerState = state;
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isFromUser = true;
				}
			}
		});
		total_PageNum = core.countPages();
		/**
		 * 点击切换控制栏显示
		 */
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			// The down position is kept in the listener between events to measure movement at
			// ACTION_UP.
			private float DownX;
			private float DownY;
			boolean ismove = true;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 在onTouch方法中可以直接写上自己的触发事件代码：若是为点击事件，执行，非则反之。
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// 手指第一次接触屏幕
					DownX = event.getX();
					DownY = event.getY();
				} else if (action == MotionEvent.ACTION_UP) {
					// 手指抬起
					float moveX = event.getX() - DownX;
					float moveY = event.getY() - DownY;

					// Movement of 50 px or less on both axes counts as a tap and toggles the
					// controls; e.g. a move of 30 by 10 is a tap. Returning false lets the pager
					// still scroll.
					if (Math.abs(moveX) > 50 || Math.abs(moveY) > 50) {
						ismove = true;
					} else {
						ismove = false;
					}

					if (!ismove) {
						if (rl_title.getVisibility() == View.GONE) {
							rl_title.setVisibility(View.VISIBLE);
							mController.setVisibility(View.VISIBLE);
							ll_left_layout.setVisibility(View.VISIBLE);
							ll_right_layout.setVisibility(View.VISIBLE);
							handler.sendEmptyMessage(4);
						} else {
							if (singleController != null) {
								singleController.cancel();
							}

							rl_title.setVisibility(View.GONE);
							mController.setVisibility(View.GONE);
							ll_left_layout.setVisibility(View.GONE);
							ll_right_layout.setVisibility(View.GONE);
						}

						ismove = false;
					}
				} else if (action == MotionEvent.ACTION_MOVE) {
				}
				return false;
			}

		});
	}
	
	
	/* ****************************************************PDFCORE********************************** ***********************************/
	private MuPDFCore core;

	/**
	 * 
	 * 获取 core文件对象
	 */
	private MuPDFCore getPdfCore(String fileName) throws Exception {

		int lastSlashPos = fileName.lastIndexOf('/');
		String key = new String(lastSlashPos == -1 ? fileName : fileName.substring(lastSlashPos + 1));
		// Exceptions from opening the document reach the caller; a document with zero pages
		// becomes null so callers treat it as a failure.
		MuPDFCore core = new MuPDFCore(this, fileName);

		if (core != null && core.countPages() == 0) {
			core = null;
		}
		return core;
	}

	/**
	 * 获取其它PDF 文档
	 */
	private void openOtherPdf(String fileName) {
		// Child files live in the same local course folder as the main deck.
		String pdfFile = MyApp.getCoursePathDir(mCourse.getCourse_no(), courseFile) + "/" + fileName;
		try {
			core = getPdfCore(pdfFile);
			// A null core and a thrown exception show different alert texts.
			if (core == null) {
				dialogUtils.showAlertDialog(0, "解析文件错误1!");
			} else {
				// Pages are rendered at the full screen width.
				listViewAdapter = new ListViewPdfAdapter(mInflater, core, MyApp.getWidth());
				lv_other_pdf.setAdapter(listViewAdapter);
				lv_other_pdf.setOnTouchListener(new View.OnTouchListener() {
					private float DownX;
					private float DownY;
					boolean ismove = true;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 在onTouch方法中可以直接写上自己的触发事件代码：若是为点击事件，执行，非则反之。
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							// 手指第一次接触屏幕
							DownX = event.getX();
							DownY = event.getY();
						} else if (action == MotionEvent.ACTION_UP) {
							// 手指抬起
							float moveX = event.getX() - DownX;
							float moveY = event.getY() - DownY;
							if (Math.abs(moveX) > 50 || Math.abs(moveY) > 50) {
								ismove = true;
							} else {
								ismove = false;

							}
							if (!ismove) {
								if (rl_title.getVisibility() == View.GONE) {
									rl_title.setVisibility(View.VISIBLE);
									// In this mode a tap shows the title and side layouts but
									// keeps the audio controller hidden.
									mController.setVisibility(View.GONE);
									ll_left_layout.setVisibility(View.VISIBLE);
									ll_right_layout.setVisibility(View.VISIBLE);
									handler.sendEmptyMessage(4);
								} else {
									if (singleController != null) {
										singleController.cancel();
									}

									rl_title.setVisibility(View.GONE);
									mController.setVisibility(View.GONE);
									ll_left_layout.setVisibility(View.GONE);
									ll_right_layout.setVisibility(View.GONE);
								}
								ismove = false;

							}
						} else if (action == MotionEvent.ACTION_MOVE) {

						}
						return false;
					}

				});
			}

			// Runs even when the core is null, so the other-PDF panel is shown in either case.
			hidenPPTLayout();
		} catch (Exception e) {
			dialogUtils.showAlertDialog(0, "解析文件错误2!");
		}
	}

	
	/**
	 * 隐藏课件pdf文档View
	 * hidenPPTLayout()
	 */
	private void hidenPPTLayout() {
		fl_main.setVisibility(View.GONE);
		rl_other_pdf.setVisibility(View.VISIBLE);
	}

	/**
	 * 时间转化为秒
	 */
	public int getTime(String pos) {
		// Expects "hh:mm:ss": "01:02:05" gives 3725. Fewer than three parts throws
		// ArrayIndexOutOfBoundsException, and a part that is not a number throws
		// NumberFormatException.
		String[] times = pos.split(":");
		int h = Integer.valueOf(times[0]);
		int m = Integer.valueOf(times[1]);
		int s = Integer.valueOf(times[2]);
		return h * 3600 + m * 60 + s;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// progress is in seconds because the bar's maximum is the duration in seconds. Only
			// user moves seek, so the once-a-second updates from message 0 do not.
			//比如 play 进入10秒 可知 progress = 10
			int minute = progress / 60;
			// Example: progress 3725 gives minute 62, hour 1 and second 5, then minute becomes 2,
			// so the label reads "01:02:05".
			int hour = minute / 60;
			int second = progress % 60;
			minute %= 60;
			tv_time_current.setText(String.format("%02d:%02d:%02d", hour, minute, second));
			current_video_time = 0;
			mVideoView.seekTo(progress * 1000);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Keeps the controls visible while dragging; onStopTrackingTouch starts a new five-second
		// countdown.
		if (singleController != null) {
			singleController.cancel();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.sendEmptyMessage(4);
	}
	
	
	/**
	 * Stores the play position in whole seconds together with the current time from FileUtil.
	 */
	private void updateStudyProgress(){
		int playTime = mVideoView.getCurrentPosition()/1000;
		String currentTime = FileUtil.getCurrentTime();
		dbHelper.updateScormJL(playTime, currentTime, mScorm.getCourse_sco_id());
	}


	/**
	 * Stops playback and the duration task; shutting down the executor ends the message 11 ticks.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mVideoView.pause();
		updateDurationTask.cancel();
		executor.shutdown();
		videoPosition = 0;
	}

}
