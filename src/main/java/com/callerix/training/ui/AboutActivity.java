/*
 * Shows a title taken from the name extra and the installed version name read from the package
 * manager. The back arrow closes the screen.
 */
package com.callerix.training.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;

/**
 * 关于（技术支持）：应用名称和当前版本号，与云课堂的关于页用同一布局，标题取extra name
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView tView = (TextView) findViewById(R.id.tv_title);
		// A missing name extra gives null, which leaves the title empty.
		tView.setText(getIntent().getStringExtra("name"));
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		String ver;
		// Any exception from the package lookup falls back to 未知 (unknown), so the version label
		// is always filled.
		try {
			ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			ver = "未知";
		}
		tv_version.setText("版本号：" + ver);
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
