// Stand-in for the GlideRequest that Glide 4's annotation processor would generate: loads a file or URL into an ImageView.
package com.callerix.cloudclassroom_dlyxx.tools.ImageUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;

public class GlideRequest {
	private String model;

	GlideRequest(String model) {
		this.model = model;
	}

	public GlideRequest dontAnimate() {
		return this;
	}

	/** 后台线程解码,主线程设置图片 */
	public void into(final ImageView view) {
		// Glide requires the main thread here and cancels the view's earlier load. This stub does
		// neither, so a slower, older load can show last.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode();
				if (bitmap == null)
					return;
				main.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	private Bitmap decode() {
		if (model == null)
			return null;
		if (!model.startsWith("http://") && !model.startsWith("https://"))
			return BitmapFactory.decodeFile(model);
		try {
			InputStream in = HttpHandler.open(HttpRequest.HttpMethod.GET, model, null, 0).getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
