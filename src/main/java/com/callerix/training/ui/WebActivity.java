/*
 * Shows three statistics web pages in one WebView, switched by a radio group, under a title taken
 * from the name extra. load shows the loading overlay and starts the page, and the chrome client
 * hides the overlay once progress reaches 100. The calendar page loads on start without any radio
 * change.
 */
package com.callerix.training.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;

/**
 * 教学情况：教学日程、资源统计、学员统计三个统计页，各班汇总
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private LinearLayout ll_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_teaching_web);
		findView();
		load("https://www.academy.example/jwgl/phone/class_calendar!classCalendarEcharts.action");
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		tView.setText(getIntent().getStringExtra("name"));
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		ll_loading = (LinearLayout) findViewById(R.id.ll_wv_loading);
		mWebView = (WebView) findViewById(R.id.mWebView);
		// Pages run with JavaScript enabled.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps navigation from links inside this WebView instead of handing
		// it to a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only full progress hides the overlay; smaller values leave it shown.
				if (newProgress == 100) {
					ll_loading.setVisibility(View.GONE);
				}
			}
		});
		RadioGroup rg_web = (RadioGroup) findViewById(R.id.rg_web);
		rg_web.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each checked button loads its own page; any other id is ignored.
				switch (checkedId) {
				case R.id.rb_teaching:// 日程
					load("https://www.academy.example/jwgl/phone/class_calendar!classCalendarEcharts.action");
					break;
				case R.id.rb_resource:// 资源
					load("https://www.academy.example/jwgl/phone/resource!classCalendarEcharts.action");
					break;
				case R.id.rb_student:// 学员
					load("https://www.academy.example/jwgl/phone/student_statistics!index.action");
					break;
				}
			}
		});
	}

	private void load(String url) {
		// Shown before each load, so switching tabs brings the overlay back until the new page
		// reaches 100.
		ll_loading.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);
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
