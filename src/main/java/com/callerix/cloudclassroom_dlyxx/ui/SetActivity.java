/*
 * Shows the settings screen for the signed-in user and carries out what its buttons trigger:
 * avatar upload, password change, update check, about page, cache cleanup and logout. onCreate
 * reads the "ta_config" preferences, and when "status" is 1 it fetches the login record so that
 * getCloudRoomLogin and getData can show the stored avatar. onClick sends each button to its
 * action. The avatar flow goes through SelectClipPicActivity and returns in onActivityResult with
 * request code 3. VersionUpdate checks the version off the UI thread, then offers to download
 * new.apk and hand it to installApk.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.Download_Course;
import com.callerix.cloudclassroom_dlyxx.bean.Login;
import com.callerix.cloudclassroom_dlyxx.bean.User;
import com.callerix.cloudclassroom_dlyxx.download.DownloadCourseManager;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.view.CircularImage;
import com.callerix.training.MyApp;
import com.callerix.training.ui.SelectClipPicActivity;
import com.callerix.training.ui.SplashActivity;
import com.callerix.training.util.SharedPrefrece;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends BaseActivity{

	/**
	 * Bound by ViewUtils.inject in onCreate; btn0 is made visible only when the stored status is
	 * 1.
	 */
	@ViewInject(R.id.btn0) ImageView btn0;
	@ViewInject(R.id.btn1) ImageView btn1;
	@ViewInject(R.id.btn2) ImageView btn2;
	@ViewInject(R.id.btn3) ImageView btn3;
	@ViewInject(R.id.btn4) ImageView btn4;
	@ViewInject(R.id.iv_exit) ImageView iv_exit;
	@ViewInject(R.id.tv_user_name) TextView tv_user_name;
	@ViewInject(R.id.roundImage_two_border)	CircularImage iv_head_portrait;
	
	private SharedPreferences sp;
	/**
	 * Read from "ta_config" under "status", defaulting to 0; a value of 1 enables the avatar
	 * button and the login fetch.
	 */
	private int status;
	private HttpUtils httpUtils;
	/**
	 * Set by getCloudRoomLogin before the download starts, and read back by getData in the success
	 * callback.
	 */
	private String loginJsonPath;
	/**
	 * Kept so that both upload callbacks can delete the picked photo file once the upload ends.
	 */
	private String picPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		// Must run before any injected view is touched, since the fields stay null until then.
		ViewUtils.inject(this);
		sp = getSharedPreferences("ta_config", MODE_PRIVATE);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
		status = sp.getInt("status", 0);
		if(status == 1){
			getCloudRoomLogin();
			btn0.setVisibility(View.VISIBLE);
		}
		tv_user_name.setText(sp.getString("userName", "no"));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@OnClick({R.id.iv_back,R.id.btn0,R.id.btn1,R.id.btn2,R.id.btn3,R.id.btn4,R.id.iv_exit})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn0:
			Intent mintent=new Intent(this,SelectClipPicActivity.class);
			// Request code 3 is the value onActivityResult checks before it uploads the returned
			// photo.
			startActivityForResult(mintent, 3);
			break;
		case R.id.btn1:
			Intent changePasswordIntent=new Intent(this,ChangePasswordActivity.class);
			startActivity(changePasswordIntent);
			break;
		case R.id.btn2:
			// Each tap builds a new task, and building one already shows the "checking" progress
			// dialog through its field initializer.
			new VersionUpdate().execute();
			break;
		case R.id.btn3:
			Intent aboutIntent=new Intent(this,AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.btn4:
			bitmapUtils.clearMemoryCache();
			bitmapUtils.clearCache();
			bitmapUtils.clearDiskCache();
			//清除除当前用户数据库外，其他垃圾数据库。
			File[] databasefiles = new File(getApplicationInfo().dataDir + "/databases").listFiles();
			for(int i=0;i<databasefiles.length;i++){
				File mfile = databasefiles[i];
				String path = mfile.getAbsolutePath();
				String[] split = path.split("/");
				String mname = split[split.length-1];
				if(mname.indexOf("CloudClassRoom")!=-1){
					if(!mname.equals(user_id+"_CloudClassRoom.db")&&!mname.equals(user_id+"_CloudClassRoom.db-journal")){
						mfile.delete();
					}
				}
				 
			}
			
			 File[] files = new File(MyApp.getUserJsonDir()).listFiles();
			 if (dbHelper!=null) {	
				
			
			//清除用户无关课程文件夹
			List<Course> mCourseList = dbHelper.getCourseList(4,0);
			List<String> mList = new ArrayList<String>();
			for(int j=0;j<mCourseList.size();j++){
				Course course = mCourseList.get(j);
				String course_no = course.getCourse_no();
				mList.add(course_no);
			}
			for(int i=0;i<files.length;i++){
				if (files[i].isDirectory()) {
					File dir = files[i];
					String path = files[i].getAbsolutePath();
					String[] split = path.split("/");
					String id = split[split.length-1];
					if(!mList.contains(id)){
						FileUtil.delete(dir);
					}
				}
				
			}
			//清除其他用户的文件夹
			
			  File[] rootfiles = MyApp.rootFile.listFiles();
			  // Deletes every folder under the app root except the one named after the current
			  // user_id.
			  for(int i=0;i<rootfiles.length;i++) { 
				  if(rootfiles[i].isDirectory()){ File dir = rootfiles[i]; 
				  String path = rootfiles[i].getAbsolutePath(); String[] split
				  = path.split("/"); String mname = split[split.length-1];
				  if(!mname.equals(user_id)){ FileUtil.delete(dir); } } }
				 
			
			// The toast appears only when dbHelper exists, but the database cleanup above has
			// already run either way.
			UIs.showToast(SetActivity.this, "缓存清除完毕!", Toast.LENGTH_SHORT);
			 }
			break;
		case R.id.iv_exit:
			// The account and password are read before the preference files are wiped, so that
			// they can be written back afterwards.
			String sp_usrename = sp.getString("username", "no");
			String sp_password = sp.getString("password", "no");
			// Deletes every file directly inside shared_prefs, including the files behind sp and
			// the "login" preferences edited below.
			deleteFilesByDirectory(new File("/data/data/" + getPackageName() + "/shared_prefs"));
			
			//清除缓存后重新保存当前用户的账号。
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("username", sp_usrename);
			edit.putString("password", sp_password);
			edit.commit();
			
			SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Clearing both login flags makes the next start treat the user as signed out.
			editor.putBoolean("isLogin",false);
			editor.putBoolean("isCloudClassRoomLogin",false);
			editor.commit();
			
			//退出的时候把所有正在下载的进程都给停止掉。
			if(dbHelper!=null&&dbHelper.isDownLoading()){
				List<Download_Course> mlist = dbHelper.getINTODownloadCourse();
				for(int i=0;i<mlist.size();i++){
					String course_sco_id = mlist.get(i).getCourse_sco_id();
					HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(course_sco_id);
					if(httpHandler!=null){
						httpHandler.cancel();
						dbHelper.deleteCourseItem(course_sco_id);
					}
				}
			}
			
			Intent splashIntent=new Intent(this, SplashActivity.class);
			// NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back cannot return
			// to a signed-in screen.
			splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(splashIntent);
			finish();
			break;
		}
	}

	private void getSharedPreferences(String filepath,String json) {
	}
	
	/**
	 * Returns a state code from doInBackground: -2 no network, -1 no version answer, 0 or 3 up to
	 * date, 1 update with the default text, 2 update with a message from the server; onPostExecute
	 * turns the code into a dialog or a toast.
	 */
	class VersionUpdate extends AsyncTask<String, Integer, Integer> {
		private String version;
		private boolean serverConnected;
		private ProgressDialog proDialog = ProgressDialog.show(SetActivity.this, "","检测中,请稍后....", true, true);
		private AlertDialog.Builder update_dialog;
		private ProgressDialog update_progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialogs are built here on the UI thread; the confirm button starts the APK
			// download and reports progress in update_progress.
			update_progress = new ProgressDialog(SetActivity.this);
			update_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			update_progress.setMessage("正在下载...");
			update_progress.setCancelable(true);
			update_progress.setCanceledOnTouchOutside(false);
			update_dialog = new AlertDialog.Builder(SetActivity.this);
			update_dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm,	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							update_progress.show();
							HttpUtils http = netWorkUtil.getHttp();
							
							// The APK is saved as new.apk under the app root folder, and the same
							// path is handed to installApk on success.
							http.download("https://www.training-center.example/allinone/CloudClassRoom.apk",MyApp.rootFile+"/new.apk",new RequestCallBack<File>() {
								@Override
								public void onLoading(long total,long current, boolean isUploading) {
									super.onLoading(total, current, isUploading);
									// The maximum is reset only when the reported total changes;
									// both values are cast to int for the progress bar.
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
									installApk(new File(MyApp.rootFile+"/new.apk"));
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									UIs.callDialogMsgPositiveButton(SetActivity.this,R.string.download_err, null);
									if (update_progress!= null&& update_progress.isShowing()) {
										update_progress.dismiss();
									}

								}
							});
						}
					});
		}

		protected Integer doInBackground(String... params) {
			proDialog.show();
			Integer STATE = 0;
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
					// With "1:Bug fixes", the length 11 is greater than 2, so the text after the
					// colon becomes the dialog message and the state is 2; a plain "1" or "1:"
					// gives state 1.
					if (version.equals("1")||version.startsWith("1:")) {
						if (version.length() > 2) {
							update_dialog.setMessage(version.split(":")[1]);
							STATE = 2;// 带有更新提示
						} else {
							STATE = 1;
						}
					} else if (version.equals("0")) {
						STATE = 3;
					} else {
						STATE = 0;
					}
				} else {
					STATE = -1;// 服务器错误,不能连接服务器
				}
			} else {
				STATE = -2;// 网络状态不可用
			}
			return STATE;
		}

		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			// Skips all dialogs when the activity is already closing, because showing them on a
			// finishing window can fail.
			if (isFinishing()) {
				return;
			}
			proDialog.dismiss();
			switch (result) {
			case -1:
				UIs.callDialogMsgPositiveButton(SetActivity.this,R.string.dialog_connect_server_err, null);
				break;
			case -2:
				UIs.callDialogMsgPositiveButton(SetActivity.this,R.string.dialog_connect_server_err, null);
				break;
			case 0:
				UIs.showToast(ctx, R.string.version_is_lastest, Toast.LENGTH_SHORT);
				break;
			case 1:
				// State 1 has no server text, so the default update message is put on the dialog
				// here.
				update_dialog.setMessage(getResources().getString(R.string.is_update)).create().show();
				break;
			case 2:
				update_dialog.create().show();
				break;
			case 3:
				UIs.showToast(ctx, R.string.version_is_lastest, Toast.LENGTH_SHORT);
				break;
			}

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK)
		{
			if(requestCode == 3)
			{
				picPath = data.getStringExtra("photo_path");
				final ProgressDialog m_Dialog = ProgressDialog.show(SetActivity.this, "请等待...", "正在上传中...", true, true);
				// The account name stored under "username" is sent as the idcard field along with
				// the image.
				final String idcard = getSharedPreferences("ta_config", MODE_PRIVATE).getString("username", "no");
				RequestParams params = new RequestParams();
				params.addBodyParameter("idcard",idcard);
				
				params.addBodyParameter("image",new File(picPath),"image/pjpeg");

				netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "https://www.training-center.example/cs/device/upload_avatar.do", params, new RequestCallBack<String>(){
		
					@Override
					public void onStart() {
						m_Dialog.show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						// If parsing fails the empty object stays, so optInt returns 0 and the
						// upload is reported as failed.
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj = new JSONObject(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						int status = jsonObj.optInt("status");
						final String avatar = jsonObj.optString("avatar");
						m_Dialog.dismiss();
						if (status==1) {
							UIs.showToast(SetActivity.this, "上传成功", Toast.LENGTH_SHORT);
							bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
							bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
							bitmapUtils.display(iv_head_portrait, ImageScal.ImageUrl(avatar));
							// Patches the avatar into the cached login object, so later screens
							// read the new picture without logging in again.
							Login login = (Login) SharedPrefrece.readObject(ctx, "ccr_login_info");
							if (login!=null) {
								login.getUser().setAvatar(avatar);
								SharedPrefrece.SaveObject(SetActivity.this,"ccr_login_info", login);
							}
						}else {
							UIs.showToast(SetActivity.this, "上传失败", Toast.LENGTH_SHORT);
						};
						// The cropped photo is deleted after every answer, whether the upload
						// succeeded or failed.
						File file = new File(picPath);
						file.delete();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						m_Dialog.dismiss();
						File file = new File(picPath);
						file.delete();
						UIs.showToast(SetActivity.this, "上传失败", Toast.LENGTH_SHORT);
					}
				});
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Opens the downloaded file with the package-archive MIME type so that the system
		// installer handles it.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	private String getVersion() {
		// On failure a fixed fallback text is returned instead of a version name, and it is sent
		// to the update check as is.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "版本号未知";
		}

	}
	
	
	/**
	 * Deletes only the direct entries of the folder and does not go into subfolders.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
	
	/**
	 * 获取当前登录用户的登录信息并显示头像
	 */
	private void getCloudRoomLogin(){
		// Posts the stored username and saves the reply to login.json; failures are ignored, so
		// the avatar simply stays unchanged.
		RequestParams params = new RequestParams();
		params.addBodyParameter("idcard",sp.getString("username", "no"));
		loginJsonPath = MyApp.ccr_getJsonDir() + "/"+"login.json";
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.training-center.example/cs/device/login!mobileLogin.do", loginJsonPath, params, false, new RequestCallBack<File>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				getData();
			}
		});
	}
	 /**
	  * Reads the saved reply, and only when its status is 1 caches it as "ccr_login_info" and
	  * loads the avatar from its URL.
	  */
	 private void getData() {
			String jsonStr = FileUtil.ReadTxtFile(loginJsonPath);
			if (TextUtils.isEmpty(jsonStr) || jsonStr == null) {
				return;
			} else {
				Gson gson = new Gson();
				Login mBean = gson.fromJson(jsonStr,Login.class);
				if (mBean.getStatus()==1) {
					User user = mBean.getUser();
					SharedPrefrece.SaveObject(SetActivity.this, "ccr_login_info", mBean);
					bitmapUtils.display(iv_head_portrait, ImageScal.ImageUrl(user.getAvatar()));
				}
			}
		}

}
