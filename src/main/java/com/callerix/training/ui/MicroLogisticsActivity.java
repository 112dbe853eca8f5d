/*
 * Menu screen with four entries: two open PdfActivity with different "name" extras, one opens
 * LocalWebActivity and one opens RepairsActivity. The back image finishes the screen, and the
 * title comes from the starting intent's "name" extra.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;

/**
 * 微后勤
 * 
 */
public class MicroLogisticsActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rl_service_guide, rl_cookbook,
	rl_research, rl_repairs;
	/**
	 * Shared by every click and holds only the intent built most recently in onClick.
	 */
	Intent intent;
	private TextView tv_title;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro_logistics);

		findView();

	}

	/**
	 * Must run after setContentView, since every view is looked up in that layout. A missing
	 * "name" extra leaves the title empty.
	 */
	public void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// 以下: PDF文档浏览器
		rl_service_guide = (RelativeLayout) findViewById(R.id.rl_service_guide);
		rl_cookbook = (RelativeLayout) findViewById(R.id.rl_cookbook);

		// 调查问卷
		rl_research = (RelativeLayout) findViewById(R.id.rl_research);
		// 报修热线
		rl_repairs = (RelativeLayout) findViewById(R.id.rl_repairs);
		Intent it = getIntent();
		String name = it.getStringExtra("name");
		tv_title.setText(name);

		rl_service_guide.setOnClickListener(this);
		rl_cookbook.setOnClickListener(this);
		rl_research.setOnClickListener(this);
		rl_repairs.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// pdf文档
		case R.id.rl_service_guide:
			// The two PDF entries differ only in the name extra they pass to PdfActivity.
			intent = new Intent(MicroLogisticsActivity.this,
					PdfActivity.class);
			intent.putExtra("name", this.getResources().getString(
					R.string.service_guide));
			startActivity(intent);
			break;
		case R.id.rl_cookbook:
			intent = new Intent(MicroLogisticsActivity.this,
					PdfActivity.class);
			intent.putExtra("name",
					this.getResources().getString(R.string.cookbook));
			this.startActivity(intent);
			break;
		// 调查问卷
		case R.id.rl_research:
			intent = new Intent(MicroLogisticsActivity.this,
					LocalWebActivity.class);
			intent.putExtra("name",
					this.getResources().getString(R.string.research));
			this.startActivity(intent);
			break;
		// 报修热线
		case R.id.rl_repairs:
			// Unlike the other entries, this one sends no name extra.
			intent = new Intent(MicroLogisticsActivity.this,
					RepairsActivity.class);
			this.startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
