// Stand-in for Tencent XG push's XGPushBaseReceiver (push SDK, not served): hands each push broadcast, by action, to the app's callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_REGISTER_RESULT = "com.tencent.android.tpush.action.REGISTER_RESULT";
	public static final String ACTION_UNREGISTER_RESULT = "com.tencent.android.tpush.action.UNREGISTER_RESULT";
	public static final String ACTION_SET_TAG_RESULT = "com.tencent.android.tpush.action.SET_TAG_RESULT";
	public static final String ACTION_DELETE_TAG_RESULT = "com.tencent.android.tpush.action.DELETE_TAG_RESULT";
	public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.action.TEXT_MESSAGE";
	public static final String ACTION_NOTIFICATION_SHOWED = "com.tencent.android.tpush.action.NOTIFICATION_SHOWED";
	public static final String ACTION_NOTIFICATION_CLICKED = "com.tencent.android.tpush.action.NOTIFICATION_CLICKED";

	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TAG_NAME = "tagName";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		if (ACTION_REGISTER_RESULT.equals(action)) {
			onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
		} else if (ACTION_UNREGISTER_RESULT.equals(action)) {
			onUnregisterResult(context, errorCode);
		} else if (ACTION_SET_TAG_RESULT.equals(action)) {
			onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
		} else if (ACTION_DELETE_TAG_RESULT.equals(action)) {
			onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
		} else if (ACTION_TEXT_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
		} else if (ACTION_NOTIFICATION_SHOWED.equals(action)) {
			// Both results are built empty and read no extras from the broadcast, whereas the
			// SDK's showed and clicked results carry the notification's title, content and custom
			// content.
			onNotifactionShowedResult(context, new XGPushShowedResult());
		} else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
			onNotifactionClickedResult(context, new XGPushClickedResult());
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
