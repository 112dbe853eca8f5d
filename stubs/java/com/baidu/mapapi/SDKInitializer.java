// Stand-in for Baidu map SDK's SDKInitializer (native SDK, not served): the app draws no map, so there is nothing to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
