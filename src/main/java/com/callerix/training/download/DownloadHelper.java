/*
 * Creates a new DownloadManager on each call, passing the application context instead of the
 * caller's context.
 */
package com.callerix.training.download;

import android.content.Context;

/**
 * 取资源下载用的 DownloadManager（其构造器只在本包可见）
 */
public class DownloadHelper {

	public static DownloadManager getDownloadManager(Context context) {
		return new DownloadManager(context.getApplicationContext());
	}
}
