/*
 * Adds nothing of its own: every call goes to the parent ImageLoader, which receives the given
 * context.
 */
package com.callerix.training.img.cache;

import android.content.Context;

/**
 * 大图加载，与云课堂的相同（DisplayImage1）
 */
public class ImageLoader extends com.callerix.cloudclassroom_dlyxx.tools.ImageLoader {

	public ImageLoader(Context context) {
		super(context);
	}
}
