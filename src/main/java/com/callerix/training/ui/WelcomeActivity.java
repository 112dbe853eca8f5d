/*
 * Start-up screen: registers the app with the XG push service and starts XGPushService. After a
 * three-second delay it opens MainCategoryActivity if the "isLogin" flag in the "login"
 * preferences is true, or SplashActivity otherwise, and then closes itself. The destination is
 * chosen in onCreate, before the wait, so a login change during the delay is not seen.
 */
package com.callerix.training.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.util.PermissionUtil.PermissionUtils;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {
	private PermissionUtils permissionUtils;
	private Context context;
	private SharedPreferences sp;
	private ImageView iv_welcome;
	private RelativeLayout rl_main;
	private Intent it;
	private MyApp app;

	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_welcome);

		iv_welcome = (ImageView) this.findViewById(R.id.iv_welcome);
		rl_main = (RelativeLayout) this.findViewById(R.id.rl_main);
		context = getApplicationContext();
		// The "isLogin" flag is read from this same "login" file.
		sp = getSharedPreferences("login", MODE_PRIVATE);

		// 注册信鸽推送
		XGPushManager.registerPush(MyApp.getAppContext());
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);

		startActivity();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	// Activity失去焦点时调用
	@Override
	protected void onPause() {
		super.onPause();

	}

	// Activity完全不可见时调用
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 3秒后跳转：已登录进入主页，否则进入SplashActivity
	 */
	void startActivity() {

		// A missing key reads as false, so a fresh install goes to SplashActivity.
		Boolean isLogin = sp.getBoolean("isLogin", false);

		app = (MyApp) getApplication();
		if (isLogin) {
			it = new Intent(this, MainCategoryActivity.class);
		} else {
			it = new Intent(this, SplashActivity.class);
		}

		// 放大动画
		AnimationUtils.loadAnimation(this, R.anim.scalebig);

		// A local timer, separate from the timer field; its single task fires once after 3000 ms.
		// The activity finishes after handing over, so pressing back does not return here.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				startActivity(it);
				finish();
			}
		};

		timer.schedule(task, 3000);

	}

}
