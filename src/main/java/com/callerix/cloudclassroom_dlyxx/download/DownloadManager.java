/*
 * Starts a resource download with a callback the caller supplies, marking the resource's row
 * status 1 first and storing the handle in the adapter's handler map under the resource id.
 */
package com.callerix.cloudclassroom_dlyxx.download;

import android.content.Context;

import com.callerix.cloudclassroom_dlyxx.adapter.DownLoadCourseAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Resource;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.training.MyApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class DownloadManager
{

	private MyDbHelper dbHelper;

	DownloadManager(Context appContext)
	{
		dbHelper = MyDbHelper.getInstance(appContext);
	}

	public void downloadResource(Resource downloadResource, RequestCallBack<File> dataCallback)
	{
		HttpUtils http = new HttpUtils();

		dbHelper.updateDownloadStatus(downloadResource.getId(), 1);

		String id = downloadResource.getId();
		String small_src = downloadResource.getUrl();
		// The file is named after the URL's last path segment, so ".../docs/a.pdf" saves to
		// <resource dir>/a.pdf. split drops trailing empty strings, so a trailing slash yields the
		// segment before it.
		String target = MyApp.ccr_getResourceDir() + "/"
				+ small_src.split("/")[small_src.split("/").length - 1];

		HttpHandler<File> handler = http.download(HttpRequest.HttpMethod.GET, downloadResource.getUrl(),
				target, null, true, dataCallback);

		DownLoadCourseAdapter.downloadHandlers.put(id, handler);

	}
}
