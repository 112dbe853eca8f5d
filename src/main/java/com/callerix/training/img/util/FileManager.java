package com.callerix.training.img.util;

import com.callerix.training.MyApp;

/**
 * 文件管理器
 */
public class FileManager {
	/**
	 * 生成图片的父目录
	 */
	public static String getSaveFilePath() {
		// Only the SD-card branch adds a trailing slash to the directory.
		if (CommonUtil.hasSDCard()) {
			return MyApp.ta_getImgDir() + "/";
		} else
			return MyApp.ta_getImgDir();
	}
}
