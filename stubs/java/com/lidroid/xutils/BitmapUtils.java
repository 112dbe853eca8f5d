// Stands for xUtils 2's BitmapUtils: loads a file path or URL into an ImageView off the main thread, with memory and disk caches.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.WeakHashMap;

public class BitmapUtils {

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	// The uri each view is waiting for (main thread only), so a recycled view shows its last request.
	private static final WeakHashMap<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	private final Context context;
	private final File diskCache;
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		diskCache = new File(context.getCacheDir(), "xBitmapCache");
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void display(final ImageView view, final String uri) {
		Bitmap cached = uri == null ? null : memoryCache.get(uri);
		requests.put(view, uri);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		final int failed = loadFailedImage;
		final Handler main = new Handler(Looper.getMainLooper());
		// Each call gets its own daemon thread, whereas xUtils queues image loads on a small
		// shared thread pool.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(uri);
				main.post(new Runnable() {
					public void run() {
						String wanted = requests.get(view);
						if (wanted == null ? uri != null : !wanted.equals(uri)) {
							return;
						}
						if (bitmap != null) {
							memoryCache.put(uri, bitmap);
							view.setImageBitmap(bitmap);
						} else if (failed != 0) {
							view.setImageResource(failed);
						}
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	// A URL is fetched once into the disk cache; anything else is a file path.
	private Bitmap load(String uri) {
		try {
			File file;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				file = new File(diskCache, Integer.toHexString(uri.hashCode()) + "_" + uri.length());
				if (!file.exists()) {
					diskCache.mkdirs();
					File part = new File(file.getPath() + ".part");
					new HttpUtils().sendSync(HttpRequest.HttpMethod.GET, uri).readFile(part.getPath());
					part.renameTo(file);
				}
			} else {
				file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
			}
			if (!file.exists()) {
				return null;
			}
			// Decoded no larger than about the screen.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= dm.widthPixels
					&& options.outHeight / (options.inSampleSize * 2) >= dm.heightPixels) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			return null;
		}
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	public void clearDiskCache() {
		File[] files = diskCache.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public void clearCache() {
		clearMemoryCache();
		clearDiskCache();
	}
}
