package com.callerix.cloudclassroom_dlyxx.tools;

import android.content.Context;

import java.io.File;

public abstract class AbstractFileCache {
	private String dirString;

	public abstract String getSavePath(String url);
	public abstract String getSavePath1(String url);

	public abstract String getCacheDir();

	public AbstractFileCache(Context context) {
		dirString = getCacheDir();

		FileHelper.createDirectory(dirString);
	}

	public File getFile(String url) {
		String filepath = getSavePath(url);

		File file = new File(filepath);
		return file;
	}
	public File getFile1(String url) {
		String filepath = getSavePath1(url);

		File file = new File(filepath);
		return file;
	}



	public void clear() {
		FileHelper.deleteDirectory(dirString);
	}

}
