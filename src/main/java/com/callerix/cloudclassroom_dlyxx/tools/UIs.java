/*
 * Static helpers for screens: inflating layouts, building alert dialogs from string resources,
 * showing and hiding the soft keyboard, converting between pixels and density-independent units,
 * reading screen metrics, showing toasts built from the app's toast layout, and formatting string
 * resources with an optional colored argument. The single-button dialog helpers all go through
 * callDialogMsgPositiveButton. The shorter toast overloads delegate to the flag-taking ones with
 * flag 0.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;

public class UIs {

	/**
	 * 布局加载方法
	 * @param context
	 * @param layout
	 * @param root
	 * @return
	 */
	public static View inflate(Context context, int layout, ViewGroup root) {

		// With a non-null root, the inflated view is attached to it and the root is returned. With
		// null, the new view itself is returned.
		return LayoutInflater.from(context).inflate(layout,root);
	}
	
	/**
	 * 弹出提示框方法
	 * @param context
	 * @param msg_id
	 * @param positiveButton
	 */
	@SuppressWarnings("deprecation")
	public static void callDialogMsgPositiveButton(Context context, int msg_id,
			DialogInterface.OnClickListener positiveButton) {

		// A null context shows nothing. A message resource that resolves to an empty string also
		// suppresses the dialog.
		if (context != null ) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			String msg = context.getResources().getString(msg_id);
			if(!"".equals(msg)){
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.dialog_title).setMessage(msg)
						.setPositiveButton(R.string.confirm, positiveButton);
				alertDialog.create().show();
			}

		}

	}

	/**
	 * 弹出提示框方法(相应输入框操作)
	 * @param context
	 * @param msg_id
	 * @param mEditText
	 */
	@SuppressWarnings("deprecation")
	public static void showDialog(Context context, int msg_id,final EditText mEditText) {
		// Pressing confirm moves focus back to the given field, the input the message refers to.
		callDialogMsgPositiveButton(context, msg_id, new DialogInterface.OnClickListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mEditText.requestFocus();
			}
		});
	}

	/**
	 * 弹出提示框方法
	 * @param context
	 * @param msg_id
	 */
	public static void showDialogNull(Context context, int msg_id) {
		// Same dialog with no confirm listener, so confirm only dismisses it.
		callDialogMsgPositiveButton(context, msg_id, null);
	}

	/**
	 * 二位弹出选择框方法
	 * @param context
	 * @param msg_id
	 * @param cancel_msg_id
	 * @param positiveButton
	 * @param negativeButton
	 */
	@SuppressWarnings("deprecation")
	public static void callDialogMsgPosNeg(Context context, int msg_id,
			int cancel_msg_id, DialogInterface.OnClickListener positiveButton,
			DialogInterface.OnClickListener negativeButton) {

		if (context != null) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			String msg = context.getResources().getString(msg_id);
			// The negative label comes from a resource, while the positive label is always the
			// shared confirm string.
			String negMsg = context.getResources().getString(cancel_msg_id);
			if(!"".equals(msg)){
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.dialog_title)
						.setMessage(msg)
						.setPositiveButton(R.string.confirm, positiveButton)
						.setNegativeButton(negMsg, negativeButton);
				// 显示
				alertDialog.create().show();
			}

		}

	}

	/**
	 * 隐藏软键盘(其他控件方法)
	 * @param context
	 * @param v
	 */
	public static void hideSoftkeyboard(Context context,View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the target window works, since only its window token is used. Flag 0 applies
		// no extra hide conditions.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 显示软键盘(输入框方法)
	 * @param activity
	 */
	public static void showSoftKeyboard(Activity activity){
		InputMethodManager inputmethodmanager =
				(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forced input is requested only when some view has focus, because showSoftInput needs a
		// target view.
		if(activity.getCurrentFocus() != null) {
			inputmethodmanager.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		}
		inputmethodmanager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 屏幕宽度
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取屏幕英寸长度
	 * @param context
	 * @return
	 */
	public static double getScreentSize(Context context){
		//获取屏幕长宽两个方向的分辨率
		int screenX=getScreenWidth(context);
		// Width and height form the diagonal in pixels. Density is dpi divided by 160, so density
		// times 160 recovers the dpi. For example, 1080 by 1920 at density 3 gives about 2202.9
		// pixels / 480 ≈ 4.59 inches.
		int screenY=getScreenHeight(context);
		//计算出对角线分辨率
		double diagonalPixels=Math.sqrt(Math.pow(screenX, 2)+Math.pow(screenY, 2));
		//计算出屏幕大小的英寸
		return diagonalPixels/(160*context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 像素转换为DP
	 * @param context
	 * @param p
	 * @return
	 */
	public static int pxToDip(Context context, float p) {
		int dpv = 0;
		// Without a context, the value passes through unchanged apart from truncation to int.
		if (context == null)
			dpv = (int) p;
		else {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to nearest for positive values. For example,
			// 75 px at density 2 gives 37.5 + 0.5 = 38.
			dpv = (int) (p / scale + 0.5f);
		}
		return dpv;
	}

	/**
	 * DP转变成PX
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dipToPx(Context context, float dpValue){
		float scale = context.getResources().getDisplayMetrics().density;
		// Needs a non-null context. Rounds like pxToDip: 15 dp at density 1.5 is 22.5, plus 0.5
		// gives 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 状态栏高度
	 * @param activity
	 * @return
	 */
	public static int getStatusBarHeight(Activity activity){
		Rect localRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		// The top of the window's visible frame sits just below the status bar, so it gives the
		// bar's height in pixels.
		return localRect.top;
	}

	/**
	 * 吐丝提示网络错误
	 * @param ctx
	 */
	public static void ShowNetWorkErr(Activity ctx) {
		// Flag 0 selects the short duration.
		UIs.showToast(ctx, R.string.network_not_available,
				0);
	}

	/**
	 * id框提示方式
	 * @param ctx
	 * @param id
	 * @param flag
	 */
	public static void showToast(Activity ctx, int id,int flag) {
		// Inflated without a parent because the toast owns the custom view. The layout must
		// contain a TextView with id message.
		View layout = ctx.getLayoutInflater().inflate(R.layout.toast, null);
		TextView tv = (TextView) layout.findViewById(R.id.message);
		tv.setText(ctx.getResources().getString(id));
		int duration = 0;
		// Only 0 means short; any other flag, such as 1, gives the long duration.
		if (flag == 0) {
			duration = Toast.LENGTH_SHORT;
		} else {
			duration = Toast.LENGTH_LONG;
		}
		// Building the toast with new and setView shows the custom layout, centered on screen,
		// instead of the default look.
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 字符串提示方式
	 * @param ctx
	 * @param str
	 * @param flag
	 */
	public static void showToast(Activity ctx, String str, int flag) {
		View layout = ctx.getLayoutInflater().inflate(R.layout.toast, null);
		TextView tv = (TextView) layout.findViewById(R.id.message);
		tv.setText(str);
		int duration = 0;
		if (flag == 0) {
			duration = Toast.LENGTH_SHORT;
		} else {
			duration = Toast.LENGTH_LONG;
		}
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 字符串短提示
	 * @param ctx
	 * @param str
	 */
	public static void showToast(Activity ctx, String str) {
		showToast(ctx, str, 0);
	}

	/**
	 * id短提示
	 * @param ctx
	 * @param id
	 */
	public static void showToast(Activity ctx, int id) {
		showToast(ctx, id, 0);
	}

	/**
	 * 底部色id短提示
	 * @param ctx
	 * @param id
	 */
	public static void showToast_bottom(Activity ctx, int id) {
		View layout = ctx.getLayoutInflater().inflate(R.layout.toast, null);
		TextView tv = (TextView) layout.findViewById(R.id.message);
		tv.setText(ctx.getResources().getString(id));
		int duration = Toast.LENGTH_SHORT;
		Toast toast = new Toast(ctx);
		// Anchored to the bottom edge with a 50 pixel upward offset, and always short.
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 底部色字符串短提示
	 * @param ctx
	 * @param hint
	 */
	public static void showToast_bottom(Activity ctx,String hint){
		View layout = ctx.getLayoutInflater().inflate(R.layout.toast, null);
		TextView tv = (TextView) layout.findViewById(R.id.message);
		tv.setText(hint);
		int duration = Toast.LENGTH_SHORT;
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * String转换
	 * @param ctx
	 * @param id
	 * @param s
	 * @return
	 */
	public static String getString(Activity ctx, int id, String s) {
		// The resource must hold a format specifier such as %s for s to appear in the result.
		return String.format(ctx.getResources().getString(id), s);
	}

	public static String getString(Activity ctx, int id, String s, String ss) {
		// Two-argument variant. The resource needs two specifiers, which are filled in order.
		return String.format(ctx.getResources().getString(id), s, ss);
	}

	/**
	 * 获取颜色字符串值
	 * @param ctx
	 * @param id
	 * @param s
	 * @param colorId
	 * @return
	 */
	public static SpannableStringBuilder getColorString(Activity ctx, int id,
				String s, int colorId) {
			String text = "";
			text = String.format(ctx.getResources().getString(id), s);

			// The colored range is the first occurrence of s in the formatted text. For example,
			// template "Score: %s" with s "90" colors characters 7 to 9.
			int mStart = text.indexOf(String.valueOf(s));
			int mEnd = mStart + String.valueOf(s).length();
			
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(ctx.getResources()
					.getColor(colorId));
			
			// EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge from taking the color.
			builder.setSpan(colorSpan, mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			return builder;
		}
}
