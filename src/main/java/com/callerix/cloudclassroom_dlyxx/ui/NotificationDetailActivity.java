package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 通知详情：显示一条通知的全文（content）
 */
public class NotificationDetailActivity extends BaseActivity {

	@ViewInject(R.id.iv_back)
	ImageView iv_back;

	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@ViewInject(R.id.tv_content)
	TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
		ViewUtils.inject(this);

		tv_title.setText(getResources().getString(R.string.notification));
		tv_content.setText(getIntent().getStringExtra("content"));
	}

	@OnClick({ R.id.iv_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
