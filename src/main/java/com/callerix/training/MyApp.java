/*
 * An Application subclass that keeps process-wide state in static fields and computes the app's
 * storage folders. onCreate runs first: it records the instance and context, chooses rootFile, and
 * stores the display metrics. The folder helpers build on rootFile along two lines. One is keyed
 * by the logged-in user's real name and class id, through getClassNameDir. The other is keyed by
 * the user_id saved in preferences, through getUserDir. Every helper creates missing folders
 * before returning the absolute path.
 */
package com.callerix.training;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.Title_Manifest;
import com.callerix.training.bean.Login;
import com.callerix.training.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类的作用：管理应用所需信息
 */

@SuppressLint("UseSparseArrays")
public class MyApp extends Application {
	public static MyApp instance;
	public static Context context;
	public static DisplayMetrics metrics;
	public static final String DIRNAME = "CloudLearning";
	/**
	 * Parent of every folder the helpers return. It and context are set in onCreate, so the
	 * helpers rely on onCreate having run.
	 */
	public static File rootFile;

	/** 登录的用户信息对象 */
	public static Login login = null;
	/** 下载的进度条 */
	public static Map<String, RoundProgressBar> pbMaps = new HashMap<String, RoundProgressBar>();
	/** 下载图标/暂停的开始图标 */
	public static Map<String, ImageView> ivMaps = new HashMap<String, ImageView>();
	/** 每个课程的下载任务 */
	public static Map<String, HttpHandler<File>> downloadHandlers = new HashMap<String, HttpHandler<File>>();

	/** 选择的平台 */
	public static String system_id = "";
	/** 下载的进度条 */
	public static Map<String, com.callerix.cloudclassroom_dlyxx.view.RoundProgressBar> pbMaps_r = new HashMap<String, com.callerix.cloudclassroom_dlyxx.view.RoundProgressBar>();
	/** 下载图标/暂停的开始图标 */
	public static Map<String, ImageView> ivMaps_r = new HashMap<String, ImageView>();
	/** 每个课程的下载任务 */
	public static Map<String, HttpHandler<File>> downloadHandlers_r = new HashMap<String, HttpHandler<File>>();

