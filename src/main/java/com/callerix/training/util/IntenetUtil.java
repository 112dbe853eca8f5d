/*
 * Sorts the device's active connection into the numeric codes listed below. It checks in a fixed
 * order: first whether there is an active network at all, then Wi-Fi as NetWorkUtil reports it,
 * and only then the mobile subtype, grouped by generation.
 */
package com.callerix.training.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;

/**
 * 当前网络类型（统计上报的 flux_type）
 */
public class IntenetUtil {

	/**
	 * @return 0 无网络，1 WIFI，2 2G，3 3G，4 4G，5 其他移动网络
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network, so the
		// result is 0.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null) {
			return 0;
		}
		// Wi-Fi is decided before the subtype is read, so the switch below only has to classify
		// connections NetWorkUtil does not count as Wi-Fi.
		if (NetWorkUtil.isWifi(context)) {
			return 1;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return 3;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		// Any subtype not listed above, including unknown ones and later generations, falls back
		// to 5.
		default:
			return 5;
		}
	}
}
