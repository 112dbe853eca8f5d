/*
 * Builds a title-less dialog in code and fills it with a vertical column of full-width buttons.
 * The dialog is pinned to the bottom of the screen and reports the index of the tapped button
 * through OnActionSheetSelected.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 底部弹出的操作菜单
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	/**
	 * 按钮 0：删除（type 1、2 的已选课程为"取消选课"），按钮 1：取消
	 */
	public static void showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener, int type) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Index 0 is the action and index 1 is cancel. Types 1 and 2 only change the wording of
		// index 0, so callers should compare the index, not the text.
		String[] items = { type == 1 || type == 2 ? "取消选课" : "删除", "取消" };
		for (int i = 0; i < items.length; i++) {
			// A final copy of i for each pass, because the click listener cannot capture the
			// changing loop variable.
			final int which = i;
			Button button = new Button(context);
			button.setText(items[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing before the callback lets the callback open another dialog.
					// dismiss does not fire cancelListener, which runs only on back or on a touch
					// outside the sheet.
					dialog.dismiss();
					actionSheetSelected.onClick(which);
				}
			});
			layout.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.setContentView(layout);
		dialog.setOnCancelListener(cancelListener);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// Bottom gravity, full width and wrap-content height make the dialog sit as a strip along
		// the bottom edge.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
}
