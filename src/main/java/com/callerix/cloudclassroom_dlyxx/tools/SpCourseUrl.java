/*
 * Stores and reads two base URLs in separate private preference files. Each getter falls back to a
 * built-in default when nothing non-empty is stored.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.callerix.training.MyApp;

public class SpCourseUrl {
	public static void saveCourseUrl(String url) {
		SharedPreferences sp = MyApp.context.getSharedPreferences(
				"address", MyApp.context.MODE_PRIVATE);
		Editor editor = sp.edit();
		MyApp.context.getSharedPreferences("address",
				MyApp.context.MODE_PRIVATE);
		editor.putString("course_url", url);
		// commit writes synchronously, so a following GetUrl or GetTaUrl call sees the new value.
		editor.commit();
	}

	public static void saveTaUrl(String url) {
		SharedPreferences sp = MyApp.context.getSharedPreferences(
				"TaAddress", MyApp.context.MODE_PRIVATE);
		Editor editor = sp.edit();
		MyApp.context.getSharedPreferences("TaAddress",
				MyApp.context.MODE_PRIVATE);
		editor.putString("ta_url", url);
		editor.commit();
	}

	public static String GetCourseUrl() {
		// Appends "/course/" to whatever GetUrl returns, so a stored base "x" gives "x/course/".
		return GetUrl() + "/course/";
	}

	public static String GetTaUrl() {
		SharedPreferences sp = null;
		sp = MyApp.context.getSharedPreferences("TaAddress",
				MyApp.context.MODE_PRIVATE);
		String courseUrl = sp.getString("ta_url", "");
		// An empty stored string is treated like a missing one and replaced by the default.
		if (TextUtils.isEmpty(courseUrl)) {
			courseUrl = "https://www.training.example/ta";
		}
		
		return courseUrl;
	}
	
	public static String GetUrl() {
		SharedPreferences sp = null;
		sp = MyApp.context.getSharedPreferences("address",
				MyApp.context.MODE_PRIVATE);
		String courseUrl = sp.getString("course_url", "");
		if (TextUtils.isEmpty(courseUrl)) {
			courseUrl = "https://www.training.example/cs";
		}
		return courseUrl;
	}
}
