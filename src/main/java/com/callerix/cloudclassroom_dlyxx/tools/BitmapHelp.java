/*
 * Gives each caller a fresh xUtils BitmapUtils bound to the passed context; nothing is shared
 * between calls.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 图片加载工具：每个调用者各得一个 BitmapUtils，默认图由调用者自行配置
 */
public class BitmapHelp {

	public static BitmapUtils getBitmapUtils(Context context) {
		return new BitmapUtils(context);
	}
}
