/*
 * Thin wrappers over SPUtil that read and save one Login object; neither method uses the key
 * argument, so every key reaches the same stored login.
 */
package com.callerix.training.util;

import android.app.Activity;

import com.callerix.cloudclassroom_dlyxx.bean.Login;
import com.callerix.cloudclassroom_dlyxx.tools.SPUtil;

/**
 * 云课堂登录信息（"ccr_login_info"）的存取：对象序列化后以Base64存入SharedPreferences，由 SPUtil 完成，
 * 只存这一个登录对象
 */
public class SharedPrefrece {

	public static Object readObject(Activity ctx, String key) {
		return new SPUtil(ctx).getLogin();
	}

	public static void SaveObject(Activity ctx, String key, Login login) {
		new SPUtil(ctx).saveLogin(login);
	}
}
