package com.callerix.training.util;

/**
 * 权限工具；启动页只声明了 PermissionUtils 类型的字段，未调用任何方法
 */
public class PermissionUtil {

	public static class PermissionUtils {
	}
}
