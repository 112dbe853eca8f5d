/*
 * Shows a list of courses whose source and controls depend on the integer "type" extra. Rows are
 * always read from the local database through dbHelper. Network-backed types first POST a request,
 * save the JSON reply to a per-user file, write its courses into the database, and then reload the
 * list. If the request fails or the device is offline, the list is still reloaded from the
 * database. putValue must set url and coursePath before DownloadJson runs, because getFileJson
 * reads the same file. courseList is both what the adapter displays and what swipe-delete indexes
 * by position.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_dlyxx.adapter.DateAdapter;
import com.callerix.cloudclassroom_dlyxx.adapter.MonthDateAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Channel;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.CourseBean;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.bean.UserCourseBean;
import com.callerix.cloudclassroom_dlyxx.bean.UserCourseBean1;
import com.callerix.cloudclassroom_dlyxx.bean.User_Course;
import com.callerix.cloudclassroom_dlyxx.download.DownloadCourseManager;
import com.callerix.cloudclassroom_dlyxx.tools.ActionSheet;
import com.callerix.cloudclassroom_dlyxx.tools.DateUtil;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.view.HorizontalListViewdate;
import com.callerix.cloudclassroom_dlyxx.widget.DelSlideListView;
import com.callerix.cloudclassroom_dlyxx.widget.OnDeleteListioner;
import com.callerix.training.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-delete listener, action-sheet callback and dialog-cancel listener, so a
 * delete flows from onDelete through the sheet's onClick(int) into deleteItem.
 */
