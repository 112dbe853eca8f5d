/*
 * Static file helpers: reading a whole file as UTF-8 text, recursive delete and size counting,
 * size formatting, and taking a file name from a URL. getFileSize and deleteApp work on fixed
 * places under MyApp's directories.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.app.Activity;

import com.callerix.training.MyApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtil {

	public static boolean isExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 读取文本文件（UTF-8），读取失败时返回""
	 */
	public static String ReadTxtFile(String path) {
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Bytes are gathered first and decoded once at the end, so a multi-byte UTF-8
			// character split across two 8192-byte reads stays intact.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, including a missing file, gives "", which callers cannot tell apart
			// from an empty file.
			return "";
		}
	}

	/**
	 * 判断是否为 Json 对象
	 */
	public static boolean isJson(String json) {
		try {
			// Only a JSON object passes; a JSON array or a plain value gives false.
			new JSONObject(json);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 当前用户已下载（已保存）文件的大小
	 */
	public static long getFileSize() {
		return getFolderSize(new File(MyApp.getUserDir()));
	}

	/**
	 * 删除文件或整个文件夹
	 */
	public static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children are deleted first because a directory must be empty before it can be deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	/**
	 * 文件或文件夹的大小（字节）
	 */
	public static long getFolderSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			// A plain file adds its length; a missing path adds 0.
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	/**
	 * 格式化大小，如 1.5MB
	 */
	public static String getFormatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double d = size;
		int i = 0;
		// Divides by 1024 until the value is below 1024 or the unit reaches TB. For 1572864 it
		// goes to 1536 KB, then 1.5 MB, giving "1.5MB". For 1024 it gives "1KB", since "0.##"
		// drops zero decimals.
		while (d >= 1024 && i < units.length - 1) {
			d /= 1024;
			i++;
		}
		return new DecimalFormat("0.##").format(d) + units[i];
	}

	public static String getCurrentTime() {
		return DateUtil.getCurrentTime();
	}

	/**
	 * 删除下载的升级安装包
	 */
	public static void deleteApp(Activity activity) {
		File apk = new File(MyApp.rootFile, "new.apk");
		if (apk.exists()) {
			apk.delete();
		}
	}

	/**
	 * 取 url 最后一段作文件名
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
