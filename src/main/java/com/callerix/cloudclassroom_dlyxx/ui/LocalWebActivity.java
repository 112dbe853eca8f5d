package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.SpCourseUrl;

/**
 * 网页：课程考试（name 为“课程考试”，带 course_id）或首页推荐的网页（url）
 */
public class LocalWebActivity extends BaseActivity implements View.OnClickListener {

	protected TextView tv_title;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_web);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("name"));
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.mWebView);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// 链接和表单提交都在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getUrl());
	}

	/**
	 * 有 course_id 时打开该课程的考试页（登录时服务器给的课程服务地址下），否则打开传入的 url
	 */
	protected String getUrl() {
		String course_id = getIntent().getStringExtra("course_id");
		if (course_id != null) {
			return SpCourseUrl.GetUrl() + "/device/course_exam!start.do?course_id="
					+ course_id + "&user_id=" + user_id;
		}
		return getIntent().getStringExtra("url");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
}
