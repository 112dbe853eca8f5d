/*
 * Base fragment whose onAttach fills public fields for subclasses to use. These are the contexts,
 * screen size from MyApp, the network, database, bitmap, parsing and preference helpers, the
 * logged-in user's details and a loading dialog. Attach also resumes queued course downloads: when
 * the network is up, no download is running and the database reports items waiting, the download
 * manager starts one. Subclasses can rely on these fields only after onAttach has run. There is
 * also a decode helper and a static check for whether the app process is in the background.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Login;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.download.DownloadCourseManager;
import com.callerix.cloudclassroom_dlyxx.download.DownloadCourseService;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.cloudclassroom_dlyxx.tools.Encrypt;
import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;
import com.callerix.cloudclassroom_dlyxx.tools.Parse;
import com.callerix.cloudclassroom_dlyxx.tools.SPUtil;
import com.callerix.training.MyApp;
import com.callerix.training.util.SharedPrefrece;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;

import java.util.List;

public class BaseFragment extends Fragment{
	public String realname,user_id,system_uuid,status,uuid,avatar,is_class_teacher;
	public MyApp app;
	public NetWorkUtil netWorkUtil;
	public SharedPreferences sp;
	public int mWidth,mHeight;
	public Dialog dialog_loading;
	public Activity ctx;
	public Context context;
	public BitmapUtils bitmapUtils;
	public Parse parse;
	public LayoutInflater mInflater;
	public SPUtil spUtil;
	public FragmentManager mFragmentManager;
	public MyDbHelper dbHelper;
	public DbUtils dbUtil;
	public DownloadCourseManager downloadManager;
	public Context appContext;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		ctx=activity;
		appContext=activity.getApplicationContext();
		app=(MyApp) activity.getApplication();
		mWidth=MyApp.getWidth();
		mHeight=MyApp.getHeight();
		mInflater = activity.getLayoutInflater();
		netWorkUtil = NetWorkUtil.getInstance(context);
		dbHelper=MyDbHelper.getInstance(context);
		if(dbHelper!=null){
			dbUtil=dbHelper.getDbUtils();
		}
		bitmapUtils=BitmapHelp.getBitmapUtils(context);
		sp=ctx.getSharedPreferences("ccr_config", Context.MODE_PRIVATE);
		// This value is replaced by getdata below, which takes user_id from the stored login
		// object instead.
		user_id=sp.getString("user_id", "no");
		parse=new Parse(ctx);
		spUtil=new SPUtil(ctx);
		// Needs a Login object already saved under ccr_login_info, since getdata reads its user
		// without a null check.
		getdata();
		// 初始化加载对话框
		dialog_loading = new Dialog(context, R.style.mydialog);
		dialog_loading.setContentView(R.layout.dialog_loading);
		// The back key can cancel the dialog, but a touch outside it cannot.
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
		downloadManager = DownloadCourseService.getDownloadManager(ctx);
		if(netWorkUtil.isNetworkAvailable()){
			boolean waitDownload=dbHelper.isWaitDownload();
			boolean downLoading=dbHelper.isDownLoading();
			// A download starts only when none is running and some are waiting, so attaching again
			// does not start a second, parallel download.
			if(!downLoading){
				if(waitDownload){
					downloadManager.onNewDownLoad();
				}
			}
		}
	}
	private void getdata() {
		// 获取用户等信息
		Login login = (Login) SharedPrefrece.readObject(ctx, "ccr_login_info");
		// Appending "" turns the value into a String, whatever type the getter returns.
		status = login.getUser().getStatus() + "";
		realname = login.getUser().getRealname();
		system_uuid = login.getSystem_uuid();	
		user_id = login.getUser().getId() + "";
		uuid =login.getUser().getUuid();
		avatar = login.getUser().getAvatar();
		is_class_teacher=login.getIs_class_teacher();
		// Also published in the static MyApp.user_id, so it can be read without a fragment
		// instance.
		MyApp.user_id=user_id;
	}
	public String decode(String string) {
		String t = null;
		try {
			// If decryption throws, the stack trace is printed and null is returned, so callers
			// must handle a null result.
			t = Encrypt.decrypt("ENCRYPT_KEY_PLACEHOLDER", string);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * 程序是否在后台运行
	 * 
	 * @return 本程序进程处于后台时为true
	 */
	public static boolean isBackground(Context context) {
		// Looks up this app's process by package name. It returns true only when the importance is
		// exactly IMPORTANCE_BACKGROUND, and false for any other level or when the process is not
		// listed.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("后台", appProcess.processName);
					return true;
				} else {
					Log.i("前台", appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}
	@Override
	public void onAttachFragment(Fragment fragment) {
	}
}
