/*
 * Shows an address and a phone number and hands each one to another app. Navigation sends the
 * address text to a map app chosen by the user, and calling opens the dialer with the number
 * filled in.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;

/**
 * 学院地址：显示地址和电话，可交给地图应用导航或拨打电话
 */
public class XYaddressActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_address, tv_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_xy_address);
		findView();
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		tView.setText(getIntent().getStringExtra("name"));
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		Button btn_navigation = (Button) findViewById(R.id.btn_navigation);
		Button btn_call = (Button) findViewById(R.id.btn_call);
		iv_back.setOnClickListener(this);
		btn_navigation.setOnClickListener(this);
		btn_call.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_navigation:
			// The address is URL-encoded into a geo:0,0?q= query, which asks the map app to search
			// for the text instead of a fixed coordinate.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(tv_address.getText().toString())));
			// The chooser lets the user pick a map app every time.
			startActivity(Intent.createChooser(intent, "选择地图"));
			break;
		case R.id.btn_call:
			// ACTION_DIAL only fills in the number in the dialer; the user still places the call,
			// so no call permission is needed.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_phone.getText())));
			break;
		}
	}
}
