/*
 * Prepares shared helpers for every screen that extends it and runs an update check on each start.
 * onCreate registers the activity with AppManager and fills public fields (network, database,
 * parser, bitmap and loading-dialog helpers) for subclasses, and onDestroy unregisters it. onStart
 * launches VersionUpdate when the app's task is in front. Its background step asks the server for
 * a version verdict, and the UI step may then show an update dialog. The dialog's OK button
 * downloads a new APK to MyApp.rootFile and hands it to installApk, which opens the installer only
 * when the signatures match the installed app.
 */
package com.callerix.training.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.AppManager;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.training.MyApp;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.parse.Parse;
import com.callerix.training.util.BitmapHelp;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BaseActivity extends Activity {

	public MyApp app;
	public Context context, appContext;
	public BitmapUtils bitmapUtils;
	public Parse parse;
	public Dialog dialog_loading;
	public NetWorkUtil netWorkUtil;
	public HttpUtils http;
	public LayoutInflater mInflater;
	public int mWidth;
	public int mHeight;
	public Activity activity;
	public MyDbHelper dbHelper;
	public FragmentManager mFragmentManager;
	private static SharedPreferences sp;//配置变量

	public AppManager appManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = BaseActivity.this;
		activity = BaseActivity.this;
		sp = context.getSharedPreferences("ta_config",Context.MODE_PRIVATE);
		appManager = AppManager.getAppManager();
		// Registers this activity with AppManager; onDestroy removes it through finishActivity, so
		// the two calls stay paired.
		appManager.addActivity(this);
		appContext = this.getApplicationContext();
		app = (MyApp) getApplication();
		mWidth = MyApp.getWidth();
		mHeight = MyApp.getHeight();
		mInflater = getLayoutInflater();

		if (context != null) {
			netWorkUtil = NetWorkUtil.getInstance(context, app);
			dbHelper = MyDbHelper.getInstance(context);
			parse = Parse.getInstance(BaseActivity.this);
			bitmapUtils = BitmapHelp.getBitmapUtils(context);// 图片
			dialog_loading = new Dialog(context, R.style.mydialog);
			dialog_loading.setContentView(R.layout.ta_dialog_loading);
			// The back key cancels the loading dialog, but a touch outside it does not.
			dialog_loading.setCancelable(true);
			dialog_loading.setCanceledOnTouchOutside(false);

			if (dialog_loading.isShowing()) {
				dialog_loading.dismiss();
			}
			dialog_loading.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {

				}
			});
			dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {

				}
			});

		} else {
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		FileUtil.deleteApp(BaseActivity.this);

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Checks only when this app's task is on top; a new VersionUpdate runs on every start,
		// including returns from other screens.
		if (!isApplicationBroughtToBackground(context)) {
			new VersionUpdate().execute();
		}
	}


	/**
	 * Looks at the single most recent task: returns true when its top activity belongs to another
	 * package, and false when it belongs to this one or the list is empty.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one rather than the
		// one that first created the activity.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(BaseActivity.this);

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		appManager.finishActivity(BaseActivity.this);
	}

	/**
	 * 获取版本名称
	 * @return 版本名称
     */
	private String getVersion(){
		// Returns the installed versionName, or a fixed placeholder label if the package lookup
		// fails; either value is what checkUpdateVersion sends.
		String versionName;
		try {
			PackageManager pm = BaseActivity.this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(BaseActivity.this.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			versionName = "版本号未知";
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Compares signatures as sets so order does not matter; returns false when the archive cannot
	 * be parsed, either side has no signatures, or any lookup throws.
	 */
	private boolean hasSameSignatures(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A mismatch shows the download_err dialog and stops; otherwise the file is offered to the
	 * system through ACTION_VIEW with the package-archive MIME type.
	 */
	private void installApk(File file) {
		if (!hasSameSignatures(file)) {
			UIs.callDialogMsgPositiveButton(BaseActivity.this, R.string.download_err, null);
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Result codes from doInBackground: -2 no network, -1 no reply, 0 unrecognised reply, 1 update
	 * with default text, 2 update with server text, 3 reply "0".
	 */
	class VersionUpdate extends AsyncTask<String, Integer, Integer> {

		private AlertDialog.Builder update_dialog;
		private ProgressDialog update_progress;
		private String version;
		/**
		 * Stays false if isNetworkAvailable throws, which leaves the result at -2.
		 */
		private boolean serverConnected;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			update_progress = new ProgressDialog(BaseActivity.this);
			update_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			update_progress.setMessage("正在下载...");
			update_progress.setCancelable(true);
			update_progress.setCanceledOnTouchOutside(false);
			update_dialog = new AlertDialog.Builder(BaseActivity.this);
			update_dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					update_progress.show();
					HttpUtils http = netWorkUtil.getHttp();
					// Saves to MyApp.rootFile/new.apk, the same path onSuccess installs from.
					http.download("https://www.training.example/allinone/CloudClassRoom.apk", MyApp.rootFile + "/new.apk", new RequestCallBack<File>() {
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// Sets the bar's maximum once the total size is known, and again if it
							// changes; both sizes are narrowed to int for the dialog.
							if (update_progress.getMax() != total) {
								update_progress.setMax((int) total);
							}
							update_progress.setProgress((int) current);

						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							if (update_progress != null && update_progress.isShowing()) {
								update_progress.dismiss();
							}
							installApk(new File(MyApp.rootFile + "/new.apk"));
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							UIs.callDialogMsgPositiveButton(BaseActivity.this, R.string.download_err, null);
							if (update_progress != null && update_progress.isShowing()) {
								update_progress.dismiss();
							}
						}
					});
				}
			});
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Starts at -2 so a missing network returns that code without contacting the server.
			int update = -2;
			try {
				serverConnected = netWorkUtil.isNetworkAvailable();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (serverConnected) {
				try {
					version = netWorkUtil.checkUpdateVersion(getVersion());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (version != null) {
					// Worked cases: "1" or "1:" gives 1; "1:New lessons" is longer than 2, so the
					// text between the first and second colon becomes the dialog message and the
					// code is 2; "0" gives 3; a throw in checkUpdateVersion leaves version null
					// and gives -1.
					if (version.equals("1") || version.startsWith("1:")) {
						update = 1;
						if (version.length() > 2) {
							update_dialog.setMessage(version.split(":")[1]);
							update = 2;
						}
					} else if (version.equals("0")) {
						update = 3;
					} else {
						update = 0;
					}
				} else {
					update = -1;
				}
			}
			return update;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only codes 1 and 2 show the dialog; 1 uses the is_update string, 2 the server
			// message set earlier; every other code ends silently.
			switch (result) {
				case 0:
					break;
				case 1:
					update_dialog.setMessage(getResources().getString(R.string.is_update)).create().show();
					break;
				case 2:
					update_dialog.create().show();
					break;

			}
		}
	}

}
