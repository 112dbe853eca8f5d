/*
 * Builds full image URLs from server-relative paths, and shrinks a local image into an
 * upload-sized JPEG in the app cache directory.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片地址与上传前的图片压缩
 */
public class ImageScal {
	/** 上传图片的长边上限（像素） */
	private static final int MAX_SIDE = 1280;

	/**
	 * 服务器返回的相对路径（如 /upload/logo/1.png）加上课程服务器地址
	 */
	public static String ImageUrl(String path) {
		return SpCourseUrl.GetUrl() + path;
	}

	/**
	 * 缩小并压缩成 JPEG，写入缓存目录的新文件（上传后由调用者删除）
	 */
	public static File scal(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample until the long side fits within 1280. A 4000x3000 photo tries 1, 2,
		// then 4, and decodes to about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// nanoTime gives each output a distinct name, so a later call does not overwrite an
		// earlier file still waiting to be uploaded.
		File file = new File(context.getCacheDir(), "upload_" + System.nanoTime() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 80 of 100, and the output is JPEG whatever the source format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
