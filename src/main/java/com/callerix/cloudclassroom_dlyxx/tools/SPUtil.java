/*
 * Persists the login object, Java-serialised and Base64-encoded, in the "login" preferences. Also
 * persists the course server address in the "address" preferences, both through the given
 * Activity. Each value is read back by a matching getter.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.callerix.cloudclassroom_dlyxx.bean.Login;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SPUtil {
	private Activity ctx;
	public SPUtil(Activity ctx){
		this.ctx = ctx;
	}
	/**
	 * Login must be Serializable. A write failure is an IOException, which is logged and leaves
	 * the stored value unchanged.
	 */
	public void saveLogin(Login mLogin) {
		ByteArrayOutputStream byteArrayOutputStream;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutputStream.writeObject(mLogin);
			SharedPreferences sharedPreferences = ctx.getSharedPreferences(
					"login", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			SharedPreferences shared = ctx.getSharedPreferences(
					"login", Context.MODE_PRIVATE);
			String loginBase64 = new String(Base64.encode(
					byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
			editor.putString("login", loginBase64);
			// commit writes synchronously, so the value is on disk when this returns.
			editor.commit();
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void saveCourseUrl(String url) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				"address", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		SharedPreferences shared = ctx.getSharedPreferences(
				"address", Context.MODE_PRIVATE);
		editor.putString("course_url", url);
		editor.commit();
	}
	
	/**
	 * Returns the built-in course base when nothing is saved; otherwise it appends "/course/", so
	 * a saved "x" gives "x/course/". A saved value that ends in a slash therefore gives a doubled
	 * slash.
	 */
	public String GetCourseUrl() {
		SharedPreferences sharePreferences = ctx.getSharedPreferences(
				"address", Context.MODE_PRIVATE);
		String url = sharePreferences.getString("course_url", "");
		if (TextUtils.isEmpty(url)){
			url = "https://www.training-portal.example/cs/course/";
		}else {
			url = url + "/course/";
		}
		return url;
	}
	/**
	 * Returns null when nothing is stored or when deserialisation fails, for example when the
	 * stored bytes no longer match the Login class.
	 */
	public Login getLogin() {
		Login mLogin = null;
		ByteArrayInputStream byteArrayInputStream;
		ObjectInputStream objectInputStream;

		SharedPreferences sharePreferences = ctx.getSharedPreferences(
				"login", Context.MODE_PRIVATE);
		String loginBase64 = sharePreferences.getString("login", "");
		if (!TextUtils.isEmpty(loginBase64)) {
			byte[] base64 = Base64.decode(loginBase64.getBytes(), Base64.DEFAULT);
			try {
				byteArrayInputStream = new ByteArrayInputStream(base64);
				objectInputStream = new ObjectInputStream(
						byteArrayInputStream);
				mLogin = (Login) objectInputStream.readObject();
				objectInputStream.close();
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
		}
		return mLogin;
	}
	/**
	 * Clears only the login preferences; the saved course address stays.
	 */
	public void clearSP() {
		SharedPreferences splogin = ctx.getSharedPreferences("login", Context.MODE_PRIVATE);
		splogin.edit().clear().commit();
	}
}
