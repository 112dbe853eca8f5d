/*
 * Returns the app image directory with a trailing slash, whether or not an SD card is present.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import com.callerix.training.MyApp;

public class FileManager {

	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return MyApp.ccr_getImgDir() + "/";

		} else {
			return MyApp.ccr_getImgDir() + "/";
		}
	}

}
