/*
 * Base for file caches that map a URL to a local path through subclass hooks. The constructor
 * creates the cache directory and clear() deletes it.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.content.Context;

import java.io.File;

public abstract class AbstractFileCache {
	private String dirString;

	public abstract String getSavePath(String url);
	public abstract String getSavePath1(String url);

	public abstract String getCacheDir();

	public AbstractFileCache(Context context) {
		// getCacheDir runs inside this constructor, before any subclass field initialisers have
		// run, so implementations must not depend on subclass fields.
		dirString = getCacheDir();

		FileHelper.createDirectory(dirString);
	}

	public File getFile(String url) {
		String filepath = getSavePath(url);

		return new File(filepath);
	}
	public File getFile1(String url) {
		String filepath = getSavePath1(url);

		return new File(filepath);
	}



	public void clear() {
		FileHelper.deleteDirectory(dirString);
	}

}
