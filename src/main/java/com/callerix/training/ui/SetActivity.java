/*
 * Settings screen that routes taps on its image buttons to other screens, an avatar upload, an
 * update check or logout. For the avatar, btn0 opens a picker with request code 3.
 * onActivityResult then posts the returned file with the user id and deletes the local file once
 * the request ends. The update check runs VersionUpdate in three steps. onPreExecute builds the
 * progress and prompt dialogs, doInBackground turns the server reply into a result code, and
 * onPostExecute shows the matching dialog or toast. The prompt's OK button downloads the package
 * and passes it to installApk.
 */
package com.callerix.training.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.AppManager;
import com.callerix.cloudclassroom_dlyxx.ui.ChangePasswordActivity;
import com.callerix.training.MyApp;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class SetActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Upload progress dialog, created in onActivityResult and dismissed in both the success and
	 * failure callbacks of the upload.
	 */
	private ProgressDialog m_Dialog;
	/**
	 * Client used only for the avatar upload; the update download takes its client from
	 * netWorkUtil instead.
	 */
	private HttpUtils httpUtils;
	/**
	 * Kept in a field so the asynchronous upload callbacks can delete the same file once the
	 * request finishes.
	 */
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_set);
		httpUtils = new HttpUtils();
		findView();
	}

	/**
	 * Every view registered here sends its clicks to onClick, which tells them apart by view id.
	 */
	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		tView.setText(getResources().getString(R.string.set));
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		ImageView btn0 = (ImageView) findViewById(R.id.btn0);
		ImageView btn1 = (ImageView) findViewById(R.id.btn1);
		ImageView btn2 = (ImageView) findViewById(R.id.btn2);
		ImageView exit = (ImageView) findViewById(R.id.exit);
		ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);
		ImageView iv_video = (ImageView) findViewById(R.id.iv_video);
		ImageView iv_record = (ImageView) findViewById(R.id.iv_record);
		ImageView iv_notepad = (ImageView) findViewById(R.id.iv_notepad);
		iv_back.setOnClickListener(this);
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		exit.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		iv_video.setOnClickListener(this);
		iv_record.setOnClickListener(this);
		iv_notepad.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 3 is the only code onActivityResult acts on; the picker must return
		// RESULT_OK with a "photo_path" extra.
		case R.id.btn0:
			Intent intent = new Intent(SetActivity.this,
					SelectClipPicActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.btn1:
			intent = new Intent(SetActivity.this, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.btn2:
			// The task ignores its arguments, so an empty array is enough.
			new VersionUpdate().execute(new String[] {});
			break;
		case R.id.exit:
			Exit();
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_photo:
			// The destination screen reads the "type" extra; each button passes its own value (3,
			// 2, 1 and 4 below).
			intent = new Intent(SetActivity.this, MultimediaActivity.class);
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.iv_video:
			intent = new Intent(SetActivity.this, MultimediaActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.iv_record:
			intent = new Intent(SetActivity.this, MyRecordActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.iv_notepad:
			intent = new Intent(SetActivity.this, MyNotepadListActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void Exit() {
		// Logout asks for confirmation first; cancel only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
		builder.setTitle(R.string.app_menu_surelogout);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// commit writes synchronously, so the cleared login flag is stored before
						// the splash screen starts and AppExit runs.
						getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean("isLogin", false).commit();
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						// With an explicit component set, the splash activity is started directly
						// and the ACTION_VIEW action does not choose the target.
						ComponentName componentName = new ComponentName(
								SetActivity.this, SplashActivity.class);
						intent.setComponent(componentName);
						startActivity(intent);
						AppManager.getAppManager().AppExit(SetActivity.this);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker, skips the upload; the super
		// call below still runs.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3:
				picPath = data.getStringExtra("photo_path");
				// Passing true for cancelable lets the user dismiss the dialog with back, which
				// does not stop the request.
				m_Dialog = ProgressDialog.show(this, "请等待...", "正在上传中...", true,
						true);
				RequestParams params = new RequestParams();
				// The user id is turned into a string form field, and the image is sent as a
				// multipart file part.
				params.addBodyParameter("user_id", ""+MyApp.login.getUser_id());
				params.addBodyParameter("image", new File(picPath));
				httpUtils.send(HttpRequest.HttpMethod.POST, "https://training-portal.example/ta/device/upload_avatar.action",
						params, new RequestCallBack<String>() {
							@Override
							public void onStart() {
								m_Dialog.show();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								m_Dialog.dismiss();
								// The server signals success with the body "1"; any other body is
								// reported as a failure.
								if (result.equals("1")) {
									UIs.showToast(activity, "上传成功");
								} else {
									UIs.showToast(activity, "上传失败");
								}
								// The picked file is deleted whatever the outcome, so a failed
								// upload has to start again from the picker.
								File cutpicfile = new File(picPath);
								cutpicfile.delete();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// Network and HTTP errors close the dialog and remove the local
								// file the same way as a completed request.
								m_Dialog.dismiss();
								File cutpicfile = new File(picPath);
								cutpicfile.delete();
								UIs.showToast(activity, "上传失败");
							}
						});
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 程序的裁剪功能
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square 1:1 crop scaled to 300 by 300 pixels, with the bitmap returned inside
		// the result; the reply comes back with request code 5.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 5);
	}

	/**
	 * 后台异步更新任务
	 */
	class VersionUpdate extends AsyncTask<String, Integer, Integer> {
		/**
		 * Holds only whether the network is available; it stays false if the check throws, which
		 * makes the task return -2.
		 */
		private boolean serverConnected;
		/**
		 * Raw server reply; it stays null when the check throws, and null leads to -1.
		 */
		private String version;
		private ProgressDialog update_progress;
		/**
		 * Built on the UI thread; for result 2, doInBackground sets its message before
		 * onPostExecute shows it.
		 */
		private AlertDialog.Builder update_dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			update_progress = new ProgressDialog(SetActivity.this);
			update_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			update_progress.setMessage("正在下载...");
			update_progress.setCancelable(true);
			update_progress.setCanceledOnTouchOutside(false);

			// 提示有新的版本
			update_dialog = new AlertDialog.Builder(SetActivity.this);
			update_dialog
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The progress bar is shown before the download starts; its
									// maximum is filled in by onLoading once the total size is
									// known.
									update_progress.show();
									HttpUtils http = netWorkUtil.getHttp();
									http.download(
											"https://training-portal.example/allinone/CloudClassRoom.apk",
											MyApp.rootFile + "/new.apk",
											new RequestCallBack<File>() {
												@Override
												public void onLoading(
														long count, long current,
														boolean isUploading) {
													super.onLoading(count,
															current, isUploading);
													// The maximum is reset only when the total changes.
													// For example, a total of 2000000 bytes with 500000
													// received shows a quarter. Both values are cast to
													// int.
													if (update_progress
															.getMax() != count) {
														update_progress
																.setMax((int) count);
													}
													update_progress
															.setProgress((int) current);
												}

												@Override
												public void onSuccess(
														ResponseInfo<File> responseInfo) {
													if (update_progress != null) {
														if (update_progress
																.isShowing()) {
															update_progress
																	.dismiss();
														}
													}
													// Installs from the same path the download was
													// written to.
													installApk(new File(
															MyApp.rootFile
																	+ "/new.apk"));
												}

												@Override
												public void onFailure(
														HttpException error,
														String msg) {
													// On failure an error dialog is shown and the
													// progress dialog is closed if it is still visible.
													UIs.callDialogMsgPositiveButton(
															SetActivity.this,
															R.string.download_err,
															null);
													if (update_progress != null) {
														if (update_progress
																.isShowing()) {
															update_progress
																	.dismiss();
														}
													}
												}
											});
								}
							});
		}

		/**
		 * 1：有更新（无描述） 2：有更新（有描述） 3：已是最新版本 0：没有新版本 -1：未连接上服务器 -2：网络不可用
		 */
		@Override
		protected Integer doInBackground(String... params) {
			// Worked cases: reply "1" or "1:" gives 1; "1:Fixes" has length over 2 and gives 2
			// with message "Fixes"; "0" gives 3; any other reply, such as "2", gives 0.
			int result = 0;
			try {
				serverConnected = netWorkUtil.isNetworkAvailable();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (serverConnected) {
				try {
					// Sends this app's version name to the server, or the placeholder text from
					// getVersion if the lookup failed.
					version = netWorkUtil
							.checkUpdateVersion(getVersion());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (version != null) {
					// 有更新
					if (version.equals("1") || version.startsWith("1:")) {
						if (version.length() > 2) {
							// split keeps only the text between the first and second colons;
							// "1:a:b" sets the message to "a".
							update_dialog.setMessage(version.split(":")[1]);
							result = 2;
						} else {
							result = 1;
						}
					} else if (version.equals("0")) {
						result = 3;
					} else {
						result = 0;
					}
				} else {
					result = -1;// 服务器端错误
				}
			} else {
				result = -2;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Codes -2 and -1 show the same connection error dialog, and codes 0 and 3 show the
			// same already-latest toast.
			switch (result) {
			case -2:// 网络不可用
				UIs.callDialogMsgPositiveButton(SetActivity.this,
						R.string.dialog_connect_server_err, null);
				break;
			case -1:// 服务器错误
				UIs.callDialogMsgPositiveButton(SetActivity.this,
						R.string.dialog_connect_server_err, null);
				break;
			case 0:// 没有新版本
				UIs.showToast(activity, R.string.version_is_lastest);
				break;
			case 1:// 有可用的更新,但是无描述
				// Code 1 has no server text, so a default message from resources is set before the
				// prompt is shown.
				update_dialog
						.setMessage(
								getResources().getString(R.string.is_update))
						.create().show();
				break;
			case 2:// 有可用的更新，并有描述
				update_dialog.create().show();
				break;
			case 3:// 已是最新版本
				UIs.showToast(activity, R.string.version_is_lastest);
				break;
			}
		}

	}

	/**
	 * 获取程序版本号
	 * 
	 * @return
	 */
	private String getVersion() {
		String version = "";
		try {
			// Reads versionName for this app's own package; if the lookup throws, a fixed
			// placeholder text is returned instead.
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "版本号未知";
		}

		return version;
	}

	/**
	 * 安装应用
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// The file Uri and the package-archive MIME type hand the downloaded file to the system
		// installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
