/*
 * Static helpers for files and media: the size of the downloaded resource folder, EXIF rotation,
 * image and video thumbnails, bitmap rotation, and a seconds-to-clock formatter. Both thumbnail
 * methods decode first and then crop to exactly the requested size.
 */
package com.callerix.training.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import com.callerix.training.MyApp;

import java.io.File;
import java.io.IOException;

/**
 * 培训端文件工具：已下载资料大小、照片角度与缩略图、视频缩略图、时长格式
 */
public class FileUtil {

	/**
	 * 已下载资料（ta资源目录）占用的字节数
	 */
	public static long getFileSize() {
		// The byte count comes from the shared getFolderSize over MyApp's resource directory.
		return com.callerix.cloudclassroom_dlyxx.tools.FileUtil.getFolderSize(new File(MyApp.ta_getResourceDir()));
	}

	/**
	 * 读取照片拍摄时的旋转角度
	 */
	public static int readPictureDegree(String path) {
		// Stays 0 for a normal, unknown or unreadable orientation; only the three rotate tags map
		// to degrees.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 按宽高取图片缩略图，文件不是图片时为null
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// Uses the smaller ratio so the decoded image stays at least the requested size, e.g.
		// 4000x3000 to 200x200 gives min(20,15)=15. The decoder may round this down to a power of
		// two, which only makes the result larger.
		int be = Math.min(options.outWidth / width, options.outHeight / height);
		// A picture smaller than the target gives 0 and is decoded at full size.
		options.inSampleSize = be < 1 ? 1 : be;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// extractThumbnail centre-crops and scales to exactly width x height, and recycles the
		// intermediate bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 秒数转为 分:秒，满一小时为 时:分:秒
	 */
	public static String secToTime(int time) {
		// Example: 3725 s gives 1 h, 2 min and 5 s, shown as 01:02:05; 125 s gives 02:05.
		int hour = time / 3600;
		int minute = time % 3600 / 60;
		int second = time % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * 取视频缩略图，kind 为 MINI_KIND 或 MICRO_KIND
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// The frame is centre-cropped to the requested size, and the full-size frame is recycled.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
