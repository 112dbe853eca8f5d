// Stands for xUtils 2's ResponseStream: the reply of a blocking request (HttpUtils.sendSync).
package com.lidroid.xutils.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class ResponseStream {

	private final HttpURLConnection conn;
	private final int statusCode;
	private String text;

	/**
	 * Opens the connection and waits for the status code inside this constructor, while xUtils
	 * gets its ResponseStream back from HttpUtils.sendSync after the request has already been
	 * made.
	 */
	public ResponseStream(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		conn = HttpHandler.open(method, url, params, 0);
		try {
			statusCode = conn.getResponseCode();
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	// The lines joined without separators; read once, then kept.
	public String readString() throws IOException {
		if (text == null) {
			text = read(conn.getInputStream(), "");
		}
		return text;
	}

	public void readFile(String savePath) throws IOException {
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(savePath);
		try {
			copy(in, out);
		} finally {
			out.close();
			in.close();
		}
	}

	static String read(InputStream in, String separator) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			for (String line; (line = reader.readLine()) != null;) {
				sb.append(line).append(separator);
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}
}
