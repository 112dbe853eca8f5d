// Stands for xUtils 2's HttpHandler: one request run on its own thread, callbacks posted to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final String target; // null: the reply is read as text
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private volatile HttpURLConnection conn;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
			boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
		post(0, 0, 0, null);
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	// Stops the transfer; no callback follows.
	public void cancel() {
		// In xUtils, cancel also calls the callback's onCancelled. Here no callback of any kind
		// runs after cancel, so a caller waiting for an end signal hears nothing.
		cancelled = true;
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
	}

	/**
	 * Opens the request and checks the status (>= 300 is an HttpException). When the system
	 * property backend.url is set, the request goes to its scheme, host and port with the path and
	 * query of url.
	 */
	public static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params, long from)
			throws HttpException {
		try {
			URL u = new URL(url);
			String backend = System.getProperty("backend.url");
			if (backend != null) {
				URL b = new URL(backend);
				u = new URL(b.getProtocol(), b.getHost(), b.getPort(), u.getFile());
			}
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			c.setRequestMethod(method.name());
			if (from > 0) {
				c.setRequestProperty("Range", "bytes=" + from + "-");
			}
			if (method == HttpRequest.HttpMethod.POST) {
				c.setDoOutput(true);
				if (params != null) {
					params.writeTo(c);
				} else {
					c.getOutputStream().close();
				}
			}
			int code = c.getResponseCode();
			if (code >= 300) {
				HttpException e = new HttpException(code, c.getResponseMessage());
				c.disconnect();
				throw e;
			}
			return c;
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	public void run() {
		HttpURLConnection c = null;
		try {
			File file = target == null ? null : new File(target);
			long done = file != null && autoResume && file.exists() ? file.length() : 0;
			c = conn = open(method, url, params, done);
			if (cancelled) {
				return;
			}
			int code = c.getResponseCode();
			Object result;
			if (file == null) {
				result = ResponseStream.read(c.getInputStream(), "\n").trim();
			} else {
				// Only a 206 continues the old file; any other reply rewrites it.
				boolean append = code == 206;
				if (!append) {
					done = 0;
				}
				long length = c.getContentLengthLong();
				long total = length < 0 ? -1 : length + done;
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				InputStream in = c.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				try {
					byte[] buf = new byte[8192];
					long last = 0;
					long shown = -1;
					for (int n; (n = in.read(buf)) != -1;) {
						if (cancelled) {
							return;
						}
						out.write(buf, 0, n);
						done += n;
						if (System.currentTimeMillis() - last >= 100) {
							last = System.currentTimeMillis();
							post(1, total, shown = done, null);
						}
					}
					if (shown != done) {
						post(1, total, done, null);
					}
				} finally {
					out.close();
					in.close();
				}
				String disposition = c.getHeaderField("Content-Disposition");
				int i = disposition == null ? -1 : disposition.indexOf("filename=");
				if (autoRename && i >= 0) {
					String name = disposition.substring(i + 9).split(";")[0].replace("\"", "").trim();
					File renamed = new File(file.getParentFile(), name);
					if (name.length() > 0 && file.renameTo(renamed)) {
						file = renamed;
					}
				}
				result = file;
			}
			post(2, 0, 0, new ResponseInfo<Object>(result, code));
		} catch (HttpException e) {
			post(3, 0, 0, e);
		} catch (IOException e) {
			post(3, 0, 0, new HttpException(e));
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	// 0 onStart, 1 onLoading, 2 onSuccess, 3 onFailure; nothing once cancelled.
	private void post(final int what, final long total, final long current, final Object value) {
		main.post(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				if (cancelled) {
					return;
				}
				if (what == 0) {
					callBack.onStart();
				} else if (what == 1) {
					// isUploading is always false here, and only file downloads report progress.
					// xUtils also reports POST upload progress, with isUploading true.
					callBack.onLoading(total, current, false);
				} else if (what == 2) {
					callBack.onSuccess((ResponseInfo<T>) value);
				} else {
					callBack.onFailure((HttpException) value, ((HttpException) value).getMessage());
				}
			}
		});
	}
}
