/*
 * Reports external storage as present only when it is mounted with read-write access; a read-only
 * mount counts as absent.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.os.Environment;

public class CommonUtil {

	/**
	 * 是否有SD卡
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
