/*
 * Main menu screen: shows a grid of feature tiles filtered by an account status stored in the
 * "ta_config" preferences, and sends each tap to its feature. The training and cloud classroom
 * tiles first log in by downloading a server reply into a JSON file, parsing it, saving the result
 * to preferences and then opening that feature's main screen. onCreate builds the grid from the
 * cached status. onStart checks the account with the server again, which may store a new status
 * and rebuild the grid, wipe preferences and go back to the splash screen, or ask for a password
 * change. The loading dialog is shared across these requests and is dismissed in their callbacks.
 */
package com.callerix.training.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.User;
import com.callerix.cloudclassroom_dlyxx.tools.AppManager;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.GrideAdpter;
import com.callerix.training.adapter.MyClassAdapter;
import com.callerix.training.bean.Login;
import com.callerix.training.bean.MyClass;
import com.callerix.training.bean.NavItem;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.parse.Parse;
import com.callerix.training.util.GetGridItem;
import com.callerix.training.util.LocationDBManager;
import com.callerix.training.util.SharedPrefrece;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP主界面
 */
public class MainCategoryActivity  extends Activity implements View.OnClickListener{
    /**
     * Application context, passed to the push tag calls and to MyDbHelper.getInstance inside
     * callbacks.
     */
    private Context context;
	private GridView gridView;
	private GrideAdpter gridAdapter;
	private NetWorkUtil netWorkUtil;
	/**
	 * "ta_config" preferences: holds username, password, the account status that filters the grid,
	 * and the class_uuid read when push tags change.
	 */
	private SharedPreferences sp;
	private MyApp app;
	private Parse parse;
	/**
	 * Tiles currently shown; the grid click listener reads this field, so positions always refer
	 * to the list built by the latest getData call.
	 */
	private List<NavItem> list;
	/**
	 * Full, unfiltered tile list from GetGridItem, before getData applies the status rules.
	 */
	private List<NavItem> getlist;
	/**
	 * Paths of the downloaded login JSON files, kept in fields so the success callbacks can read
	 * the file back.
	 */
	private String target, cloudLoginTarget;
	private String json;
	/**
	 * Parsed training login reply, written by getLoginClassdata and read again by getMyLogin after
	 * a class is chosen, so it must be set first.
	 */
	private Map<String, Serializable> logindata;
	/**
	 * "login" preferences; its isCloudClassRoomLogin flag lets a later tap skip the cloud
	 * classroom login.
	 */
	private SharedPreferences preferences;
	private Dialog dialog_loading;
	private ImageView iv_scan,iv_set;
	private TextView tv_ydkt, tv_xxms, tv_jxpg;
	private PopupWindow popupWindow;
	private View popupWindowView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_category);

        iv_set = (ImageView) findViewById(R.id.iv_set);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
		gridView = (GridView) findViewById(R.id.gv_menu);

        iv_set.setOnClickListener(this);
        iv_scan.setOnClickListener(this);

		app = (MyApp) getApplication();
		netWorkUtil = NetWorkUtil.getInstance(this, app);
		sp = getSharedPreferences("ta_config", Activity.MODE_PRIVATE);
		preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		context = getApplicationContext();
		parse = Parse.getInstance(this);
		// The loading dialog can be closed with the back key but not by touching outside it.
		dialog_loading = new Dialog(this, R.style.mydialog);
		dialog_loading.setContentView(R.layout.ta_dialog_loading);
		dialog_loading.setCancelable(true);
		dialog_loading.setCanceledOnTouchOutside(false); 

		if (dialog_loading.isShowing()) {
			dialog_loading.dismiss();
		}
		dialog_loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		// When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance closes
		// at once, before it registers with AppManager or builds the grid.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) !=0) {  
	        finish();  
	        return;
	    } else {
			AppManager appManager = AppManager.getAppManager();
			appManager.addActivity(this);

			gridAdapter = new GrideAdpter(this);
			gridView.setAdapter(gridAdapter);

			// Status defaults to 0 when none is stored yet; getData has no branch for 0, so the
			// grid starts empty until loadData stores a status from 1 to 4.
			int status = sp.getInt("status", 0);
			getData(status);
			newVersion();
		}
	}

	/**
	 * Rebuilds the visible tiles by comparing each tile title with string resources. Status 1
	 * hides tv_jxqk and tv_xykq; status 2 also hides my_measurement, my_research and
	 * item_move_classroom (five in all); status 3 hides only item_move_classroom; status 4 hides
	 * tv_jxqk and item_move_classroom. Any other status leaves the list empty.
	 */
	public void getData(int status) {

		getlist = GetGridItem.getList(this);
		// A fresh list on every call, so the adapter and the click listener never share a list
		// with an older call.
		list = new ArrayList<NavItem>();
		if (status == 1) {
			list.clear();
			for (int i = 0; i < getlist.size(); i++) {
				if (!getlist.get(i).getTitle().equals(getResString(R.string.tv_jxqk))&&
						!getlist.get(i).getTitle().equals(getResString(R.string.tv_xykq))) {
					list.add(getlist.get(i));
				}
			}
		} else if (status == 2) {
			list.clear();
			for (int i = 0; i < getlist.size(); i++) {
				if (!getlist.get(i).getTitle().equals(getResString(R.string.tv_jxqk))&&
						!getlist.get(i).getTitle().equals(getResString(R.string.my_measurement))&&
						!getlist.get(i).getTitle().equals(getResString(R.string.my_research))&&
						!getlist.get(i).getTitle().equals(getResources().getString(R.string.item_move_classroom))&&
						!getlist.get(i).getTitle().equals(getResString(R.string.tv_xykq))) {
					list.add(getlist.get(i));
				}
			}
		} else if (status == 3) {
			list.clear();
			for (int i = 0; i < getlist.size(); i++) {
				if (!getlist.get(i).getTitle().equals(getResString(R.string.item_move_classroom))) {
					list.add(getlist.get(i));
				}
			}
		} else if (status == 4) {
			list.clear();
			for (int i = 0; i < getlist.size(); i++) {
				if (!getlist.get(i).getTitle()
						.equals(getResString(R.string.tv_jxqk))&&
						!getlist.get(i).getTitle().equals(getResources().getString(R.string.item_move_classroom))) {

					list.add(getlist.get(i));
				}
			}
		}
		// The adapter gets the same list instance the listener reads, so a grid position maps
		// straight to a list index.
		gridAdapter.setList(list);

		// 按钮操作
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridOnClick(position, list);
			}
		});
	}

	/**
	 * Builds an intent for the tapped tile's demo class. The cloud classroom and training tiles go
	 * through their login flows instead, and every other tile opens its screen with its title as
	 * the "name" extra.
	 */
	public void GridOnClick(int position, List<NavItem> list) {
		String title = list.get(position).getTitle();
		Intent intent = new Intent(this, list.get(position).getDemo().demoClass);
		if (title.equals(getResString(R.string.cloudclassroom))) {
			// Set by getLogindatainfo after a successful cloud login and cleared by loadData on a
			// status 0 reply.
			boolean isCloudClassRoomLogin = preferences.getBoolean("isCloudClassRoomLogin", false);
			if (isCloudClassRoomLogin) {
				intent.setClass(this, com.callerix.cloudclassroom_dlyxx.ui.MainActivity.class);
				startActivity(intent);
			}else {
				// Without a network the cloud login is not tried and only a connection error toast
				// is shown.
				if (netWorkUtil.isNetworkAvailable()) {
					getCloudRoomLogin();
				}else {
					UIs.showToast(this, getResources().getString(R.string.dialog_connect_server_err));
				}
			}

		}else if (title.equals(getResString(R.string.training))) {
			if (netWorkUtil.isNetworkAvailable()) {
				// The dialog is shown here; getLoginClassdata or the failure callback dismisses
				// it.
				dialog_loading.show();
				getTrainingLogin();
			}else {
				// Offline fallback: reuses the login JSON that getLoginClassdata cached in
				// "myClasses" after an earlier successful training login.
				SharedPreferences sp = getSharedPreferences("myClasses", Context.MODE_PRIVATE);
				String json = sp.getString("json", "no");
				if (json!="no") {
					getLoginClassdata(json);
				}else {
					UIs.showToast(this, getResources().getString(R.string.user_name_password_mistake));
				}
			}
		} else {
			if (position != list.size()) {
				intent.putExtra("name", list.get(position).getTitle());
				startActivity(intent);
			}
		}

	}


	@Override
	public void onClick(View v) {
		// The scan button opens CaptureActivity for a result with request code 1, passing a title
		// and type 1 in a bundle under "bun"; the settings button opens the cloud classroom
		// SetActivity.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.iv_scan:
				intent.setClass(this, CaptureActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", getResources().getString(R.string.pc_login_in));
				bundle.putInt("type", 1);
				intent.putExtra("bun",bundle);
				startActivityForResult(intent, 1);
				break;
			case R.id.iv_set:
				intent.setClass(this, com.callerix.cloudclassroom_dlyxx.ui.SetActivity.class);
                startActivity(intent);
				break;
		}
	}
	
	/**
	 * Posts the stored username as "idcard" and saves the reply to login.json in the training JSON
	 * directory. On success the file is read back and passed to getLoginClassdata; on failure the
	 * dialog closes and an error toast appears.
	 */
	private void getTrainingLogin() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("idcard", sp.getString("username", "no"));
		target = MyApp.ta_getJsonDir() + "/login.json";
		netWorkUtil
				.getHttp()
				.download(
						HttpRequest.HttpMethod.POST,
						"https://www.learning-hub.example/ta/device/login!mobileLogin.action",
						target,
						params,
						false,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {

								json = parse.ReadTxtFile(target);
								getLoginClassdata(json);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog_loading.dismiss();
								UIs.showToast(MainCategoryActivity.this,
										getResources().getString(R.string.user_name_password_mistake));
							}
						});
	}

	/**
	 * Shared end point of the online and offline training logins, so it dismisses the loading
	 * dialog first. On status 1 it caches the raw JSON and user_id in "myClasses", which is the
	 * source of the offline fallback, and then chooses the class: one class logs in at once,
	 * several open a chooser, none shows a toast.
	 */
	protected void getLoginClassdata(String json) {
		dialog_loading.dismiss();
		logindata = parse.getLogindata(json);
		if (logindata != null) {
			int status = (Integer) logindata.get("status");
			if (status == 1) {
				SharedPreferences preferences = getSharedPreferences("myClasses", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("json", json);
				edit.putInt("user_id", (Integer) logindata.get("user_id"));
				edit.commit();
				final ArrayList<MyClass> myClasses = (ArrayList<MyClass>) logindata
						.get("class");
				if (myClasses != null && myClasses.size() == 1) {
					getMyLogin(myClasses.get(0));

				} else if (myClasses != null && myClasses.size() > 1) {
					popup_class(myClasses);
				} else
					UIs.showToast(this, "您未分配班级");
			} else {
				UIs.showToast(this, "暂无该用户");
			}
		} else {
			UIs.showToast(this, getResources().getString(R.string.user_name_password_mistake));
		}
	}

	/**
	 * Shows the class chooser as a square popup three quarters of the screen width on each side; a
	 * width of 1080 gives 810 by 810. Picking a row logs into that class and closes the popup.
	 */
	private void popup_class(final ArrayList<MyClass> myClasses) {
		popupWindowView = getLayoutInflater().inflate(
				R.layout.ta_popup_class, null);
		popupWindow = new PopupWindow(popupWindowView,
				MyApp.getWidth() * 3 / 4, MyApp.getWidth() * 3 / 4,
				false);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with setOutsideTouchable so that touches outside
		// the popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(
				(View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
		popupWindow.update();

		ListView mListView = (ListView) popupWindowView
				.findViewById(R.id.mList);
		MyClassAdapter adapter = new MyClassAdapter(this,
				myClasses);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				getMyLogin(myClasses.get(position));
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Merges the user-level fields of logindata (status, user_id, realname) with the chosen
	 * class's uuid, id, name, user type and sign into one Login and stores it on the application.
	 * Then it moves the push tag to the new class and fetches notices or goes straight to the main
	 * screen.
	 */
	private void getMyLogin(MyClass myClass) {
		Login mLogin = new Login();

		mLogin.setStatus((Integer) logindata.get("status"));
		mLogin.setUser_id((Integer) logindata.get("user_id"));
		mLogin.setRealname((String) logindata.get("realname"));

		mLogin.setClass_uuid(myClass.getClass_uuid());
		mLogin.setClass_id(myClass.getClass_id());
		mLogin.setClass_name(myClass.getClass_name());
		mLogin.setUser_type(myClass.getUserType());
		mLogin.setSign(myClass.getSign());

		app.setLogin(mLogin);

		// 拷贝建立数据库
		LocationDBManager.CopyChaceDBLocation(this);

		// 删除信鸽推送，设置当前推送条件

		String class_uuid = sp.getString("class_uuid", "no");
		if (!class_uuid.equals("no")) {
			XGPushManager.deleteTag(context, class_uuid);
		}
		XGPushManager.setTag(context, MyApp.login.getClass_uuid());

		if (netWorkUtil.isNetworkAvailable()) {
			if (!dialog_loading.isShowing()) {
				dialog_loading.show();
			}
			// Online, status 1 accounts must pass the profile check first; other statuses go
			// straight to the notice download. Offline skips both and opens MainActivity.
			if (sp.getInt("status", 0) == 1) {
				VerificationInfo(mLogin);
			}else
				getNotice(mLogin);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}
	
	//验证基本信息是否完善
	private void VerificationInfo(final Login login) {
		// Posts the class uuid and stored username; the reply body is read as a plain integer. A
		// value of 0 opens LocalWebActivity with the complete_info title and the class uuid, and
		// any other value continues to getNotice.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uuid", login.getClass_uuid());
		params.addBodyParameter("login_name", sp.getString("username", "no"));
		netWorkUtil
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"https://www.campus-service.example/jwgl/phone/clazz!findByClassByStduentCase.action",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog_loading.dismiss();
								UIs.showToast(MainCategoryActivity.this, getResources().getString(R.string.dialog_connect_server_err));
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

								int result = Integer.parseInt(responseInfo.result);
								if (result == 0) {
									Intent intent = new Intent();
									intent.putExtra("name", getResString(R.string.complete_info));
									 intent.putExtra("uuid", login.getClass_uuid());
									intent.setClass(MainCategoryActivity.this,
											LocalWebActivity.class);
									startActivity(intent);
								} else {
									getNotice(login);
								}
							}
						});
	}

	/**
	 * 下载班级通知后进入主界面
	 * @param login
	 */
	public void getNotice(final Login login) {
		// Downloads the class notices to notice.json. On success they are parsed into the local
		// database before the download status changes; on failure only the status changes.
		// MainActivity opens in both cases, so a failed download never blocks entry.
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", ""+login.getClass_id());
		// This local target is separate from the field used by the training login, so the two
		// downloads do not overwrite each other's path.
		final String target = MyApp.ta_getJsonDir() + "/notice.json";
		netWorkUtil
				.getHttp()
				.download(HttpRequest.HttpMethod.POST,
						"https://www.learning-hub.example/ta/device/notice.action",
						target, params, false, new RequestCallBack<File>() {
                            private MyDbHelper dbHelper;

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								dialog_loading.dismiss();
								dbHelper = MyDbHelper.getInstance(context);
								parse.getNotice(target, dbHelper);
								dbHelper.changeDownloadStatus();
								Intent intent = new Intent(MainCategoryActivity.this, MainActivity.class);
								startActivity(intent);

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog_loading.dismiss();
								dbHelper = MyDbHelper.getInstance(context);
								dbHelper.changeDownloadStatus();
								Intent intent = new Intent(MainCategoryActivity.this, MainActivity.class);
								startActivity(intent);
							}
						});

	}

	/**
	 * Cloud classroom login: shows the dialog, posts the stored username as "idcard" and saves the
	 * reply into the cloud classroom JSON directory. getLogindatainfo then reads that file; a
	 * failure toast adds the exception message.
	 */
	private void getCloudRoomLogin() {
		dialog_loading.show();

		RequestParams params = new RequestParams();
		params.addBodyParameter("idcard", sp.getString("username", "no"));
		cloudLoginTarget = MyApp.ccr_getJsonDir() + "/login.json";
		netWorkUtil
				.getHttp()
				.download(
						HttpRequest.HttpMethod.POST,
						"https://www.learning-hub.example/cs/device/login!mobileLogin.do",
						cloudLoginTarget, params, false, new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								getLogindatainfo();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog_loading.dismiss();
								UIs.showToast(MainCategoryActivity.this,
										getResources().getString(R.string.user_name_password_mistake) + error.getMessage());
							}
						});
	}

	/**
	 * Reads the downloaded cloud login file and closes the dialog. Only a non-empty string that
	 * FileUtil.isJson accepts is parsed with Gson.
	 */
	private void getLogindatainfo() {
		String jsonStr = FileUtil.ReadTxtFile(cloudLoginTarget);
		dialog_loading.dismiss();
		if (FileUtil.isJson(jsonStr) && !TextUtils.isEmpty(jsonStr)
				&& jsonStr != null) {
			Gson gson = new Gson();
			com.callerix.cloudclassroom_dlyxx.bean.Login mBean = gson.fromJson(jsonStr, com.callerix.cloudclassroom_dlyxx.bean.Login.class);
			// Status 1 saves the whole bean under "ccr_login_info", stores the user id as a string
			// in "ccr_config" and sets isCloudClassRoomLogin, so the next tap on the tile opens
			// the cloud classroom directly.
			if (mBean.getStatus() == 1) {
				User user = mBean.getUser();

				SharedPrefrece.SaveObject(this, "ccr_login_info", mBean);

				SharedPreferences sharedPreferences = getSharedPreferences("ccr_config", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString("user_id", ""+user.getId());
				edit.commit();

				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isCloudClassRoomLogin", true);
				editor.commit();


				Intent intent = new Intent(this, com.callerix.cloudclassroom_dlyxx.ui.MainActivity.class);
				startActivity(intent);

			}else {
				UIs.showToast(this, getResources().getString(R.string.user_name_password_mistake));
			}

		}else {
			UIs.showToast(this, getResources().getString(R.string.user_name_password_mistake));
		}
		
	}

	/**
	 * Checks the stored account with the server, and only when online. A failed request goes back
	 * to SplashActivity with FLAG_ACTIVITY_CLEAR_TOP and closes this screen. A reply is handled by
	 * its status and msg.
	 */
	public void loadData() {
		if (netWorkUtil.isNetworkAvailable()){
		final String sp_usrename = sp.getString("username", "no");
		final String sp_password = sp.getString("password", "no");

		final RequestParams params = new RequestParams();
		params.addBodyParameter("name", sp_usrename);
		params.addBodyParameter("password", sp_password);
		netWorkUtil
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"https://www.campus-service.example/sso/sso/security!mobileLogin.action",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Intent intent = new Intent(MainCategoryActivity.this, SplashActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

								try {
									JSONObject object = new JSONObject(responseInfo.result);
									// optInt yields 0 when "status" is missing, so such a reply
									// takes the same reset path as an explicit 0.
									Integer status = object.optInt("status");
									String msg = object.optString("msg");
									SharedPreferences.Editor edit = sp
											.edit();
									// The new status is saved before branching, so onCreate reads
									// it the next time the grid is built.
									edit.putInt("status", status);
									edit.commit();

                                    getlist = GetGridItem.getList(MainCategoryActivity.this);

									if (status == 0) {

										String sp_usrename = sp
												.getString(
														"username",
														"no");
										String sp_password = sp
												.getString(
														"password",
														"no");

										// Status 0 deletes every file in the app's shared_prefs
										// directory. The username and password read just before
										// are written back below, the login flags are cleared, and
										// the user is sent to the splash screen.
										deleteFilesByDirectory(new File("/data/data/"
												+ getPackageName()
												+ "/shared_prefs"));

										SharedPreferences.Editor accountEdit = sp
												.edit();
										accountEdit.putString(
												"username",
												sp_usrename);
                                        accountEdit.putString(
                                                "password",
                                                sp_password);
										accountEdit.commit();

										SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = preferences.edit();
										editor.putBoolean("isLogin", false);
										editor.putBoolean("isCloudClassRoomLogin", false);
										editor.commit();

										Intent intent = new Intent(MainCategoryActivity.this, SplashActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();

									} else {
										// A non-empty msg is shown in a dialog that leads to
										// ChangePasswordActivity without rebuilding the grid. An
										// empty or missing msg (optString gives "") rebuilds the
										// grid for the new status instead.
										if (!TextUtils.isEmpty(msg)) {
											new AlertDialog.Builder(
													MainCategoryActivity.this)
													.setTitle("提示")
													.setMessage(msg)
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	Intent intent = new Intent(MainCategoryActivity.this, com.callerix.cloudclassroom_dlyxx.ui.ChangePasswordActivity.class);
																	startActivity(intent);
																}
															}).show().setCanceledOnTouchOutside(false);
										} else {
											getData(status);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
		}
	}

	/**
	 * Runs every time the screen becomes visible, not just on first creation. loadData is
	 * asynchronous, so the dialog dismissal below happens before its reply and only closes a
	 * dialog left over from an earlier flow.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		loadData();
		if(dialog_loading.isShowing()){
			dialog_loading.dismiss();
		}
		new VersionUpdate().execute();
	}

	public String getResString(int res_id){
		return getResources().getString(res_id);
	}

	/**
	 * Deletes only the direct children of the directory. A null, missing or non-directory argument
	 * does nothing. File.delete does not remove a non-empty subdirectory.
	 */
	private static void deleteFilesByDirectory(File directory){
		if (directory!=null && directory.exists() && directory.isDirectory()){
			for (File item : directory.listFiles()){
				item.delete();
			}
		}
	}

	/**
	 * 获取版本号
	 */
	private String getVersion() {
		String versionName = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
			versionName = "版本号未知";
		}
		return versionName;
	}

	/**
	 * 安装新版本
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Update check. onPreExecute prepares a progress dialog and a confirm dialog whose button
	 * downloads the new APK to rootFile/new.apk and installs it. doInBackground asks the server
	 * and returns 0 (no update or error), 1 (update, default text) or 2 (update, server text), and
	 * onPostExecute shows the dialog for 1 and 2.
	 */
	class VersionUpdate extends AsyncTask<String, Integer, Integer> {

		private String version;
		private AlertDialog.Builder update_dialog;
		private ProgressDialog update_progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			update_progress = new ProgressDialog(MainCategoryActivity.this);
			update_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			update_progress.setMessage("正在下载...");
			update_progress.setCancelable(true);
			update_progress.setCanceledOnTouchOutside(false);
			update_dialog = new AlertDialog.Builder(MainCategoryActivity.this);
			update_dialog.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							update_progress.show();
							HttpUtils http = netWorkUtil.getHttp();
							http.download("https://www.learning-hub.example/allinone/CloudClassRoom.apk",
									MyApp.rootFile + "/new.apk",
									new RequestCallBack<File>() {

										@Override
										public void onLoading(long count,
												long current,
												boolean isUploading) {
											super.onLoading(count, current,
													isUploading);
											// The maximum changes only when the reported total
											// differs, and the current byte count sets the bar
											// position.
											if (!(update_progress.getMax() == count))
												update_progress
														.setMax((int) count);
											update_progress
													.setProgress((int) current);
										}

										@Override
										public void onSuccess(
												ResponseInfo<File> responseInfo) {
											if (update_progress != null
													&& update_progress
															.isShowing())
												update_progress.dismiss();
											installApk(new File(MyApp.rootFile
													+ "/new.apk"));
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											UIs.callDialogMsgPositiveButton(
													MainCategoryActivity.this, R.string.download_err,
													null);
											// The progress dialog closes after the error message
											// is shown, so it does not stay open over it.
											if (update_progress != null
													&& update_progress
															.isShowing())
												update_progress.dismiss();
										}
									});
						}
					});
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				version = netWorkUtil
						.checkUpdateVersion(getVersion());
			} catch (Exception e) {
				return 0;
			}
			if (version != null) {
				// Cases: "1" has length 1 and returns 1; "1:Fixes" has length 7, sets the message
				// to "Fixes" and returns 2; "1:" has length 2 and returns 1; "0", "2" or null
				// return 0. With "1:a:b" only "a" becomes the message.
				if (version.equals("1") || version.startsWith("1:")) {
					if (version.length() > 2) {
						// The message is set on the builder here, off the UI thread, and case 2 in
						// onPostExecute only creates and shows it.
						update_dialog.setMessage(version.split(":")[1]);
						return 2;
					} else
						return 1;
				} else
					return 0;
			} else
				return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 1:
				// Case 1 has no server text, so the is_update string resource becomes the message.
				update_dialog.setMessage(
						getResources().getString(
								R.string.is_update)).create().show();
				break;

			case 2:
				update_dialog.create().show();
				break;
			}

		}
	}


	/**
	 * Posts the stored username with fixed device and app_type values; both callbacks are empty,
	 * so the reply has no effect on this screen.
	 */
	private void newVersion() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", sp.getString("username", "no"));
		params.addBodyParameter("device", "2");
		params.addBodyParameter("app_type", "0");

		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
				"https://www.learning-hub.example/cs/device/login!newVersionSign.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}
				});
	}
}
