/*
 * Returns a new DownloadManager on each call, built from the application context rather than the
 * caller's context.
 */
package com.callerix.cloudclassroom_dlyxx.download;

import android.content.Context;

/**
 * 取资料下载用的 DownloadManager（其构造器只在本包可见）
 */
public class DownloadHelper {

	public static DownloadManager getDownloadManager(Context context) {
		return new DownloadManager(context.getApplicationContext());
	}
}
