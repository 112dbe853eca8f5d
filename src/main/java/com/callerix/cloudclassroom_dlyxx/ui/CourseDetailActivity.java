/*
 * Shows one course's detail screen and plays its video lessons. On creation it reads enrollment
 * from the local database. When online it POSTs for the course, stores the result, downloads and
 * parses the course's imsmanifest.xml, and then builds the UI; when offline it uses the cached
 * course row. The UI holds a four-page tab pager and a VideoView. Each sco is played through
 * PlayVideo, where a shared Timer task ticks once a second: it posts progress messages to the
 * handler and writes the session time to the database. onStop cancels that timer, saves the
 * playback position and syncs learning records in the background, and onRestart rebuilds the
 * timer.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.callerix.cloudclassroom_dlyxx.CourseType;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.FragmentAdapter;
import com.callerix.cloudclassroom_dlyxx.adapter.PopupListAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.CourseBean;
import com.callerix.cloudclassroom_dlyxx.bean.Directory;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.bean.User_Course;
import com.callerix.cloudclassroom_dlyxx.download.DownloadCourseManager;
import com.callerix.cloudclassroom_dlyxx.tools.DateUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.EvaluateFragment;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.IntroFragment;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.NotesFragment;
import com.callerix.cloudclassroom_dlyxx.view.MyViewPager;
import com.callerix.training.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the seek bar listener so that dragging sbar seeks the video; the activity registers
 * itself in initVideoView.
 */
public class CourseDetailActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener {
	@ViewInject(R.id.iv_back)
	ImageView iv_back;

	@ViewInject(R.id.iv_exam)
	ImageView iv_exam;

	@ViewInject(R.id.bg_play)
	ImageView bg_play;

	@ViewInject(R.id.other_course_detail)
	LinearLayout course_other_detail;
	@ViewInject(R.id.person_other_num)
	TextView person_other_num;
	@ViewInject(R.id.tv_other_num)
	TextView tv_other_num;
	@ViewInject(R.id.other_rb)
	RatingBar other_rb;
	@ViewInject(R.id.tv_other_course_name)
	TextView tv_other_course_name;
	
	/**课程目录父类布局**/
	@ViewInject(R.id.ll_detail)
	LinearLayout ll_detail;


	@ViewInject(R.id.course_detail)
	LinearLayout course_detail;
	@ViewInject(R.id.bg_video)
	ImageView bg_video;
	/**课件信息**/
	@ViewInject(R.id.llView)
	LinearLayout llView;
	/**添加/退选课程**/
	@ViewInject(R.id.tv)
	TextView tv;
	/**课程星级**/
	@ViewInject(R.id.rb)
	RatingBar rb;
	/**在线人数**/
	@ViewInject(R.id.person_num)
	TextView person_num;
	/**课程评论个数**/
	@ViewInject(R.id.tv_num)
	TextView tv_num;
	/**课程名称**/
	@ViewInject(R.id.tv_course_name)
	TextView tv_course_name;

	@ViewInject(R.id.iv_play)
	ImageView iv_play;

	@ViewInject(R.id.iv_zoom)
	ImageView iv_zoom;

	/** 滚动条 **/
	@ViewInject(R.id.sc_ll)
	LinearLayout sc_ll;

	@ViewInject(R.id.sc)
	ScrollView mScrollView;
	/**悬浮标题**/
	@ViewInject(R.id.ll_top)
	LinearLayout ll_top;
	/**标题**/
	@ViewInject(R.id.rl_title)
	RelativeLayout rl_title;

	@ViewInject(R.id.rl)
	RelativeLayout rl;
	/**视屏midea**/
	@ViewInject(R.id.rlController)
	RelativeLayout mediaControler;
	/**全屏头部信息**/
	@ViewInject(R.id.rl_full_title)
	RelativeLayout rl_full_title;
	
	@ViewInject(R.id.tv_full_title)
	TextView tv_full_title;

	@ViewInject(R.id.ll_tab)
	LinearLayout ll_tab;
	/**视屏右侧父类布局**/
	@ViewInject(R.id.video_right)
	LinearLayout video_right;
	/**选集**/
	@ViewInject(R.id.iv_allcourse)
	LinearLayout iv_allcourse;
	/**全屏返回**/
	@ViewInject(R.id.iv_full_back)
	ImageView iv_full_back;
	
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	
	@ViewInject(R.id.ll_video)
	FrameLayout ll_video;
	/**Viewpager**/
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private IntroFragment mIntroFg;
	private DirectoryFragment mDirectoryFg;
	private EvaluateFragment mEvaluateFg;
	private NotesFragment mNotesFg;
	private FragmentAdapter mFragmentAdapter;
	@ViewInject(R.id.id_tab_line_iv)
	ImageView mTabLineIv;
	@ViewInject(R.id.id_page_vp)
	MyViewPager mPageVp;
	@ViewInject(R.id.id_intro_tv)
	TextView mTabIntroTv;
	@ViewInject(R.id.id_directory_tv)
	TextView mTabDirectoryTv;
	@ViewInject(R.id.id_evaluate_tv)
	TextView mTabEvaluateTv;
	@ViewInject(R.id.id_notes_tv)
	TextView mTabNotesTv;
	
	/** 为 true 时控制条不自动隐藏 **/
	private boolean flag = true;
	/** 屏幕 **/
	private int screenWidth;
	/**
	 * Set in initTabLineWidth from the display metrics, together with screenWidth; the selection
	 * popup uses both for its size.
	 */
	private int screenHeight;

