/*
 * Opens the class database by obtaining the MyDbHelper singleton; the helper it returns is
 * discarded, because only its creation matters.
 */
package com.callerix.training.util;

import android.content.Context;

import com.callerix.training.db.MyDbHelper;

/**
 * 选定班级后建立该班级的本地数据库
 */
public class LocationDBManager {

	/**
	 * 打开（没有则建立）当前登录班级的数据库，之后的通知等数据存入其中
	 */
	public static void CopyChaceDBLocation(Context context) {
		MyDbHelper.getInstance(context);
	}
}