	public static Course mCourse;
	private static Handler handler = null;
	private List<Title_Manifest> group = new ArrayList<Title_Manifest>();// 组列表
	private HashMap<String, List<Title_Manifest>> child = new HashMap<String, List<Title_Manifest>>();// 子项列表
	/**
	 * A single instance for the whole process. Each FloatView reads it through getWindowParams and
	 * writes its position into it.
	 */
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(); // 悬浮球所在的窗体
	public static String user_id;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 初始化应用程序上下文
		context = getApplicationContext();
		SDKInitializer.initialize(this);
		// 判断SD卡是否存在
		boolean sdCardExist = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		boolean fileSDCardExist = Environment.getExternalStorageDirectory()
				.exists();
		// External storage is used only when it is mounted and its directory exists. Otherwise the
		// folder goes under internal files, so paths differ between devices.
		if (sdCardExist && fileSDCardExist) {// 有SD卡
			File sdRoot = Environment.getExternalStorageDirectory();
			rootFile = new File(sdRoot, DIRNAME);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
		} else {// 没有SD卡
			// getInstance returns this object here, because instance was assigned at the start of
			// onCreate.
			File filesDir = MyApp.getInstance().getFilesDir();
			rootFile = new File(filesDir, DIRNAME);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
		}
		// 获取屏幕分辨率
		metrics = getResources().getDisplayMetrics();

	}

	public static MyApp getInstance() {
		if (null == instance) {
			instance = new MyApp();
		}
		return instance;
	}

	/**
	 * Instance accessors over the static login field, so every instance sees the same login.
	 */
	public Login getLogin() {
		return login;
	}

	public void setLogin(Login login) {
		MyApp.login = login;
	}

	/**
	 * With a login, the folder is realname_classid under rootFile: real name A and class id 7 give
	 * rootFile/A_7. With no login it returns rootFile itself, so ta_getJsonDir then resolves to
	 * the same folder as ccr_getJsonDir.
	 */
	public static String getClassNameDir() {
		String dirpath = "";
		if (login != null) {
			File dir = new File(rootFile, login.getRealname() + "_"
					+ login.getClass_id());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			dirpath = dir.getAbsolutePath();
		} else {
			dirpath = rootFile.getAbsolutePath().toString();
		}
		return dirpath;
	}

	public static String ta_getJsonDir() {
		File dir = new File(getClassNameDir(), "Json");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String ta_getResourceDir() {
		File dir = new File(getClassNameDir(), "resource");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String ta_getImgDir() {
		File dir = new File(getClassNameDir(), "img");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getPhotoDir() {
		File dir = new File(getClassNameDir(), "photo");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getVideoDir() {
		File dir = new File(getClassNameDir(), "video");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getRecordDir() {
		File dir = new File(getClassNameDir(), "record");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Unlike the photo, video and record folders above, this one sits under the user_id folder
	 * rather than the login class folder.
	 */
	public static String getClassChatResource() {
		File dir = new File(getUserDir(), "classChatResource");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static Context getAppContext() {
		return context;
	}

	/**
	 * Pixel size comes from the metrics stored in onCreate, so both getters need onCreate to have
	 * run first.
	 */
	public static int getWidth() {
		return metrics.widthPixels;
	}

	public static int getHeight() {
		return metrics.heightPixels;
	}

	public static Course getmCourse() {
		return mCourse;
	}

	public static void setmCourse(Course mCourse) {
		MyApp.mCourse = mCourse;
	}

	/**
	 * 获取悬浮球所在窗体的属性
	 */
	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	public List<Title_Manifest> getGroup() {
		return group;
	}

	public void setGroup(List<Title_Manifest> group) {
		this.group = group;
	}

	public HashMap<String, List<Title_Manifest>> getChild() {
		return child;
	}

	public void setChild(HashMap<String, List<Title_Manifest>> child) {
		this.child = child;
	}

	public static Handler getHandler() {
		return handler;
	}

	/**
	 * An instance setter for a static handler, so the last call wins for the whole process.
	 */
	public void setHandler(Handler handler) {
		MyApp.handler = handler;
	}

	public static String getCoursePathDir(String no, String path) {
		
		File dir = new File(getCourseDir(no), path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir.getAbsolutePath();
	}
	
	/**
	 * Course folders live under the user's Json folder: user_id u1 and no c3 give
	 * rootFile/u1/Json/c3.
	 */
	public static String getCourseDir(String no) {
		
		File dir = new File(getUserJsonDir(), no);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir.getAbsolutePath();
	}
	
	public static String getUserCourseDir() {
		
		File dir = new File(getUserDir(), "COURSE");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		return dir.getAbsolutePath();
	}
	
	/**
	 * Reads user_id from the ccr_config preferences on each call. When none is stored, the folder
	 * is rootFile/no, shared by every caller in that state.
	 */
	public static String getUserDir() {

		SharedPreferences sp =context.getSharedPreferences("ccr_config", Context.MODE_PRIVATE);
		File dir = new File(rootFile, sp.getString("user_id", "no"));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		return dir.getAbsolutePath();
	}

	/**
	 * Creates the folders down to path but not the zip itself: u1, c3 and path v give
	 * rootFile/u1/Json/c3/v/data.zip.
	 */
	public static String getDataSavePath(String no, String path) {
		File info = new File(getCoursePathDir(no, path), "data.zip");
		return info.getAbsolutePath();
	}
	
	/**
	 * CoursePopupWindow also saves its channel files here, so those files are kept per user_id.
	 */
	public static String getUserJsonDir() {
		File dir = new File(getUserDir(), "Json");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
	
	/**
	 * Unlike getUserJsonDir, this Json folder sits directly under rootFile and is shared by all
	 * users.
	 */
	public static String ccr_getJsonDir() {
		File dir = new File(rootFile, "Json");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
	
	public static String ccr_getImgDir() {
		File dir = new File(getUserDir(), "img");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
	
	public static String ccr_getResourceDir() {
		File dir = new File(getUserDir(), "resource");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
	
}
