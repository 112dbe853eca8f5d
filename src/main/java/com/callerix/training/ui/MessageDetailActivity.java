/*
 * Displays one notice: the title is fixed to the item_notification string, and the body text comes
 * from the content extra. The back arrow finishes the screen.
 */
package com.callerix.training.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;

/**
 * 通知详情：显示一条通知的全文（content），与云课堂的通知详情用同一布局
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
		TextView tView = (TextView) findViewById(R.id.tv_title);
		tView.setText(getResources().getString(R.string.item_notification));
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		// A missing content extra gives null, which shows an empty body.
		tv_content.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
