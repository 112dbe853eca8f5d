// Stands for xUtils 2's HttpUtils: requests over HttpURLConnection (see HttpHandler for the backend.url setting).
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

	// The reply as text: lines joined with "\n", trimmed.
	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		// The request starts at once on a thread of its own, whereas xUtils runs requests on a
		// small shared thread pool, where extra requests wait in line.
		return new HttpHandler<String>(method, url, params, null, false, false, callBack);
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return download(HttpRequest.HttpMethod.GET, url, target, null, false, false, callBack);
	}

	public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target, RequestParams params,
			RequestCallBack<File> callBack) {
		return download(method, url, target, params, false, false, callBack);
	}

	public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target, RequestParams params,
			boolean autoResume, RequestCallBack<File> callBack) {
		return download(method, url, target, params, autoResume, false, callBack);
	}

	// autoResume: continue an existing file (Range); autoRename: take the name from Content-Disposition.
	public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target, RequestParams params,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		return new HttpHandler<File>(method, url, params, target, autoResume, autoRename, callBack);
	}

	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
		return sendSync(method, url, null);
	}

	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		return new ResponseStream(method, url, params);
	}
}
