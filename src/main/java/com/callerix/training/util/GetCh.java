/*
 * Turns a numeric group number or staff-type code into its Chinese label for display, and passes
 * any other value, including null, through unchanged.
 */
package com.callerix.training.util;

import com.callerix.cloudclassroom_dlyxx.tools.chineseNumberInt;

/**
 * 组号、人员类别转为中文显示；已是文字的原样返回
 */
public class GetCh {

	/**
	 * 组号：数字 3 显示为“第三组”
	 */
	public static String getGroupString(String group_no) {
		// Only 1 to 4 digits are converted, so parseInt cannot overflow; a value such as "12a", or
		// null, is returned as it is.
		if (group_no != null && group_no.matches("\\d{1,4}")) {
			return "第" + chineseNumberInt.foematInteger(Integer.parseInt(group_no)) + "组";
		}
		return group_no;
	}

	/**
	 * 人员类别：与登录的 user_type 相同，2 班主任，3 工作人员，4 授课教师
	 */
	public static String getStaffString(String type) {
		// Putting the constant first means a null type reaches the return below without a
		// NullPointerException.
		if ("2".equals(type)) {
			return "班主任";
		} else if ("3".equals(type)) {
			return "工作人员";
		} else if ("4".equals(type)) {
			return "授课教师";
		}
		return type;
	}
}
