// Stand-in for the GlideApp that Glide 4's annotation processor would generate from MyAppGlideModule.
package com.callerix.cloudclassroom_dlyxx.tools.ImageUtil;

import android.content.Context;

public final class GlideApp {

	public static GlideRequests with(Context context) {
		return new GlideRequests();
	}
}
