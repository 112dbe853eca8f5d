/*
 * Keeps a process-wide list of activities that callers register, so one call can finish them all
 * when the app exits. The singleton is created on first use, and the list changes only through
 * these methods.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中打开的Activity的管理：退出时一并关闭
 */
public class AppManager {
	private static AppManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity并移出堆栈
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// The activity is removed from the list first, and finish is skipped if the activity
			// is already finishing, so it is never finished twice from here.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用：结束所有Activity
	 */
	public void AppExit(Activity activity) {
		// a copy, since a finished activity removes itself in onDestroy
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		// Clearing after the loop drops any entries whose activities did not remove themselves.
		activityStack.clear();
	}
}
