// Stand-in for Tencent XG push's XGPushManager (push SDK, not served): registration and tags succeed locally and are reported to the app's receiver.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

	public static void registerPush(Context context) {
		send(context, new Intent(XGPushBaseReceiver.ACTION_REGISTER_RESULT)
				.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", "")));
	}

	public static void setTag(Context context, String tagName) {
		send(context, new Intent(XGPushBaseReceiver.ACTION_SET_TAG_RESULT).putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, tagName));
	}

	public static void deleteTag(Context context, String tagName) {
		send(context, new Intent(XGPushBaseReceiver.ACTION_DELETE_TAG_RESULT).putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, tagName));
	}

	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityStoped(Activity activity) {
	}

	/** 结果发给本应用的接收器,错误码 0 表示成功 */
	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		context.sendBroadcast(intent);
	}
}
