/*
 * Starts one resumable HTTP GET download of a Resource into the app's resource directory. It first
 * marks the resource as status 1 in the local database. It then stores the returned handler in the
 * adapter's shared map under the resource id, so the list can reach the running transfer.
 */
package com.callerix.training.download;

import android.content.Context;

import com.callerix.training.MyApp;
import com.callerix.training.adapter.DownloadCourseAdapter;
import com.callerix.training.bean.Resource;
import com.callerix.training.db.MyDbHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class DownloadManager {

	private MyDbHelper dbHelper;

	DownloadManager(Context appContext) {
		dbHelper = MyDbHelper.getInstance(appContext);
	}

	public void downloadResource(Resource downloadResource, RequestCallBack<File> mCallBack) {
		HttpUtils http = new HttpUtils();// 实例化xutils
		dbHelper.updateDownloadStatus(downloadResource.getId(), 1);
		String id = downloadResource.getId();
		String[] url_split = downloadResource.getUrl().split("/");
		// The local name is the text after the URL's last slash, e.g. a URL ending in
		// /docs/intro.pdf is saved as <resource dir>/intro.pdf.
		String doc_file = MyApp.ta_getResourceDir() + "/" + url_split[url_split.length - 1];
		String url = downloadResource.getUrl();
		HttpHandler<File> mHandle = http.download(HttpRequest.HttpMethod.GET, url, doc_file, null, true, mCallBack);
		DownloadCourseAdapter.downloadHandlers.put(id, mHandle);
	}

}