public class CourseListActivity extends BaseActivity implements
		OnDeleteListioner, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

	@ViewInject(R.id.delListView)
	DelSlideListView mListView;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.pb_size)
	ProgressBar pb_size;
	@ViewInject(R.id.pb_tv)
	TextView pb_tv;
	@ViewInject(R.id.download_bottom)
	RelativeLayout download_bottom;
	@ViewInject(R.id.include_new)
	View include_new;
	@ViewInject(R.id.times_date)
	RelativeLayout rl_date;
	@ViewInject(R.id.times_month)
	HorizontalListViewdate hl_month;
	@ViewInject(R.id.times_year)
	HorizontalListViewdate hl_year;
	@ViewInject(R.id.hsv_content)
	LinearLayout hsv_content;
	@ViewInject(R.id.hsv_view)
	HorizontalScrollView hsv_view;// 已完成轨迹
	@ViewInject(R.id.btn_select)
	ImageView iv_date;
	@ViewInject(R.id.times_riqi)
	HorizontalListViewdate hl_rq;// 时间期限

	/**
	 * The labels match, index for index, the day offsets used in DatePicker (for example "半年" at
	 * index 3 maps to -182 days).
	 */
	String[] periods = { "30天", "60天", "90天", "半年", "一年" };
	private DateAdapter periods_dateAdapter;

	/**
	 * Replaced on every reload and handed to the adapter, so list positions from the view index
	 * into this list in deleteItem.
	 */
	private List<Course> courseList;
	private String[] months;
	private CourseListAdapter adapter;

	/**
	 * Comes from the intent, and is sent as the subject for type 8. For type 3, getViewData
	 * overwrites it with the current calendar year.
	 */
	private int subject_id;
	/**
	 * Selects the branch in putValue, getFileJson, getViewData and deleteItem; the branches handle
	 * values 0 through 8.
	 */
	private int courseType;
	/**
	 * Holds the list position between the swipe-delete callback and the user's action-sheet
	 * choice.
	 */
	private int delId;

	private ArrayList<View> view_list;// 已完成轨迹时间列表
	/**
	 * Index into the years array of MonthlyPicker, kept so a month tap combines with the last
	 * chosen year.
	 */
	protected int selectYear;
	/**
	 * True while the year/month strip is shown instead of the period strip.
	 */
	private boolean isYearsHiden = false;

	/**
	 * Both are set by putValue and then read by DownloadJson (target URL and file) and getFileJson
	 * (file to parse).
	 */
	private String url;
	private String coursePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_course);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		courseType = getIntent().getIntExtra("type", 0);
		subject_id = getIntent().getIntExtra("subject_id", 0);
		String name = getIntent().getStringExtra("name");
		tv_title.setText(name);
		courseList = new ArrayList<Course>();
		// Loads cached rows before any network call, so the list is filled immediately; putValue
		// may replace them later.
		courseList = dbHelper.getCourseList(courseType, subject_id);

		adapter = new CourseListAdapter(ctx, courseList, courseType);
		mListView.setAdapter(adapter);
		mListView.setDeleteListioner(this);
		adapter.setOnDeleteListioner(this);// 给适配器设置监听事件
		putValue();

		// Opens the detail screen keyed by the tapped row's course id rather than its position.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Course item = (Course) adapter.getItem(position);
				Intent intent = new Intent(ctx, CourseDetailActivity.class);
				intent.putExtra("course_id", item.getId());
				ctx.startActivity(intent);
			}
		});

	}

	/**
	 * 按课程类型设置请求参数并加载数据
	 */
	public void putValue() {

		// "user_id=2&channel_id=1(1 新课专区 2 经典复训 3 测验专区 4已完成)"
		RequestParams params = new RequestParams();
		// Types 0–3 and 6–8 download and then refresh, type 4 reads only local data, and type 5
		// also installs the period filter. Any other value leaves the list as loaded in onCreate.
		switch (courseType) {
		case 0:// 我的课程
			params.addBodyParameter("user_id", user_id);
			coursePath = MyApp.getUserJsonDir() + "/user_course.json";
			url = "https://www.training-portal.example/cs/device/user_course.do";
			// 继续执行下一分支
		case 1:// 已完成课程
		case 2:// 已选课课程
		case 3:
			// user_id=1
			params.addBodyParameter("user_id", user_id);
			coursePath = MyApp.getUserJsonDir() + "/1user_course.json";
			url = "https://www.training-portal.example/cs/device/user_course.do";
			DownloadJson(params);
			break;
		case 4:// 已下载课件 {课程来源标识---下载管理}
			download_bottom.setVisibility(View.VISIBLE);
			getViewData();
			break;
		case 5:// 新课上线 {课程来源标识---资源中心标识}
			include_new.setVisibility(View.VISIBLE);
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("channel_id", "1");
			coursePath = MyApp.getUserJsonDir() + "/newcourse.json";
			url = "https://www.training-portal.example/cs/device/channel!course.do";
			DatePicker();
			DownloadJson(params);
			break;
		case 6:// 经典复训 {课程来源标识---资源中心标识}
			// user_id=1&channel_id=2
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("channel_id", "2");
			coursePath = MyApp.getUserJsonDir() + "/hostcourse.json";
			url = "https://www.training-portal.example/cs/device/channel!course.do";
			DownloadJson(params);
			break;
		case 7:// 测验专区{课程来源标识---资源中心标识}
				// user_id=1&channel_id=3
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("channel_id", "3");
			coursePath = MyApp.getUserJsonDir() + "/testcourse.json";
			url = "https://www.training-portal.example/cs/device/channel!course.do";
			DownloadJson(params);
			break;
		case 8:// 选课中心{课程来源标识---资源中心标识}
				// user_id=1&subject_id=26
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("subject_id", subject_id + "");
			coursePath = MyApp.getUserJsonDir() + "/" + subject_id
					+ "course.json";
			url = "https://www.training-portal.example/cs/device/course!list.do";
			DownloadJson(params);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds one tab per year from DateUtil.Arr_YearsDate, each a quarter of the screen wide.
	 * Index 0 is labelled "本年度" and the others "<year>年". The first tab starts selected and loads
	 * its completed courses; a tap restyles every tab as unselected, highlights the tapped one and
	 * reloads for years[j].
	 */
	private void getYWCdate() {
		// 已完成时间
		view_list = new ArrayList<View>();
		final String[] years = DateUtil.Arr_YearsDate();
		for (int i = 0; i < years.length; i++) {
			View view = LayoutInflater.from(ctx).inflate(
					R.layout.item_ywcdate, null);
			final TextView tv = (TextView) view.findViewById(R.id.tv);
			final View line = view.findViewById(R.id.line);
			// Captured so each click listener knows its own tab index; tv and line are likewise
			// the tapped tab's own views.
			final int j = i;
			if (i == 0) {
				tv.setText("本年度");
			} else {
				tv.setText(years[i] + "年");
			}
			tv.setGravity(Gravity.CENTER);
			view_list.add(view);
			hsv_content.addView(view, MyApp.getWidth() / 4,
					ViewGroup.LayoutParams.MATCH_PARENT);
			tv.setTextAppearance(ctx, R.style.Variable_date);
			line.setVisibility(View.GONE);

			if (i == 0) {
				tv.setTextAppearance(ctx, R.style.VariableCheck_date);
				line.setVisibility(View.VISIBLE);
				courseList = dbHelper.getCourseListYWC(years[0]);
				adapter.setList(courseList);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scrolls by (j - 1) steps of a fifth of the screen width.
					hsv_view.smoothScrollTo(
							(j - 1) * (int) (MyApp.getWidth() / 5 + 0.5f), 0);
					for (View views : view_list) {
						TextView tv = (TextView) views.findViewById(R.id.tv);
						View line = views.findViewById(R.id.line);
						tv.setTextAppearance(ctx, R.style.Variable_date);
						line.setVisibility(View.GONE);
					}
					tv.setTextAppearance(ctx, R.style.VariableCheck_date);
					line.setVisibility(View.VISIBLE);
					courseList = dbHelper.getCourseListYWC(years[j]);
					adapter.setList(courseList);
				}

			});
		}
	}

	// 下载网络加载
	private void DownloadJson(RequestParams params) {

		// When offline or on failure the screen still shows whatever the database already holds,
		// through getViewData.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, coursePath,
					params, true, new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							dialog_loading.dismiss();
							// On success the reply is parsed from the file at coursePath, not from
							// the response object.
							getFileJson();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog_loading.dismiss();
							getViewData();
						}

					});
		} else {
			getViewData();
		}
	}

	/**
	 * 解析下载的课程数据并保存到数据库
	 */
	private void getFileJson() {

		// The switch parses only types 1–3 and 5–8; for other types, or an empty file, it only
		// falls through to getViewData.
		String json = FileUtil.ReadTxtFile(coursePath);
		List<Course> course = null;
		if (!TextUtils.isEmpty(json) && json != null) {
			Gson gson = new Gson();
			UserCourseBean coursebean;
			switch (courseType) {
			case 1:// 已完成课程
			case 2:// 已选课课程
			case 3:
				// The same JSON is read twice: once as Course rows and once as User_Course link
				// rows. The two lists are index-aligned, so entry i of user_course supplies the id
				// for course i.
				coursebean = gson.fromJson(json, UserCourseBean.class);
				UserCourseBean1 usercoursebean;

				usercoursebean = gson.fromJson(json, UserCourseBean1.class);
				if (coursebean.getStatus() == 1) {
					course = coursebean.getUser_course();
					List<User_Course> user_course = usercoursebean
							.getUser_course();
					for (int i = 0; i < course.size(); i++) {
						course.get(i).setId(user_course.get(i).getCourse_id());
						// Old copies of each returned course are removed first, so the saveAll
						// below leaves one row per id.
						dbHelper.deleteCourseById(course.get(i).getId());
					}
					// The whole user-course link table is cleared and replaced by the server's
					// list.
					dbHelper.deleteUserCourse();
					try {
						dbUtil.configAllowTransaction(true);
						dbUtil.saveAll(course);
						dbUtil.saveAll(user_course);
					} catch (DbException e) {
						e.printStackTrace();
					}

				}
				break;
			case 5:// 新课上线 {课程来源标识---资源中心标识}
			case 6:// 经典复训 {课程来源标识---资源中心标识}
			case 7:// 测验专区{课程来源标识---资源中心标识}
				CourseBean channelCourse = gson.fromJson(json, CourseBean.class);
				if (channelCourse.getStatus() == 1) {
					course = channelCourse.getCourse();
					List<Channel> ChannelList = new ArrayList<Channel>();
					for (int i = 0; i < course.size(); i++) {
						Channel channel = new Channel();
						// Maps screen type to the channel_id sent in putValue: 5→1, 6→2, 7→3. For
						// example, type 6 yields channel 2, matching the "channel_id" "2" body
						// parameter.
						channel.setChannel_id(courseType - 4);
						channel.setCourse_id(course.get(i).getId());
						channel.setSn(course.get(i).getSn());
						ChannelList.add(channel);
						dbHelper.deleteCourseById(course.get(i).getId());
					}
					try {
						dbUtil.configAllowTransaction(true);
						// Drops only this channel's link rows before saving the new ones, so other
						// channels keep their links.
						dbUtil.delete(Channel.class, WhereBuilder.b(
								"channel_id", "=", courseType - 4));
						dbUtil.saveAll(ChannelList);
						dbUtil.saveAll(course);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			case 8:// 选课中心{课程来源标识---资源中心标识}
				CourseBean subjectCourse = gson.fromJson(json, CourseBean.class);
				if (subjectCourse.getStatus() == 1) {
					course = subjectCourse.getCourse();
					// The helper receives the subject id and the downloaded list and does the
					// storing itself.
					dbHelper.deleteSubjectCourse(subject_id, course);
				}
				break;
			default:
				break;
			}

		}

		// Runs on every path, including a non-1 status or an empty file, so the list always
		// reflects the database afterwards.
		getViewData();
	}

	/**
	 * 获取取出显示的数据
	 */
	public void getViewData() {
		// Type 3 is shown by year through getYWCdate rather than by type and subject. subject_id
		// is then set to the current year, e.g. a later getCourseList call would receive the year
		// as its subject argument.
		if (courseType == 3) {
			hsv_view.setVisibility(View.VISIBLE);
			getYWCdate();
			subject_id = Calendar.getInstance().get(Calendar.YEAR);
		} else {
			courseList = dbHelper.getCourseList(courseType, subject_id);// 获取课件信息
			adapter.setList(courseList);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redraws rows with the current list each time the screen becomes visible; for the
		// downloads view it also refreshes the storage bar.
		adapter.notifyDataSetChanged();
		if (courseType == 4) {
			getFreeSpace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only types 1, 2 and 4 are reloaded from the database on return; other types keep their
		// current list.
		if (courseType == 4 || courseType == 1 || courseType == 2) {
			getViewData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean isCandelete(int position) {
		// Matches the types deleteItem can act on: downloaded courses removed locally, and elected
		// or completed courses unelected on the server.
		if (courseType == 2 || courseType == 4 || courseType == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDelete(int ID) {
		delId = ID;

		// The delete itself waits for the action-sheet choice, which arrives in onClick(int).
		ActionSheet.showSheet(this, this, this, courseType);
	}

	@Override
	public void onBack() {

	}

	/**
	 * 删除已下载课程或取消选课
	 * 
	 * @param id
	 *            列表位置
	 */
	private void deleteItem(final int id) {
		// id is a list position, so it must still index courseList when the sheet answer comes
		// back.
		final Course course = courseList.get(id);
		final int course_id = course.getId();
		if (courseType == 4) {
			// Every running download of this course's parts is cancelled first, looked up by
			// course_sco_id in the download manager's handler map. downloadManager.onNewDownLoad
			// is then called before the stored rows are deleted.
			List<Scorm> scormList = dbHelper.getScormList(course_id);
			for (int i = 0; i < scormList.size(); i++) {
				HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers
						.get(scormList.get(i).getCourse_sco_id());
				if (httpHandler != null) {
					httpHandler.cancel();
				}
			}
			downloadManager.onNewDownLoad();
			dbHelper.deleteCourse(course_id, course.getCourse_no());
			// The list, the sliding row and the adapter are updated together, so positions stay
			// aligned with the view.
			courseList.remove(id);
			mListView.deleteItem();
			adapter.notifyDataSetChanged();
		} else if (courseType == 2 || courseType == 1) {// 已选课课程--|已完成课程
			if (netWorkUtil.isNetworkAvailable()) {
				dialog_loading.show();
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", user_id);
				params.addBodyParameter("course_id", "" + course_id);
				// The unelect reply is written to its own file and read back; an unreadable or
				// empty reply shows the network-check toast.
				final String path = MyApp.getUserJsonDir() + "/unelective.json";
				netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
						"https://www.training-portal.example/cs/device/course!unelective.do", path,
						params, new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								dialog_loading.dismiss();
								String json = FileUtil.ReadTxtFile(path);
								if (!TextUtils.isEmpty(json) && json != null) {
									JSONObject jsonObj = null;
									try {
										jsonObj = new JSONObject(json);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (jsonObj == null) {
										UIs.showToast_bottom(ctx, "请检查网络连接！");
										return;
									}
									int status = jsonObj.optInt("status");
									String message = jsonObj
											.optString("message");
									int elective_count = jsonObj
											.optInt("elective_count");
									// Only status 1 changes local data: the course is unelected,
									// its elective count is set to the server's elective_count,
									// and the row is removed. Any other status just shows the
									// server's message.
									if (status == 1) {
										dbHelper.unelectiveCourse(course_id,
												course.getCourse_no());
										dbHelper.updateCourseElectiveCount(
												course_id, elective_count);
										courseList.remove(id);
										mListView.deleteItem();
										adapter.notifyDataSetChanged();
										UIs.showToast(ctx, message, Toast.LENGTH_SHORT);
									} else {
										UIs.showToast(ctx, message, Toast.LENGTH_SHORT);
									}
								} else {
									UIs.showToast_bottom(ctx, "请检查网络连接！");
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog_loading.dismiss();
								UIs.showToast_bottom(ctx, "请检查网络连接！");
							}
						});
			} else {
				// Offline, nothing is removed; only the adapter is refreshed.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		// Button 0 is the delete/unelect choice; every other button leaves the row in place.
		case 0:// 删除----取消课件
			deleteItem(delId);
			break;
		default:
			break;
		}
	}

	/**
	 * 时间周期选择
	 */
	private void DatePicker() {

		// Period filter for type 5. A tap marks the selected label and reloads courses from
		// days[position] days back to now, e.g. position 2 passes -90 to DateUtil.getBetweenTime.
		// The list then jumps back to the top.
		periods_dateAdapter = new DateAdapter(this, periods);
		hl_rq.setAdapter(periods_dateAdapter);
		hl_rq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				periods_dateAdapter.setSelectPosition(position);
				periods_dateAdapter.notifyDataSetChanged();
				int[] days = { -30, -60, -90, -182, -365 };
				for (int i = 0; i < 5; i++) {
					if (i == position) {
						int day = days[position];
						courseList = dbHelper.loadCourseList(DateUtil
								.getBetweenTime(day));
					}
				}
				adapter.setList(courseList);
				mListView.setSelection(0);
			}
		});
	}

	/**
	 * 年月更改
	 */
	public void MonthlyPicker() {
		// 获取当前日期
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1.
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;

		// 获取当前可选年份和月份
		final String[] years = DateUtil.Arr_YearsDate();

		// The current year offers only the months from DateUtil.Arr_MonthDate; earlier years offer
		// all twelve, newest first.
		final String[] cal_month = DateUtil.Arr_MonthDate();
		months = new String[month];
		months = cal_month;
		selectYear = 0;
		final MonthDateAdapter month_dateAdapter = new MonthDateAdapter(this,
				months);
		hl_month.setAdapter(month_dateAdapter);
		hl_month.setSelection(0);
		month_dateAdapter.setSelectPosition(0);

		final DateAdapter year_dateAdapter = new DateAdapter(this, years);
		hl_year.setAdapter(year_dateAdapter);
		year_dateAdapter.setSelectPosition(0);
		year_dateAdapter.notifyDataSetChanged();

		// The query pattern is "'<year>-<month>%'", so courses whose date text starts with that
		// year and month match. For example, an earlier year starts at month "12".
		String select_date = year + "-" + months[0];
		courseList = dbHelper.loadNYCourseList("'" + select_date + "%'");
		adapter.setList(courseList);
		mListView.setSelection(0);

		hl_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored so later month taps build their pattern with this year.
				selectYear = position;
				year_dateAdapter.setSelectPosition(position);
				year_dateAdapter.notifyDataSetChanged();
				String select_date;
				if (position == 0) {
					// Switching years swaps the months array, which the month listener indexes,
					// and resets the month selection to the first entry.
					months = cal_month;
					month_dateAdapter.refresh(months, 0);
					month_dateAdapter.setSelectPosition(0);
					month_dateAdapter.notifyDataSetInvalidated();
					select_date = years[0] + "-" + months[0];
					courseList = dbHelper
							.loadNYCourseList("'" + select_date + "%'");
				} else {
					months = new String[] { "12", "11", "10", "09", "08",
							"07", "06", "05", "04", "03", "02", "01" };
					month_dateAdapter.refresh(months, 0);
					month_dateAdapter.setSelectPosition(0);
					month_dateAdapter.notifyDataSetInvalidated();
					select_date = years[position] + "-" + months[0];
					courseList = dbHelper
							.loadNYCourseList("'" + select_date + "%'");
				}
				adapter.setList(courseList);
				mListView.setSelection(0);
			}
		});
		hl_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				month_dateAdapter.setSelectPosition(position);
				month_dateAdapter.notifyDataSetChanged();

				// Combines the remembered year index with the tapped month in the current months
				// array.
				String select_date = years[selectYear] + "-" + months[position];
				courseList = dbHelper.loadNYCourseList("'" + select_date + "%'");

				adapter.setList(courseList);
				mListView.setSelection(0);
			}
		});
	}

	@OnClick({ R.id.btn_select, R.id.iv_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select:// 切换轨迹分类
			// Toggles between the period strip and the year/month strip. Returning to periods
			// resets the selection to the first period and reloads the unfiltered list for this
			// type and subject.
			if (isYearsHiden) {
				isYearsHiden = false;
				iv_date.setImageResource(R.drawable.botton_qijian);
				rl_date.setVisibility(View.GONE);
				hl_rq.setVisibility(View.VISIBLE);
				periods_dateAdapter.setSelectPosition(0);
				courseList = dbHelper.getCourseList(courseType, subject_id);// 获取课件信息
				adapter.setList(courseList);
			} else {
				isYearsHiden = true;
				iv_date.setImageResource(R.drawable.botton_nianyue);
				rl_date.setVisibility(View.VISIBLE);
				hl_rq.setVisibility(View.GONE);
				MonthlyPicker();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}

	public void getFreeSpace() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs statfs = new StatFs(path.getPath());
		long blocSize = statfs.getBlockSize(); // 获取block的SIZE
		long totalblocks = statfs.getBlockCount();// 获取BLOCK数量
		long availaBlock = statfs.getAvailableBlocks();// 可使用的BLOCK的数量
		// Sizes are block count times block size from StatFs on external storage.
		long totalSize = blocSize * totalblocks; // 总字节数
		long availSize = availaBlock * blocSize;// 可使用的空间
		long fileSize = FileUtil.getFileSize();
		String totalText = Formatter.formatFileSize(context, totalSize);
		String availText = Formatter.formatFileSize(context, availSize);
		String fileText = Formatter.formatFileSize(context, fileSize);
		String otherText = Formatter.formatFileSize(context, totalSize - fileSize
				- availSize);
		pb_tv.setText("总空间:" + totalText + "/剩余:" + availText);
		// Used share in whole percent, e.g. 32 GB total with 8 GB free gives (24 × 100) / 32 = 75,
		// which is shown on a bar with max 100.
		long usedPercent = ((totalSize - availSize) * 100) / totalSize;

		pb_size.setMax(100);
		pb_size.setProgress(Long.valueOf(usedPercent).intValue());
	}
}
