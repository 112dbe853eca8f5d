/*
 * Loads a bitmap for an ImageView in three steps: a process-wide memory cache, then a file under
 * FileManager.getSaveFilePath() named by the URL's last segment, then a download into that file. A
 * cache miss runs on a new background thread, which decodes near screen size and posts the result
 * to the main thread. There the bitmap is cached, and it is shown only if the view still wants
 * that URL. The weak map of the last URL per view keeps reused views from showing a late result
 * for an earlier request.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 大图加载：内存缓存 → 本地文件（图片目录下以 url 最后一段命名）→ 网络下载到本地
 */
public class ImageLoader {
	/**
	 * Static, so all loaders share it. The limit is one eighth of the maximum heap, counted in
	 * bytes through sizeOf.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	// 每个 ImageView 最后请求的 url
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final FileCache fileCache;

	public ImageLoader(Context context) {
		this.context = context;
		fileCache = new FileCache(context);
	}

	/**
	 * @param isLoadOnlyFromCache 为 true 时只读缓存，不访问网络
	 */
	public void DisplayImage1(final String url, final ImageView imageView, final boolean isLoadOnlyFromCache) {
		// Recorded even on a memory hit, so an earlier request still running for this view cannot
		// overwrite the image.
		imageViews.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url, isLoadOnlyFromCache);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null bitmap leaves the view unchanged and caches nothing. This happens
						// when the file is absent in cache-only mode, the download fails, or the
						// file will not decode.
						if (bitmap != null) {
							memoryCache.put(url, bitmap);
							// Compared with the view's latest URL, because the view may have been
							// given another URL while this one loaded.
							if (url.equals(imageViews.get(imageView))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private Bitmap getBitmap(String url, boolean isLoadOnlyFromCache) {
		File file = fileCache.getFile(url);
		if (!file.exists()) {
			if (isLoadOnlyFromCache) {
				return null;
			}
			// 先下到临时文件，下完再改名：PhotoViewAdapter 见文件存在就当作完整图片解码
			File part = new File(file.getPath() + ".part");
			try {
				new HttpUtils().sendSync(HttpRequest.HttpMethod.GET, url).readFile(part.getPath());
			} catch (Exception e) {
				part.delete();
				return null;
			}
			// The rename happens only after a complete download, so a file under the final name is
			// never partial.
			part.renameTo(file);
		}
		// 按屏幕大小采样解码
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		options.inSampleSize = 1;
		// Doubles the sample while halving once more would still cover the screen in either
		// dimension. A 4000x3000 image on a 1080x1920 screen stops at 2, because 4000/4 = 1000 <
		// 1080 and 3000/4 = 750 < 1920, so it decodes at 2000x1500.
		while (options.outWidth / (options.inSampleSize * 2) >= dm.widthPixels
				|| options.outHeight / (options.inSampleSize * 2) >= dm.heightPixels) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * 本地图片文件缓存，位置与 PhotoViewAdapter 查找的相同
	 */
	private static class FileCache extends AbstractFileCache {

		FileCache(Context context) {
			super(context);
		}

		@Override
		public String getSavePath(String url) {
			// The same directory and naming rule serves every URL, so two URLs ending in the same
			// segment map to the same file.
			return new File(getCacheDir(), FileUtil.getFileName(url)).getPath();
		}

		@Override
		public String getSavePath1(String url) {
			return getSavePath(url);
		}

		@Override
		public String getCacheDir() {
			return FileManager.getSaveFilePath();
		}
	}
}
