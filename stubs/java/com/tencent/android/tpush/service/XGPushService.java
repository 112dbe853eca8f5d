// Stand-in for Tencent XG push's service (push SDK, not served): the app only starts it; it does nothing.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
