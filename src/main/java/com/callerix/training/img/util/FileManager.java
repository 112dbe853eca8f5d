/*
 * Returns the image save directory with a trailing slash; the SD-card check yields the same path
 * either way.
 */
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
		if (CommonUtil.hasSDCard()) {
			return MyApp.ta_getImgDir() + "/";
		} else
			return MyApp.ta_getImgDir() + "/";
	}
}
