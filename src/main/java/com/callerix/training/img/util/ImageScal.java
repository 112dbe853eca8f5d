/*
 * Extends the parent ImageScal with two URL builders that put the base address from
 * SpCourseUrl.GetTaUrl in front of a relative path from the server.
 */
package com.callerix.training.img.util;

import com.callerix.cloudclassroom_dlyxx.tools.SpCourseUrl;

/**
 * 培训端图片与资料地址；上传前的压缩（scal）与云课堂的相同
 */
public class ImageScal extends com.callerix.cloudclassroom_dlyxx.tools.ImageScal {

	/**
	 * 服务器返回的相对路径加上培训服务器地址
	 */
	public static String TaImageUrl(String path) {
		// Plain concatenation with no separator added between base and path.
		return SpCourseUrl.GetTaUrl() + path;
	}

	/**
	 * 资料（PDF）地址，与图片地址拼法相同
	 */
	public static String TaResUrl(String path) {
		return TaImageUrl(path);
	}
}
