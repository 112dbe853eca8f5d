/*
 * Lazily creates one shared DownloadCourseManager on the first request and starts this service at
 * the same moment, so a started service is running while the manager downloads.
 */
package com.callerix.cloudclassroom_dlyxx.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 课程下载服务：持有唯一的 DownloadCourseManager，下载期间保持应用进程
 */
public class DownloadCourseService extends Service {
	private static DownloadCourseManager downloadManager;

	/**
	 * The first call starts the service and builds the manager from the application context. Later
	 * calls return the same instance and ignore the context passed in.
	 */
	public static DownloadCourseManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			Context appContext = context.getApplicationContext();
			appContext.startService(new Intent(appContext, DownloadCourseService.class));
			downloadManager = new DownloadCourseManager(appContext);
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
}