	/** 视频Progressbar播放 *****/
	private TimerTask videoProgressTask;

	@ViewInject(R.id.mvideo)
	VideoView mVideoView;
	@ViewInject(R.id.sb_video_progress)
	SeekBar sbar;

	@ViewInject(R.id.tv_current_time)
	TextView tv_current_time;


	/**
	 * Created in initVideoView and recreated in onRestart, because onStop cancels it;
	 * updateProgress schedules its ticks on it.
	 */
	private Timer timer;
	/**
	 * Pending seek position in seconds, where -1 means none. The play button seeks to it, resets
	 * it to -1 and then starts playback.
	 */
	private int seekbar_video = -1;
	/** 当前Sco记录播放时间 **/
	private int ScoCurrentTime;
	/** Sco session时间 **/
	private int session_time;

	/**
	 * Index of the last selected page. onPageScrolled uses it with the scrolling position to tell
	 * which way the user is swiping.
	 */
	private int currentIndex;
	/**
	 * Screen width in pixels. The tab indicator is a quarter of it wide, one quarter per tab.
	 */
	private int sWitdth;
	private InputMethodManager imm;
	/**handler消息用途**/
	private Handler handler = new Handler() {
		// Runs on the main thread, so Timer tasks send messages here instead of touching views
		// from their own thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Hides the controller bar and the full-screen title, but not while the selection
			// popup is showing, so the controls stay up while the list is open.
			case 789:

				if (popupWindow != null) {
					if (!popupWindow.isShowing() && mediaControler != null) {

						mediaControler.setVisibility(View.GONE);
						rl_full_title.setVisibility(View.GONE);
					}

				} else if (mediaControler != null) {
					mediaControler.setVisibility(View.GONE);
					rl_full_title.setVisibility(View.GONE);
				}

				break;
			// Sent by PlayVideo when a video starts. A one-shot Timer sends the hide message five
			// seconds later.
			case 500:
				Timer singleController = new Timer();
				singleController.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(789);
					}
				}, 5 * 1000);
				break;
			// Posted once a second by the progress task. Times are turned from milliseconds into
			// whole seconds, and the seek bar's maximum is reset whenever the reported duration
			// differs from it.
			case 987:
				duration = mVideoView.getDuration() / 1000;
				 current_time = mVideoView.getCurrentPosition() / 1000;
				int mMax = sbar.getMax();
				sbar.setProgress(current_time);
				if (mMax != duration) {
					sbar.setMax(duration);
				}
				// Minutes are taken modulo 60, so hours drop out: a 3725 s video (1 h 2 min 5 s)
				// displays as 02:05.
				int live_duration_min = (duration / 60) % 60;
				int live_duration_s = duration % 60;
				int live_current_min = (current_time / 60) % 60;
				int live_current_s = current_time % 60;

				// For example, current_time 75 and duration 600 give "01:15/10:00".
				tv_current_time.setText(String.format("%02d:%02d",
						live_current_min, live_current_s)
						+ "/" + String.format("%02d:%02d", live_duration_min, live_duration_s));
				break;
			default:
				break;

			}
		}
	};
	/**
	 * course_sco_id of the sco currently loaded into the player. It is empty until the first
	 * PlayVideo and is the key for the session-time and position updates in the database.
	 */
	private String indexScoID;
	/**
	 * Enrollment state read once in onCreate. It chooses the starting tab and the tab-line offset.
	 * The enroll button reads the database again instead of this field.
	 */
	private boolean userCourseHave;
	private OnMainListener mainListener;

	/**
	 * Rebuilt each time the selection button is pressed. The handler's hide message checks it so
	 * that controls stay visible while it is showing.
	 */
	public PopupWindow popupWindow;

	/**
	 * Copied from the course. Comparing it with CourseType.SINGLEVIDEO decides the floating
	 * header, scroll handling and pausing behaviour.
	 */
	public int courseware_type = 0;
	/**
	 * Video length in seconds, written by the handler's progress tick. onStop saves the position
	 * only once this is nonzero, that is, after at least one tick.
	 */
	private int duration = 0;
	/**
	 * Playback position in seconds, written by the progress tick. It is stored as the sco's resume
	 * point when the user switches sco or leaves the screen.
	 */
	private int current_time = 0;
	/**
	 * Callback with a study flag and item and element ids. An instance is stored through the
	 * OnMainListener method.
	 */
	public interface OnMainListener {
		public void onMainAction(boolean isStudy, int item_id, int element_id);
	}

	/**
	 * Intent extra kept as a string; it becomes "0" when the extra is missing. Several handlers
	 * convert it back with Integer.parseInt.
	 */
	public String course_id;
	public String course_no;
	/**
	 * Null until getCourse succeeds or the offline lookup finds a row. showUI, PlayVideo and the
	 * catalogue code dereference it, so they run only after it is set.
	 */
	public Course mCourse;
	/**
	 * Measured once, on the first global layout, as the sum of the tab bar, title bar and enroll
	 * button heights.
	 */
	public int ohterHeight = 0;
	private int current_index = 0;
	/**
	 * Toggled by the zoom and full-screen back buttons. showMediaControler and the scroll handler
	 * read it.
	 */
	private boolean fullscreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		// Fills every @ViewInject field and binds the @OnClick handler; it must run before any of
		// those views are used.
		ViewUtils.inject(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The enroll button and courseware panel stay hidden until showUI has data to put in them.
		tv.setVisibility(View.INVISIBLE);
		llView.setVisibility(View.INVISIBLE);
		int width = MyApp.getWidth();
		// Sizes the video frame at 16:9. For example, a width of 1080 gives 1080*9/16 = 607
		// (integer division).
		ll_video.setLayoutParams(new LayoutParams(width,width*9/16));
		int ID = getIntent().getIntExtra("course_id", 0);
		course_id = ID + "";
		tv_title.setText("课程信息");
		// Decides the button text here and, later, the starting tab and tab-line position.
		userCourseHave = dbHelper.isUserCourseHave(ID);
		if (userCourseHave) {
			tv.setText("退选该课程");
		} else {
			tv.setText("参加该课程");
		}
		// Online path: the loading dialog stays up until a request callback dismisses it. Offline
		// path: getImsmanifest calls showUI on both success and failure, so a cached course is
		// still displayed. If no course is cached, only the toast appears.
		if (netWorkUtil.isNetworkAvailable()) {

			dialog_loading.show();
			getCourse(ID);
		} else {

			mCourse = dbHelper.findCourseById(ID);

				
			if(mCourse!=null){

				MyApp.setmCourse(mCourse);
				this.courseware_type = mCourse.getCourseware_type();
				this.course_no = mCourse.getCourse_no();
				getImsmanifest();
				
			}

			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
		
		// Runs in both branches, so the Timer exists before any PlayVideo call schedules progress
		// ticks.
		initVideoView();
	}



	/**
	 * POSTs course_id and parses the reply into a CourseBean with Gson. On status 1 it replaces
	 * the cached rows, makes the first returned course current and continues with the manifest
	 * download. Every other outcome dismisses the loading dialog and shows a toast.
	 */
	private void getCourse(int iD) {
		final String fileName = MyApp.getUserJsonDir() + "/"
				+ "oneCourse.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("course_id", course_id);
		
		Log.e("course", "https://portal.example/cs/device/course.do?course_id="+course_id);
		netWorkUtil
				.getHttp()
				.send(HttpRequest.HttpMethod.POST, "https://portal.example/cs/device/course.do", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String json = responseInfo.result;
								
								if (!TextUtils.isEmpty(json) && json != null) {
									
									Gson gson = new Gson();
									CourseBean mBean = null;
									// Malformed JSON leaves mBean null, which falls into the error
									// branch below.
									try {
										mBean = gson.fromJson(json,
												CourseBean.class);
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									}
									if (mBean != null && mBean.getStatus() == 1) {
										List<Course> course = mBean.getCourse();
										// Deletes the existing rows by id first, so that saving
										// them again does not store the same course twice.
										for (int i = 0; i < course.size(); i++) {
											dbHelper.deleteCourseById(course
													.get(i).getId());
										}
										// 保存到数据库
										try {
											// Turns on transactions so that saveAll writes the
											// whole list in one transaction.
											dbUtil.configAllowTransaction(true);
											dbUtil.saveAll(course);
										} catch (DbException e) {
											e.printStackTrace();
										}
										mCourse = course.get(0);
										CourseDetailActivity.this.course_no = mCourse.getCourse_no();
										CourseDetailActivity.this.courseware_type  = mCourse.getCourseware_type();
										getImsmanifest();
									}else{
										// On success the dialog is left open; the manifest
										// download callback closes it.
										dialog_loading.dismiss();
										UIs.showToast_bottom(ctx,
												R.string.network_not_available);
									}
								} else {
									dialog_loading.dismiss();
									UIs.showToast_bottom(ctx,
											R.string.network_not_available);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog_loading.dismiss();
								UIs.showToast_bottom(ctx, R.string.app_name);
							}
						});

	}


	/**
	 * Downloads <course url>/<course_no>/imsmanifest.xml into the course's local directory. On
	 * success the file is handed to parse.getManifestList before the UI is built; on failure the
	 * UI is built anyway. Both callbacks close the loading dialog.
	 */
	public void getImsmanifest(){
		
				String manifestUrl = mCourse.getUrl() + "/" + course_no + "/imsmanifest.xml";

				final String courseFile = MyApp.getCourseDir(course_no) + "/imsmanifest.xml";
				netWorkUtil.getHttp().download(manifestUrl,
						courseFile, new RequestCallBack<File>() {
							
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								dialog_loading.dismiss();
								

								parse.getManifestList(mCourse, courseFile);
								showUI();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								dialog_loading.dismiss();
								
								showUI();
							}

						});
		
	}
	
	public void showUI(){
		
		// A nonzero is_test value reveals the exam button, which opens LocalWebActivity for this
		// course.
		if (mCourse.getIs_test() != 0) {
			iv_exam.setVisibility(View.VISIBLE);
		}
		// For courseware other than a single video, the floating video header is hidden and the
		// alternative detail panel is shown instead.
		if (courseware_type != CourseType.SINGLEVIDEO) {
			ll_top.setVisibility(View.GONE);
			course_other_detail.setVisibility(View.VISIBLE);
		}
		// The listener stays registered and fires on every layout, but isFirst limits the height
		// sum to the first pass.
		ll_tab.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							ohterHeight = ll_tab.getHeight()
									+ rl_title.getHeight() + tv.getHeight();
						}
					}
				});
		MyApp.setmCourse(mCourse);
		tv.setVisibility(View.VISIBLE);
		llView.setVisibility(View.VISIBLE);
		tv_course_name.setText(mCourse.getCourse_name());
		tv_other_course_name.setText(mCourse.getCourse_name());
		// Rounds half up to whole stars; for example, 3.5 becomes 4 and 3.49 becomes 3.
		BigDecimal roundedScore = new BigDecimal(mCourse.getComment_score())
				.setScale(0, BigDecimal.ROUND_HALF_UP);

		rb.setRating(roundedScore.intValue());
		other_rb.setRating(roundedScore.intValue());
		tv_num.setText("(" + mCourse.getComment_count() + ")");
		tv_other_num.setText("(" + mCourse.getComment_count() + ")");
		person_num.setText(mCourse.getElective_count() + "人在学");
		person_other_num.setText(mCourse.getElective_count() + "人在学");
		// llView has only just been made visible. Waiting 300 ms lets it be laid out, so getHeight
		// returns a real height when ll_detail copies it.
		llView.postDelayed(new Runnable() {

			@Override
			public void run() {
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, llView.getHeight());
				ll_detail.setLayoutParams(params);

			}
		}, 300);
		// When the finger lifts in single-video mode, being at the very bottom means scrollY
		// equals the content height minus the viewport height. In that case, outside full screen,
		// the floating header is hidden.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (courseware_type == CourseType.SINGLEVIDEO) {
						int mLastY = mScrollView.getScrollY();
						if (mLastY == sc_ll.getHeight()
								- mScrollView.getHeight()) {

							if (!fullscreen) {

								if (courseware_type == CourseType.SINGLEVIDEO) {

									ll_top.setVisibility(View.GONE);
								}
							}
						}
					}

				}
				// Returning false leaves the touch to the ScrollView, so scrolling still works.
				return false;
			}
		});
		// The pager and tab line are set up only here, after course data exists, so fragments are
		// created once data is loaded.
		init();
		initTabLineWidth();
	}
	/**显示悬浮状态**/
	public void showTitle() {
		// Reveals the floating header. The cover images are shown only when the video is not
		// playing.
		ll_top.setVisibility(View.VISIBLE);

		if (mVideoView.isPlaying()) {
			bg_play.setVisibility(View.GONE);
			bg_video.setVisibility(View.GONE);
		} else {
			bg_play.setVisibility(View.VISIBLE);
			bg_video.setVisibility(View.VISIBLE);
		}

		// Posted so that the scroll runs after the header's visibility change has been applied.
		handler.post(new Runnable() {

			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Page order is intro, directory, evaluate, notes, which gives indexes 0 to 3. The tab click
	 * cases and onPageSelected both rely on that order.
	 */
	private void init() {
		mIntroFg = new IntroFragment();
		mDirectoryFg = new DirectoryFragment();
		mEvaluateFg = new EvaluateFragment();
		mNotesFg = new NotesFragment();
		mFragmentList.add(mIntroFg);
		mFragmentList.add(mDirectoryFg);
		mFragmentList.add(mEvaluateFg);
		mFragmentList.add(mNotesFg);
		
		
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
		// An enrolled user starts on the directory page, which initTabLineWidth matches by
		// shifting the indicator one quarter.
		if (userCourseHave) {
			mPageVp.setCurrentItem(1);
			mTabDirectoryTv.setTextColor(getResources().getColor(R.color.blue));

		} else {
			mPageVp.setCurrentItem(0);
			mTabIntroTv.setTextColor(getResources().getColor(R.color.blue));
		}
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			/**
			 * state滑动中的状态 有三种状态（0，1，2） 1：正在滑动 2：滑动完毕 0：什么都没做。
			 */
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			/**
			 * position :当前页面，及你点击滑动的页面 offset:当前页面偏移的百分比
			 * offsetPixels:当前页面偏移的像素位置
			 */
			@Override
			public void onPageScrolled(int position, float offset,
					int offsetPixels) {

				// The indicator's left margin is offset times a quarter width plus currentIndex
				// quarters. For example, with width 1080 (quarter 270), moving from page 1 to 2 at
				// offset 0.5 gives 135 + 270 = 405.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
						.getLayoutParams();

				// Only neighbouring moves are matched here. Moving back from page 1 to 0 arrives
				// with position 0; at offset 0.25 it gives -(0.75)*270 + 270 = 67.
				if (currentIndex == 0 && position == 0)// 0->1
				{
					lp.leftMargin = (int) (offset * (sWitdth * 1.0 / 4) + currentIndex
							* (sWitdth / 4));
				} else if (currentIndex == 1 && position == 0) // 1->0
				{
					lp.leftMargin = (int) (-(1 - offset) * (sWitdth * 1.0 / 4) + currentIndex
							* (sWitdth / 4));
				} else if (currentIndex == 1 && position == 1) // 1->2
				{
					lp.leftMargin = (int) (offset * (sWitdth * 1.0 / 4) + currentIndex
							* (sWitdth / 4));
				} else if (currentIndex == 2 && position == 1) // 2->1
				{
					lp.leftMargin = (int) (-(1 - offset) * (sWitdth * 1.0 / 4) + currentIndex
							* (sWitdth / 4));
				} else if (currentIndex == 2 && position == 2) // 2->3
				{
					lp.leftMargin = (int) (offset * (sWitdth * 1.0 / 4) + currentIndex
							* (sWitdth / 4));
				} else if (currentIndex == 3 && position == 2) // 3->2
				{
					lp.leftMargin = (int) (-(1 - offset) * (sWitdth * 1.0 / 4) + currentIndex
							* (sWitdth / 4));
				}
				mTabLineIv.setLayoutParams(lp);

			}

			/**
			 * position :当前点击滑动页面的位置
			 */
			@Override
			public void onPageSelected(int position) {
				// On the notes page, a single-video course brings the hidden floating header back
				// exactly as showTitle does. Any other page hides the soft keyboard.
				if (position == 3) {
					if (ll_top.getVisibility() == View.GONE) {
						if (courseware_type == CourseType.SINGLEVIDEO) {
							ll_top.setVisibility(View.VISIBLE);

							if (mVideoView.isPlaying()) {
								bg_play.setVisibility(View.GONE);
								bg_video.setVisibility(View.GONE);
							} else {
								bg_play.setVisibility(View.VISIBLE);
								bg_video.setVisibility(View.VISIBLE);
							}

							handler.post(new Runnable() {

								@Override
								public void run() {
									mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
								}
							});
						}
					}

				}else{
					imm.hideSoftInputFromWindow(mPageVp.getWindowToken(), 0);
					
				}
				
				// All tabs are reset to dark gray first, so that only the selected one is blue.
				resetTextView();
				switch (position) {
				case 0:
					mTabIntroTv.setTextColor(getResources().getColor(
							R.color.blue));
					break;
				case 1:
					mTabDirectoryTv.setTextColor(getResources().getColor(
							R.color.blue));
					break;
				case 2:
					mTabEvaluateTv.setTextColor(getResources().getColor(
							R.color.blue));
					break;
				case 3:
					mTabNotesTv.setTextColor(getResources().getColor(
							R.color.blue));
					break;
				}
				// Updated after each selection so the next scroll measures from the new page.
				currentIndex = position;

			}
		});
	}

	private void resetTextView() {
		mTabIntroTv.setTextColor(Color.DKGRAY);
		mTabDirectoryTv.setTextColor(Color.DKGRAY);
		mTabEvaluateTv.setTextColor(Color.DKGRAY);
		mTabNotesTv.setTextColor(Color.DKGRAY);
	}

	/**
	 * Reads the display metrics used by the tab line and the popup. It sizes the indicator to one
	 * quarter of the screen width and places it under the page that init selected.
	 */
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		screenHeight = dpMetrics.heightPixels;
		sWitdth = screenWidth;

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
				.getLayoutParams();
		lp.width = sWitdth / 4;
		if (userCourseHave) {
			lp.leftMargin = sWitdth / 4;
			mTabLineIv.setLayoutParams(lp);

		} else {
			mTabLineIv.setLayoutParams(lp);
		}

	}

	/**
	 * xUtils binds each listed view id to this handler.
	 */
	@OnClick({ R.id.iv_back, R.id.iv_exam, R.id.bg_play, R.id.tv,
			R.id.iv_play, R.id.id_intro_tv, R.id.id_directory_tv, R.id.id_evaluate_tv,
			R.id.id_notes_tv,R.id.iv_allcourse, R.id.iv_zoom,R.id.iv_full_back })
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:

			finish();

			break;
		case R.id.iv_exam:

			intent = new Intent(this, LocalWebActivity.class);
			intent.putExtra("name", "课程考试");
			intent.putExtra("course_id", course_id);
			startActivity(intent);
			break;
		// Works only when enrolled. Type 1 scos become groups together with their child scos.
		// Playback starts with the first child of the first group, or the group sco itself if it
		// has no children.
		case R.id.bg_play:
			boolean enrolled = dbHelper
					.isUserCourseHave(Integer.parseInt(course_id));
			if (enrolled) {

				ArrayList<Directory> elist = new ArrayList<Directory>();
				List<Scorm> listsco = dbHelper.getScrom(mCourse.getId());
			
				for (int i = 0; i < listsco.size(); i++) {
					Scorm mScorm = listsco.get(i);
					Directory directory = new Directory();
					if (mScorm.getType() == 1) {
						directory.setmScorm(mScorm);
						List<Scorm> childScrom = dbHelper.getChildScrom(mScorm
								.getCourse_sco_id());
						directory.setmScorms(childScrom);
						elist.add(directory);

					}

				}

				if (elist.size() > 0) {
					List<Scorm> childmScorms = elist.get(0).getmScorms();
					if (childmScorms.size() > 0) {
						
						PlayVideo(childmScorms.get(0));
						indexScoID = childmScorms.get(0).getCourse_sco_id();
					} else {
						PlayVideo(elist.get(0).getmScorm());
						indexScoID = elist.get(0).getmScorm()
								.getCourse_sco_id();
					}

				}

			}

			break;
		// Enrollment is read again from the database. Leaving a course requires confirmation and
		// shows the loading dialog; joining one sends the request directly.
		case R.id.tv:
			boolean userCourseHave = dbHelper.isUserCourseHave(Integer
					.parseInt(course_id));
			if (userCourseHave) {
				new AlertDialog.Builder(ctx).setMessage("是否退选该课程")
						.setCancelable(false)
						.setPositiveButton(ctx.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog_loading.show();
								netWorkCourse(true);
							}
						})
						.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();
							}
						}).show();

			} else {
				netWorkCourse(false);
			}
			break;
		case R.id.id_intro_tv:
			mPageVp.setCurrentItem(0);
			break;
		case R.id.id_directory_tv:
			mPageVp.setCurrentItem(1);
			break;
		case R.id.id_evaluate_tv:
			mPageVp.setCurrentItem(2);
			break;
		case R.id.id_notes_tv:
			mPageVp.setCurrentItem(3);
			break;
		// Toggles playback. A pending seekbar_video position is applied, once, before resuming.
		case R.id.iv_play:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			} else {
				if (seekbar_video != -1) {
					mVideoView.seekTo(seekbar_video * 1000);
					seekbar_video = -1;
				}
				mVideoView.start();
			}
			setVideoStatus();
			break;

		// The popup's width is screenHeight/5*2, with integer division first; for example, 1920
		// gives 768. Its height is screenWidth minus the controller and full-screen title heights.
		case R.id.iv_allcourse:
			
			View view = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
			popupWindow = new PopupWindow(view, screenHeight/5*2, screenWidth - mediaControler.getHeight()-rl_full_title.getHeight(), false);
			
			 final ExpandableListView list = (ExpandableListView)view.findViewById(R.id.pop_list);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.AnimationFade); // 设置动画
			popupWindow.setOnDismissListener(new poponDismissListener()); // 设置消失监听
			popupWindow.showAtLocation(rl_full_title, Gravity.RIGHT, 0, 4); // 设置PopupWindow显示在右侧
			//监听popupwindow的菜单布局的onTouch事件
			popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v,MotionEvent event){
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				return false;
			}
			});
			
			ArrayList<Directory> elist = new ArrayList<Directory>();
			List<Scorm> listsco = dbHelper.getScrom(mCourse.getId());
			for (int i = 0; i < listsco.size(); i++) {
				Scorm mScorm = listsco.get(i);
				Directory directory = new Directory();
				if (mScorm.getType() == 1) {
					directory.setmScorm(mScorm);
					List<Scorm> childScrom = dbHelper.getChildScrom(mScorm
							.getCourse_sco_id());
					directory.setmScorms(childScrom);
					elist.add(directory);
					

				}
				PopupListAdapter elvAdapter = new PopupListAdapter(this,ctx, mInflater, elist, indexScoID);
				list.setAdapter(elvAdapter);
				int groupCount = list.getCount();
				// Every group is expanded, and the group click listener below consumes clicks so
				// groups cannot be collapsed.
				for (int m = 0; m < groupCount; m++) {
					list.expandGroup(m);
				}
				list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						
						return true;
					}
				});
				
			}
			
			// While the popup shows, flag is true, so showMediaControler keeps the controls up
			// without scheduling an auto-hide.
			if(popupWindow!=null&&popupWindow.isShowing()){
			flag = true;
			showMediaControler();}
			break;
		// Restores the portrait layout, the same steps as the exit branch of the zoom button.
		case R.id.iv_full_back:
			rl_title.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			int width = MyApp.getHeight();
			rl_full_title.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ll_video.setLayoutParams(new LayoutParams(width,width*9/16));
			iv_zoom.setImageResource(R.drawable.btn_fullsrc_blue);
			fullscreen = false;
			tv_current_time.setVisibility(View.GONE);
			course_detail.setVisibility(View.VISIBLE);
			ll_detail.setVisibility(View.VISIBLE);
			break;
	
		case R.id.iv_zoom:
			if (!fullscreen) {
				rl_title.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// Entering full screen forces landscape, resizes the frame from the app's stored
				// dimensions, and shows the time label and full-screen title.
				ll_video.setLayoutParams(new LayoutParams(MyApp.getHeight(),MyApp.getWidth()));
				iv_zoom.setImageResource(R.drawable.btn_closesrc_blue);
				rl_full_title.setVisibility(View.VISIBLE);
				mediaControler.setVisibility(View.VISIBLE);

				tv_current_time.setVisibility(View.VISIBLE);
				course_detail.setVisibility(View.GONE);
				ll_detail.setVisibility(View.GONE);
				fullscreen = true;
				
			} else {
				rl_title.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
				 width = MyApp.getHeight();
				rl_full_title.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ll_video.setLayoutParams(new LayoutParams(width,width*9/16));
				iv_zoom.setImageResource(R.drawable.btn_fullsrc_blue);
				fullscreen = false;
				tv_current_time.setVisibility(View.GONE);
				course_detail.setVisibility(View.VISIBLE);
				ll_detail.setVisibility(View.VISIBLE);
			}
			break;

		}

	}
	
	/** 更新进度 ***/
	private void updateProgress(final Scorm mScorm) {
		// The previous task is cancelled so that only one task ticks at a time after a sco switch.
		if (videoProgressTask != null) {
			videoProgressTask.cancel();
		}
		// Runs once a second on the Timer thread. While the video plays, it requests a UI refresh
		// and adds one second to session_time, which it stores against indexScoID.
		videoProgressTask = new TimerTask() {
			public void run() {
				if (mVideoView != null && mVideoView.isPlaying()) {
					handler.sendEmptyMessage(987);
					session_time++;
					dbHelper.updateScoSessionTime(session_time, indexScoID);

				}
			}
		};
		// The first run has no delay, so the time label and seek bar update at once.
		timer.scheduleAtFixedRate(videoProgressTask, 0, 1000);
	}

	/** 播放课件 **/
	public void PlayVideo(Scorm mScorm) {
		// Re-selecting the sco that is already playing does nothing. A new sco, the first sco, or
		// a paused player goes through.
		if (TextUtils.isEmpty(indexScoID)
				|| !(mScorm.getCourse_sco_id().equals(indexScoID))
				|| !mVideoView.isPlaying()) {
			// Before switching scos, the outgoing sco's position and learn count are saved, while
			// indexScoID still names it.
			if (!TextUtils.isEmpty(indexScoID)
					&& !(mScorm.getCourse_sco_id().equals(indexScoID))) {
				dbHelper.updateScormJL(current_time, DateUtil.getCurrentTime(),
						indexScoID);
				dbHelper.updateSingleLearnTimes(indexScoID);
			}
			indexScoID = mScorm.getCourse_sco_id();
			ScoCurrentTime = dbHelper.getScormTime(indexScoID);
			dbHelper.updateLearnTimes(mScorm);
			session_time = mScorm.getSession_time();
			
				bg_play.setVisibility(View.GONE);
				bg_video.setVisibility(View.GONE);
			

			refreshCatalogue(indexScoID);
			
			// Builds <course url>/<course_no>/<first segment of sco_url>/1.mp4. For example, a
			// sco_url of "lesson3/index.html" gives ".../lesson3/1.mp4".
			String src = mCourse.getUrl() + "/" + mCourse.getCourse_no() + "/"
			
					+ mScorm.getSco_url().split("/")[0] + "/1.mp4";
			
			  
			
			final boolean downloadHave = dbHelper.isDownloadHave(mScorm
					.getCourse_sco_id());
			// A downloaded sco plays from its local course directory instead of the network.
			if(downloadHave){
				src = MyApp.getCoursePathDir(mCourse.getCourse_no(),
						mScorm.getSco_url().split("/")[0]) + "/1.mp4";
			}
			
			tv_full_title.setText(mScorm.getSco_name());
			mVideoView.setVideoURI(Uri.parse(src));
			mVideoView.seekTo(ScoCurrentTime * 1000);
			mVideoView.start();
			// Starts the five-second auto-hide of the controls.
			handler.sendEmptyMessage(500);

			iv_play.setImageResource(R.drawable.btn_pause_blue);
			updateProgress(mScorm);
		}

	}
	/**
	 * Creates the progress Timer and registers the seek listener. Touching the video shows the
	 * controls, and the prepared and completion callbacks switch the play/pause icon.
	 */
	private void initVideoView() {

		timer = new Timer();
		sbar.setOnSeekBarChangeListener(this);

		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				showMediaControler();
				// Returning false leaves the touch event to the VideoView.
				return false;
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				iv_play.setImageResource(R.drawable.btn_pause_blue);

			}

		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				iv_play.setImageResource(R.drawable.btn_play_blue);
			}
		});

	}

	/**展示控制条**/
	private void showMediaControler() {
		// The full-screen title is shown only in full screen. Any pending hide is dropped; a new
		// five-second hide is scheduled only when flag is false.
		mediaControler.setVisibility(View.VISIBLE);
		if(fullscreen){
			rl_full_title.setVisibility(View.VISIBLE);
		}
		if (handler.hasMessages(789)) {
			handler.removeMessages(789);
		}
		if (!flag) {
			handler.sendEmptyMessageDelayed(789, 5000);
		}

	}

	public void setVideoStatus() {
		if (mVideoView.isPlaying()) {
			iv_play.setImageResource(R.drawable.btn_pause_blue);
		} else {
			iv_play.setImageResource(R.drawable.btn_play_blue);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.pause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop cancelled the Timer, and a cancelled Timer takes no more tasks. The progress task
		// it cancelled too starts again if a sco was loaded.
		timer = new Timer();
		if (videoProgressTask != null) {
			updateProgress(null);
		}
	}

	@Override
	protected void onStop() {

		super.onStop();

		// Both are cancelled so no progress ticks run while the screen is stopped.
		if (timer != null) {
			timer.cancel();
		}
		if (videoProgressTask != null) {
			videoProgressTask.cancel();
		}
		if (mCourse != null) {
			// The position is saved only for single-video courses after at least one progress
			// tick; before that, duration is still 0.
			if (mCourse.getCourseware_type() == CourseType.SINGLEVIDEO && duration!=0) {
				dbHelper.updateScormJL(current_time,
						DateUtil.getCurrentTime(), indexScoID);
				dbHelper.updateSingleLearnTimes(indexScoID);
			}

		}
		
		// Record sync needs the network and runs on an AsyncTask, off the main thread.
		if(netWorkUtil.isNetworkAvailable()){
			new syncLearningRecordTask().execute();
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek. The handler's setProgress calls arrive with fromUser false, so
		// they do not feed back into seekTo.
		if (fromUser) {
			mVideoView.seekTo(progress *1000);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void OnMainListener(OnMainListener buttonClickedListener) {
		mainListener = buttonClickedListener;
	}

	/**
	 * POSTs user_id and course_id to the enroll URL, or to the unenroll URL when isUserHave is
	 * true. The reply holds status, message and elective_count; optInt gives 0 for a missing
	 * status, so that case only shows the message.
	 */
	public void netWorkCourse(boolean isUserHave) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("course_id", course_id);
		String url;
		if (!isUserHave) {
			url = "https://portal.example/cs/device/course!elective.do";// 选课
		} else {
			url = "https://portal.example/cs/device/course!unelective.do";// 退选课程
		}
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog_loading.dismiss();
						String json = responseInfo.result;
						JSONObject jsonObj = null;
						try {
							jsonObj = new JSONObject(json);
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not valid JSON is reported as a connection problem.
							UIs.showToast(ctx, "请检查网络连接！", Toast.LENGTH_SHORT);
							return;
						}
						int status = jsonObj.optInt("status");
						String message = jsonObj.optString("message");
						int elective_count = jsonObj.optInt("elective_count");
						if (status == 1) {
							if (isUserHave) {
								// Leaving a course first cancels any running sco downloads of this
								// course, looked up by course_sco_id. It then notifies the
								// download manager and deletes the course's local data and
								// enrollment row.
								List<Scorm> scormList = dbHelper
										.getScormList(mCourse.getId());
								for (int i = 0; i < scormList.size(); i++) {
									HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers
											.get(scormList.get(i)
													.getCourse_sco_id());
									if (httpHandler != null) {
										httpHandler.cancel();
									}
								}

								downloadManager.onNewDownLoad();
								dbHelper.deleteCourse(mCourse.getId(),
										mCourse.getCourse_no());

								dbHelper.unelectiveCourse(
										Integer.parseInt(course_id),
										mCourse.getCourse_no());
								// In single-video mode the cover images return if the floating
								// header is visible, and playback pauses.
								if (courseware_type == CourseType.SINGLEVIDEO) {
									if (ll_top.getVisibility() == View.VISIBLE) {
										bg_play.setVisibility(View.VISIBLE);
										bg_video.setVisibility(View.VISIBLE);
									} else {
										bg_play.setVisibility(View.GONE);
										bg_video.setVisibility(View.GONE);
									}
									mVideoView.pause();

								}
								tv.setText("参加该课程");

							} else {
								// Any existing enrollment row is removed before the new one is
								// saved with the current time, so the course is not recorded
								// twice.
								dbHelper.unelectiveCourse(
										Integer.parseInt(course_id),
										mCourse.getCourse_no());

								User_Course user_Course = new User_Course();
								user_Course.setCourse_id(Integer
										.parseInt(course_id));
								user_Course.setElective_time(DateUtil
										.getCurrentTime());
								// 保存到数据库
								try {
									dbHelper.getDbUtils().save(user_Course);
								} catch (DbException e) {
									e.printStackTrace();
								}
								tv.setText("退选该课程");

							}
							
							// The new learner count from the server is cached and shown on both
							// headers.
							dbHelper.updateCourseElectiveCount(
									Integer.parseInt(course_id),
									elective_count);
							person_num.setText(elective_count + "人在学");
							person_other_num.setText(elective_count + "人在学");
							
							// The pager moves to the directory page. The adapter receives
							// isUserHave, which is the state before this request, with no group or
							// child selected (-1, -1).
							mPageVp.setCurrentItem(1);
							
							mFragmentAdapter.getItemPosition(mDirectoryFg,
									isUserHave, -1,-1);
							UIs.showToast(ctx,message,Toast.LENGTH_SHORT);

						} else {
							UIs.showToast(ctx,message,Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						UIs.showToast(ctx, "请检查网络连接！", Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * When the popup closes, auto-hide is re-enabled and the controls are hidden at once, since
	 * the popup no longer keeps them up.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			flag= false; 
			handler.sendEmptyMessage(789);
		}

	}

	@SuppressLint("NewApi")
	public void onVideoPause() {
		boolean downloadHave = dbHelper.isDownloadHave(indexScoID);
			if (courseware_type == CourseType.SINGLEVIDEO && downloadHave) {
				if (ll_top.getVisibility() == View.VISIBLE) {
					bg_play.setVisibility(View.VISIBLE);
					bg_video.setVisibility(View.VISIBLE);
				} else {
					bg_play.setVisibility(View.GONE);
					bg_video.setVisibility(View.GONE);
				}
				mVideoView.pause();
			}

	}
	/**
	 * Rebuilds the same group list as the play button and finds the sco in it. A match on a group
	 * sco marks group i with child -1; a match on a child marks (i, j). For example, the second
	 * child of the first group gives (0, 1).
	 */
	private void refreshCatalogue(String index) {
		ArrayList<Directory> elist = new ArrayList<Directory>();
		List<Scorm> listsco = dbHelper.getScrom(mCourse.getId());
		for (int i = 0; i < listsco.size(); i++) {
			Scorm mScorm = listsco.get(i);
			Directory directory = new Directory();
			if (mScorm.getType() == 1) {
				directory.setmScorm(mScorm);
				List<Scorm> childScrom = dbHelper.getChildScrom(mScorm
						.getCourse_sco_id());
				directory.setmScorms(childScrom);

				elist.add(directory);
			}
		}
		if (elist.size() > 0) {
			for (int i = 0; i < elist.size(); i++) {
				// index must be non-null; PlayVideo always sets indexScoID before calling here.
				if (index.equals(elist.get(i).getmScorm().getCourse_sco_id())) {

					mFragmentAdapter.getItemPosition(mDirectoryFg, true, i,-1);
				} else {
					List<Scorm> childmScorms = elist.get(i).getmScorms();
					for (int j = 0; j < childmScorms.size(); j++) {
						if (index.equals(childmScorms.get(j).getCourse_sco_id())) {
							mFragmentAdapter.getItemPosition(mDirectoryFg,
									true, i, j);
						}
					}

				}
			}
		}
	}
	
	/**
	 * Runs netWorkUtil.syncStudyRecord with the database helper, uuid and user_id on a background
	 * thread, as started from onStop.
	 */
	private class syncLearningRecordTask extends AsyncTask<String, Integer, String>{
		
		String studyRecord = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			netWorkUtil.syncStudyRecord(dbHelper,uuid,user_id);
			
			return studyRecord;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	
}
