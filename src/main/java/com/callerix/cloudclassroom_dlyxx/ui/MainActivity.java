/*
 * Main screen of the cloud classroom app. It builds a four-tab fragment host and, when the network
 * is available, starts a chain of background POST requests. The login reply is read first and
 * stored; the push tags are then synced and the user's course tables refreshed. On each start that
 * is not judged to be in the background, it checks the account status, which can log the user out,
 * and fetches notices, calling a registered listener once they are parsed. Most requests download
 * JSON to files under the user JSON directory and read them back in their callbacks, and the
 * shared target field carries some of those paths between steps. An AsyncTask offers APK updates.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.Login;
import com.callerix.cloudclassroom_dlyxx.bean.UserCourseBean;
import com.callerix.cloudclassroom_dlyxx.bean.UserCourseBean1;
import com.callerix.cloudclassroom_dlyxx.bean.User_Course;
import com.callerix.cloudclassroom_dlyxx.tools.FileHelper;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.SpCourseUrl;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.CategoryFragment;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.CourseNavigationFragment;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.LearnCenterFragment;
import com.callerix.cloudclassroom_dlyxx.ui.fragment.RecommendFragment;
import com.callerix.training.MyApp;
import com.callerix.training.ui.MainCategoryActivity;
import com.callerix.training.util.IntenetUtil;
import com.callerix.training.util.SharedPrefrece;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;

	/**
	 * Used as tab tags, filled in onCreate from string resources. It is indexed in step with
	 * fragmentArray and iconArray, so all three must keep the same order and length (four here).
	 */
	private String[] titleArrays;
	private Class fragmentArray[] = { RecommendFragment.class, CategoryFragment.class,
			CourseNavigationFragment.class, LearnCenterFragment.class };
	private int[] iconArray = { R.drawable.menu01, R.drawable.menu02, R.drawable.menu07,
			R.drawable.menu03 };
	/**
	 * Path of the JSON file the current download writes. The login, tag-sync and registration
	 * steps all reuse it, so a callback reads whatever was assigned last; getLogindatainfo reads
	 * it before printUUid overwrites it.
	 */
	private String target;
	/**
	 * Preferences file "ta_config"; its stored username is sent as the ID card at login.
	 */
	public SharedPreferences sp;
	private FileHelper fileHelper;
	/**
	 * Optional hook run after notices are parsed into the database. It is set from outside through
	 * setButtonClickedListener and may stay null.
	 */
	private OnButtonClickedListener buttonClickedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		sp = getSharedPreferences("ta_config", MODE_PRIVATE);
		// Checked for null here and again before the course-table writes.
		if (dbHelper != null)
			dbHelper.updateAllDownload();
		titleArrays = new String[] { getResources().getString(R.string.fm_recommend),
				getResources().getString(R.string.fm_category),
				getResources().getString(R.string.coursenavigation),
				getResources().getString(R.string.fm_learn_center), };

		// Only the login chain needs a network. The tabs and the stats report below run either
		// way, so the screen still appears offline.
		if (netWorkUtil.isNetworkAvailable())
			getCloudRoomLogin();
		setupTabView(titleArrays);
		dataSTAT();
	}

	private void getCloudRoomLogin() {
		RequestParams params = new RequestParams();
		// The string "no" is sent when no username has been saved.
		params.addBodyParameter("idcard", sp.getString("username", "no"));
		target = MyApp.getUserJsonDir() + "/login.json";
		HttpUtils http = netWorkUtil.getHttp();
		http.download(HttpRequest.HttpMethod.POST,
				"https://www.classroom.example/cs/device/login!mobileLogin.do", target,
				params, false, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						// The reply has already been written to target, so the parser reads that
						// file rather than the response object. Failures are dropped silently, so
						// the later steps of the chain never run.
						getLogindatainfo();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});

	}

	public void getUserCourse() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		final String coursePath = MyApp.getUserJsonDir() + "/user_course.json";
		String url = "https://www.classroom.example/cs/device/user_course.do";
		HttpUtils http = netWorkUtil.getHttp();
		http.download(HttpRequest.HttpMethod.POST, url, coursePath, params, false,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						// The loading dialog is dismissed on both success and failure, before any
						// parsing.
						dialog_loading.dismiss();
						String json = FileUtil.ReadTxtFile(coursePath);
						// An empty file stops here, leaving the database untouched.
						if (TextUtils.isEmpty(json) || json == null)
							return;
						Gson gson = new Gson();
						// The same JSON is parsed twice, and the user_course list comes back as
						// Course records from one bean and as User_Course records from the other.
						UserCourseBean coursebean = gson
								.fromJson(json, UserCourseBean.class);
						UserCourseBean1 usercoursebean = gson.fromJson(json,
								UserCourseBean1.class);

						if (coursebean.getStatus() == 1) {
							List<Course> course = coursebean.getUser_course();
							List<User_Course> user_course = usercoursebean
									.getUser_course();
							// The two lists are paired by index: course i takes its id from
							// user_course i. This assumes the server returns both in the same
							// order and that user_course has at least as many entries. The old row
							// with that id is deleted before the new one is saved.
							for (int i = 0; i < course.size(); i++) {
								course.get(i).setId(user_course.get(i).getCourse_id());
								if (dbHelper != null)
									dbHelper.deleteCourseById(course.get(i).getId());
							}
							if (dbHelper != null) {
								// Removes the old user-course links before the new ones are saved.
								dbHelper.deleteUserCourse();
								try {
									// Save errors are only printed; the local tables may then be
									// left partly emptied.
									dbUtil.configAllowTransaction(true);
									dbUtil.saveAll(course);
									dbUtil.saveAll(user_course);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}

						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog_loading.dismiss();
					}
				});
	}

	private void getLogindatainfo() {
		String jsonStr = FileUtil.ReadTxtFile(target);
		if (!TextUtils.isEmpty(jsonStr) && jsonStr != null) {
			Gson gson = new Gson();
			Login mBean = gson.fromJson(jsonStr, Login.class);
			// Only status 1 is stored under "ccr_login_info"; any other status leaves the
			// previously saved login in place.
			if (mBean.getStatus() == 1)
				SharedPrefrece.SaveObject(this, "ccr_login_info", mBean);
		}
		if (netWorkUtil.isNetworkAvailable()) {
			// Both calls are asynchronous, so the tag sync and the course refresh run in parallel.
			// printUUid also reassigns target, which is why the login file is read above first.
			printUUid();
			getUserCourse();
		}
	}

	/**
	 * Downloads the register list again and makes it the stored tag list: the old uuidList file is
	 * removed, then each tag is appended through FileHelper. printUUid calls this only after its
	 * tag diff, so the diff compares against the previous list.
	 */
	private void getRegisterinfo() {
		target = MyApp.getUserJsonDir() + "/notice_register.json";
		fileHelper = new FileHelper();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
				"https://www.classroom.example/cs/device/notice!register.do", target, params, false, false,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						List<String> noticeRegister = parse.getNoticeRegister(target);
						fileHelper.deleteDirectory(MyApp.getUserDir() + "/uuidList.txt");
						for (int i = 0; i < noticeRegister.size(); i++)
							fileHelper.SavedToText(MainActivity.this, noticeRegister.get(i));
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	/**
	 * Reconciles push tags with the server's register list. For example, stored [a, b] and server
	 * [b, c] delete tag a, set tag c and leave b alone. With no stored list, every server tag is
	 * set.
	 */
	public void printUUid() {
		target = MyApp.getUserJsonDir() + "/notice_register.json";
		fileHelper = new FileHelper();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
				"https://www.classroom.example/cs/device/notice!register.do", target, params, false, false,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						List<String> noticeRegister = parse.getNoticeRegister(target);

						List<String> readFromFile = fileHelper.readFromFile(MainActivity.this);
						if (readFromFile != null) {
							for (int j = 0; j < readFromFile.size(); j++) {
								String tag = readFromFile.get(j);
								if (!noticeRegister.contains(tag))
									XGPushManager.deleteTag(context, tag);
							}
							for (int i = 0; i < noticeRegister.size(); i++) {
								String tag = noticeRegister.get(i);
								if (!readFromFile.contains(tag))
									XGPushManager.setTag(context, tag);
							}
						} else {
							for (int i = 0; i < noticeRegister.size(); i++) {
								XGPushManager.setTag(context, noticeRegister.get(i));
							}
						}
						getRegisterinfo();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Nothing happens when the app is judged to be in the background; otherwise, with a
		// network, the account status is checked.
		if (isBackground(this)) {// 判断是否在后台
		} else {
			if (netWorkUtil.isNetworkAvailable()) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", user_id);
				netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
						"https://www.classroom.example/cs/device/user_status!userStatus.do", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String json = arg0.result;
								JSONObject object;
								Integer status;
								Integer userStatus;
								String course_server;

								try {
									object = new JSONObject(json);
									// optInt yields 0 for a missing key, so a reply without
									// userStatus logs the user out. course_server is saved only
									// when status is 1, and both branches can run for one reply.
									status = object.optInt("status");
									userStatus = object.optInt("userStatus");
									object.optString("message");
									course_server = object.optString("course_server");
									if (userStatus != 1)
										loginOut();
									if (status == 1)
										SpCourseUrl.saveCourseUrl(course_server);
								} catch (JSONException e) {
									// A reply that is not valid JSON also logs the user out.
									loginOut();
								}
							}
						});
				// Sent at once, not after the status reply, so notices load even when a logout is
				// about to follow.
				getNotice();
			}
		}
	}

	/**
	 * Clears the cloud-classroom login flag in the "login" preferences, then returns to
	 * MainCategoryActivity with CLEAR_TOP so activities above it are dropped, and finishes this
	 * one.
	 */
	void loginOut() {
		SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("isCloudClassRoomLogin", false);
		edit.commit();
		Intent intent = new Intent(ctx, MainCategoryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the latest intent so later getIntent calls see it rather than the one that created
		// the activity.
		setIntent(intent);
	}

	private void getNotice() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		final String jsonPath = MyApp.getUserJsonDir() + "/notice.json";
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
				"https://www.classroom.example/cs/device/notice.do",
				jsonPath, params, false, false, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						parse.parseNotice(jsonPath, dbHelper);
						// The listener fires after the notices reach the database, not on any
						// button click.
						if (buttonClickedListener != null)
							buttonClickedListener.onclicked();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	/**
	 * Callback type for the notice refresh in getNotice, despite its name.
	 */
	public interface OnButtonClickedListener {
		void onclicked();
	}

	/**
	 * 方法描述：初始化Tabs
	 * @param : titleArray 标题分类集
	 */
	private void setupTabView(String[] titleArray) {
		// setup must run before any addTab; fragments are placed in the realtabcontent container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// The title serves only as the tab tag; the indicator view shows just the icon at the
			// same index.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(
					getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	/**
	 * 
	 * 方法描述：取得自定义的indicator view
	 * 
	 * @param : index 索引
	 * @return View indicator view
	 */
	private View getTabItemView(int index) {
		View view = mInflater.inflate(R.layout.tab_indicator, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
		imageView.setImageResource(iconArray[index]);

		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;
		// Back finishes the activity directly and reports the key as handled, so the default back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			onKeyDown = true;
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	/**
	 * Each call creates a new task, because an AsyncTask instance can run only once.
	 */
	public void judgeVersion() {
		new VersionUpdate().execute();
	}

	/**
	 * Runs the update check off the main thread, then shows a confirm dialog whose button
	 * downloads the APK with a progress bar and opens the installer.
	 */
	class VersionUpdate extends AsyncTask<String, Integer, Integer> {
		private AlertDialog.Builder update_dialog;
		private ProgressDialog update_progress;
		private String version;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			update_progress = new ProgressDialog(ctx);
			update_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			update_progress.setMessage("正在下载...");
			update_progress.setCancelable(true);
			update_progress.setCanceledOnTouchOutside(false);

			// The builder gets its confirm action here, and its message is filled in later
			// according to the check result.
			update_dialog = new AlertDialog.Builder(ctx);
			update_dialog.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							update_progress.show();
							HttpUtils http = netWorkUtil.getHttp();
							http.download("https://www.classroom.example/allinone/CloudClassRoom.apk",
									MyApp.rootFile
									+ "/new.apk", new RequestCallBack<File>() {

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									super.onLoading(total, current, isUploading);
									// The maximum is reset only when the reported total differs;
									// both values are narrowed to int.
									if (update_progress.getMax() != total) {
										update_progress.setMax((int) total);
									}
									update_progress.setProgress((int) current);
								}

								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {

									if (update_progress != null && update_progress.isShowing())
										update_progress.dismiss();
									// Installs from the same path the download wrote to.
									installApk(new File(MyApp.rootFile + "/new.apk"));
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									UIs.callDialogMsgPositiveButton(ctx, R.string.download_err,
											null);
									if (update_progress != null && update_progress.isShowing())
										update_progress.dismiss();
								}
							});
						}
					});
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Result codes: 0 shows nothing, 1 shows the default update message, 2 shows the
			// message sent by the server.
			int result = 0;
			try {
				// Any failure of the check returns 0, so no dialog appears.
				version = netWorkUtil.checkUpdateVersion(getVersion());
			} catch (Exception e) {
				return result;
			}
			if (version != null) {
				// For example, "1" has length 1, giving 1; "1:Bug fixes" has length 11, giving 2
				// with the message "Bug fixes". "1:" alone gives 1. Only the text up to a second
				// colon is kept.
				if (version.equals("1") || version.startsWith("1:")) {
					if (version.length() > 2) {
						result = 2;
						update_dialog.setMessage(version.split(":")[1]);
					} else {
						result = 1;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// No dialog is shown on an activity that is already closing.
			if (isFinishing()) {
				return;
			}
			switch (result) {
			case 1:
				update_dialog.setMessage(getResources().getString(R.string.is_update))
						.create().show();
				break;
			case 2:
				update_dialog.create().show();
				break;
			}
		}

	}

	/**
	 * Returns the app's versionName, or a fixed "unknown version" label if the lookup throws. The
	 * result is sent to the update check and in the stats report.
	 */
	private String getVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "版本号未知";
		}
		return version;
	}

	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");// 执行动作
		// A VIEW intent with the package-archive MIME type hands the file to the system installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	public void setButtonClickedListener(OnButtonClickedListener buttonClickedListener) {
		this.buttonClickedListener = buttonClickedListener;
	}

	/**
	 * Reports the network type, device model, OS release and app version once per onCreate; the
	 * reply is ignored.
	 */
	private void dataSTAT() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		// The network state is turned into a string by concatenation.
		params.addBodyParameter("flux_type", IntenetUtil.getNetworkState(context) + "");
		params.addBodyParameter("phone_type", android.os.Build.MODEL);
		params.addBodyParameter("device", "2");
		params.addBodyParameter("version", android.os.Build.VERSION.RELEASE);
		params.addBodyParameter("soft_version", getVersion());
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
				"https://www.classroom.example/cs/device/stat!track.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
					}
				});
	}
}
