// Stands for xUtils 2's RequestParams: body fields, sent form-encoded, or as multipart once a file is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RequestParams {

	// name, value (String or File), mime type
	private final ArrayList<Object[]> params = new ArrayList<Object[]>();
	private boolean multipart;

	public void addBodyParameter(String name, String value) {
		params.add(new Object[] { name, value == null ? "" : value, null });
	}

	public void addBodyParameter(String name, File file) {
		addBodyParameter(name, file, null);
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		params.add(new Object[] { name, file, mimeType });
		multipart = true;
	}

	void writeTo(HttpURLConnection conn) throws IOException {
		String boundary = "----xu" + Long.toHexString(System.nanoTime());
		conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			StringBuilder form = new StringBuilder();
			for (Object[] p : params) {
				if (!multipart) {
					form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode((String) p[0], "UTF-8"))
							.append('=').append(URLEncoder.encode((String) p[1], "UTF-8"));
					continue;
				}
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
				if (p[1] instanceof File) {
					File file = (File) p[1];
					head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: "
							+ (p[2] == null ? "application/octet-stream" : p[2]) + "\r\n\r\n";
					out.write(head.getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						ResponseStream.copy(in, out);
					} finally {
						in.close();
					}
				} else {
					out.write((head + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p[1]).getBytes("UTF-8"));
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write((multipart ? "--" + boundary + "--\r\n" : form.toString()).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
