/*
 * Serves as the entry screen, combining a login form with an update check. onCreate wires the
 * views and a resize listener, and onStart refills the saved credentials and starts VersionUpdate.
 * Pressing enter runs doLogin, then checkLogin, then getLogin, whose POST callback saves the
 * credentials and opens either the password-change screen or the main category screen. Resize
 * events go through mHandler to swap the background and hide the logo while the keyboard is up.
 * VersionUpdate may offer a download, and the APK is only installed after hasSameSignature matches
 * it against the running package.
 */
package com.callerix.training.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.AppManager;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.training.MyApp;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.view.ResizeLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏界面
 */
public class SplashActivity extends Activity implements View.OnClickListener {
	private String password, username;
	private SharedPreferences sp;
	private EditText et_name, et_password;
	private InputMethodManager imm;
	/**
	 * Values carried in msg.arg1 of MSG_RESIZE messages; SMALLER means the layout shrank because
	 * the soft keyboard opened.
	 */
	private static final int BIGGER = 1, SMALLER = 2;
	private NetWorkUtil netWorkUtil;
	private ProgressDialog m_Dialog;
	private MyApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_splash);
		// 已被带到前台的实例直接结束
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			AppManager appManager = AppManager.getAppManager();
			appManager.addActivity(this);
			// The "ta_config" preferences hold the saved login, which onStart reads back and
			// getLogin writes after a successful login.
			sp = getSharedPreferences("ta_config", Activity.MODE_PRIVATE);
			app = (MyApp) getApplication();
			netWorkUtil = NetWorkUtil.getInstance(SplashActivity.this, app);
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			et_name = (EditText) findViewById(R.id.et_name);
			et_password = (EditText) findViewById(R.id.et_password);
			ImageView iv_enter = (ImageView) findViewById(R.id.enter);
			ResizeLayout layout = (ResizeLayout) findViewById(R.id.main);
			iv_enter.setOnClickListener(this);
			layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

				@Override
				public void OnResize(int w, int h, int oldw, int oldh) {
					int change = BIGGER;
					// Integer math decides the case; for example, oldh 1200 gives a threshold of
					// 800, so a new height of 700 counts as SMALLER and 900 counts as BIGGER.
					if (h < oldh * 2 / 3) {
						change = SMALLER;
					}
					Message msg = new Message();
					msg.what = MSG_RESIZE;
					msg.arg1 = change;
					// The change is sent through mHandler instead of touching views directly, so
					// InputHandler applies it on the main looper.
					mHandler.sendMessage(msg);
				}
			});
			// 检查是否存在apk文件 存在删除
			FileUtil.deleteApp(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// "no" is the default meaning nothing is stored, so only saved values are put into the
		// fields.
		String sp_usrename = sp.getString("username", "no");
		String sp_password = sp.getString("password", "no");
		if (!sp_usrename.equals("no")) {
			et_name.setText(sp_usrename);
			// Moves the caret to the end of the restored text.
			setCursorPosition(et_name);
		}
		if (!sp_password.equals("no")) {
			et_password.setText(sp_password);
			setCursorPosition(et_password);
		}
		// A new update check runs on every onStart, including each return to this screen.
		new VersionUpdate().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter:
			// The keyboard is hidden first, so the layout resizes back and the logo returns while
			// the login runs.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			doLogin();
			break;

		default:
			break;
		}
	}

	// 登录
	private void doLogin() {
		username = et_name.getText().toString();
		password = et_password.getText().toString();
		// Validation shows its own dialog on failure; the progress dialog and request start only
		// when both fields are non-empty and a network is available.
		if (checkLogin()) {
			if (netWorkUtil.isNetworkAvailable()) {
				// The dialog is cancelable, and every callback path that gets a response or parses
				// JSON dismisses it.
				m_Dialog = ProgressDialog.show(SplashActivity.this, "请等待...",
						"正在登录...", true, true);
				getLogin();
			} else {
				UIs.showToast(SplashActivity.this, getResources().getString(
						R.string.network_not_available));
			}
		}

	}

	private void getLogin() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", username);
		params.addBodyParameter("password", password);
		netWorkUtil
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"https://login.example/sso/sso/security!mobileLogin.action",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Any transport failure is reported as wrong credentials, whatever
								// the cause was.
								m_Dialog.dismiss();
								UIs.showToast(SplashActivity.this,
										getResources().getString(
												R.string.user_name_password_mistake));
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								try {
									// 得到服务器返回的json字符串
									String json = response.result;
									// 解析成json对象
									JSONObject object = new JSONObject(json);
									// optInt gives 0 when "status" is missing, so a reply without
									// it is treated like a rejected login, and msg is shown.
									Integer status = object.optInt("status");
									String msg = object.optString("msg");
									m_Dialog.dismiss();
									if (status == 0) {
										UIs.showToast(SplashActivity.this, msg);
									} else {
										// On any non-zero status, the typed credentials, the
										// server's "userName" and the status are saved, so onStart
										// can refill the form next time.
										SharedPreferences.Editor edit = sp.edit();
										edit.putString("username",
												username);
										edit.putString("password",
												password);
										edit.putString("userName",
												object.optString("userName"));
										edit.putInt("status", status);
										edit.commit();
										// A non-empty msg on success sends the user to
										// ChangePasswordActivity after confirming; this activity
										// stays open and the "isLogin" flag is not set on that
										// path.
										if (!TextUtils.isEmpty(msg)) {
											new AlertDialog.Builder(
													SplashActivity.this)
													.setTitle("提示")
													.setMessage(msg)
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	Intent intent = new Intent(
																			SplashActivity.this,
																			com.callerix.cloudclassroom_dlyxx.ui.ChangePasswordActivity.class);
																	startActivity(intent);
																}

															}).show();
										} else {
											SharedPreferences preferences = getSharedPreferences(
													"login", MODE_PRIVATE);
											SharedPreferences.Editor editor = preferences.edit();
											// "isLogin" in the separate "login" preferences is set
											// only on the direct path to MainCategoryActivity.
											editor.putBoolean("isLogin", true);
											editor.commit();
											Intent intent = new Intent(
													SplashActivity.this,
													MainCategoryActivity.class);
											startActivity(intent);
											finish();
										}
									}
								} catch (JSONException e) {
									// Malformed JSON is only logged, and the progress dialog stays
									// up if parsing fails before the dismiss call.
									e.printStackTrace();
								}
							}
						});
	}

	private boolean checkLogin() {
		boolean flag = false;
		// Username is checked first, so only one dialog appears, and its button moves focus to the
		// first empty field.
		if (TextUtils.isEmpty(username)) {
			UIs.callDialogMsgPositiveButton(this, R.string.name_not_null,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							et_name.requestFocus();
						}
					});
		} else if (TextUtils.isEmpty(password)) {
			UIs.callDialogMsgPositiveButton(this, R.string.name_not_null,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							et_password.requestFocus();
						}
					});
		} else {
			flag = true;
		}
		return flag;
	}

	private Handler mHandler = new InputHandler();

	class InputHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				// BIGGER means the keyboard closed, so the full background and logo come back;
				// SMALLER switches to the compact background and removes the logo from the layout.
				if (msg.arg1 == BIGGER)// 收回键盘
				{
					findViewById(R.id.main).setBackgroundResource(
							R.drawable.bg);
					findViewById(R.id.logo).setVisibility(View.VISIBLE);
				} else// 弹出键盘
				{
					findViewById(R.id.main).setBackgroundResource(
							R.drawable.bgs);
					findViewById(R.id.logo).setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	private static final int MSG_RESIZE = 3;

	/**
	 * The integer result encodes the check outcome: -2 no network, -1 no answer, 0 unrecognised
	 * answer, 1 update without text, 2 update with server text, 3 answer "0"; onPostExecute acts
	 * only on 1 and 2.
	 */
	class VersionUpdate extends AsyncTask<String, Integer, Integer> {
		private boolean serverConnected;
		private AlertDialog.Builder update_dialog;
		private ProgressDialog update_progress;
		private String version;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			update_progress = new ProgressDialog(SplashActivity.this);
			update_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			update_progress.setMessage("正在下载...");
			update_progress.setCancelable(true);
			update_progress.setCanceledOnTouchOutside(false);
			// The dialog's OK button starts the download into MyApp.rootFile/new.apk and shows the
			// horizontal progress bar.
			update_dialog = new AlertDialog.Builder(SplashActivity.this);
			update_dialog.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							update_progress.show();
							HttpUtils http = netWorkUtil.getHttp();
							http.download(
									"https://update.example/allinone/CloudClassRoom.apk",
									MyApp.rootFile + "/new.apk",
									new RequestCallBack<File>() {

										@Override
										public void onLoading(long count,
												long current,
												boolean isUploading) {
											super.onLoading(count, current,
													isUploading);
											// The total size is known only once loading reports
											// it, so the maximum is set lazily and then progress
											// follows the current byte count, both cast to int.
											if (update_progress.getMax() != count) {
												update_progress
														.setMax((int) count);
											}
											update_progress
													.setProgress((int) current);
										}

										@Override
										public void onSuccess(
												ResponseInfo<File> response) {
											if (update_progress != null
													&& update_progress
															.isShowing()) {
												update_progress.dismiss();

											}
											File apk = new File(MyApp.rootFile
													+ "/new.apk");
											// The downloaded file is kept only when its signatures
											// match the installed app; otherwise it is deleted and
											// a download error is shown.
											if (hasSameSignature(apk)) {
												installApk(apk);
											} else {
												apk.delete();
												UIs.callDialogMsgPositiveButton(
														SplashActivity.this,
														R.string.download_err, null);
											}
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											UIs.callDialogMsgPositiveButton(
													SplashActivity.this,
													R.string.download_err, null);
											if (update_progress != null
													&& update_progress
															.isShowing()) {
												update_progress.dismiss();
											}
										}
									});

						}
					});
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				serverConnected = netWorkUtil.isNetworkAvailable();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (serverConnected) {
				try {
					// The local versionName is sent to the server; if the call throws, version
					// stays null and the result is -1.
					version = netWorkUtil.checkUpdateVersion(getVersion());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (version != null) {
					// The reply is read as "1" or "1:<text>", where text after the colon becomes
					// the dialog message; for example "1:Fixes" gives 2 with message "Fixes",
					// while "1:" has length 2 and gives 1.
					if (version.equals("1") || version.startsWith("1:")) {
						if (version.length() > 2) {
							update_dialog.setMessage(version.split(":")[1]);
							return 2;
						} else {
							return 1;
						}
					} else if (version.equals("0")) {
						return 3;
					} else {
						return 0;
					}
				} else {
					return -1;
				}
			} else {
				return -2;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 1:
				update_dialog
						.setMessage(
								getResources().getString(R.string.is_update))
						.create().show();
				break;
			case 2:
				update_dialog.create().show();
				break;
			}
		}

	}

	private String getVersion() {
		String version_info;
		try {
			PackageManager pmger = getPackageManager();
			PackageInfo pInfo = pmger.getPackageInfo(getPackageName(), 0);
			version_info = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to a fixed placeholder so the version check still sends a non-null
			// string.
			version_info = "版本号未知";
		}
		return version_info;
	}

	/**
	 * 安装应用
	 * 
	 * @param file 下载的apk文件
	 */
	private void installApk(File file) {
		// Checks the signature again right before installing, so this method can only install a
		// matching archive whatever its caller does.
		if (!hasSameSignature(file)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Hands the archive to the system package installer through a file URI.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 校验apk文件的签名与当前应用一致
	 */
	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			// getPackageArchiveInfo returns null for a file it cannot parse, which the return
			// expression treats as a mismatch.
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares each Signature in order, so the archive needs the same number
			// of signatures in the same order; an empty archive list is rejected.
			return archive != null && archive.signatures != null
					&& archive.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setCursorPosition(EditText et) {
		CharSequence text = et.getText();
		// The selection can only be set when the text is Spannable; other text leaves the caret
		// where it is.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Going back from this screen exits the whole app through AppManager instead of just
		// closing the activity.
		AppManager.getAppManager().AppExit(this);
	}
}
