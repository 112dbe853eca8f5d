/*
 * Shorthand for the parent showSheet with a fixed last argument of 0; the selection and a cancel
 * are reported through the given listeners.
 */
package com.callerix.training.util;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 底部弹出的删除菜单，用云课堂的 ActionSheet（OnActionSheetSelected 也是它的）：按钮 0 删除，按钮 1 取消
 */
public class ActionSheet extends com.callerix.cloudclassroom_dlyxx.tools.ActionSheet {

	public static void showSheet(Context context, OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		showSheet(context, actionSheetSelected, cancelListener, 0);
	}
}
