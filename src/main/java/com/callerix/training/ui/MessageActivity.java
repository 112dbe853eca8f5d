/*
 * Lists the notices stored in the database, showing a background view in place of the list when
 * there are none. Tapping a notice marks it read by id, redraws the list and opens a detail screen
 * with that notice's content. The title comes from the "name" extra of the starting intent.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.adapter.MessageAdapter;
import com.callerix.training.bean.Notice;

import java.util.List;

/**
 * 消息通知列表
 * 
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private MessageAdapter messageAdapter;
	/**
	 * Loaded once in findView; clicks index into this same list, so positions match the rows the
	 * adapter shows.
	 */
	private List<Notice> notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_message);

		findView();
	}

	@SuppressWarnings("deprecation")
	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		tView.setText(name);

		FrameLayout bg = (FrameLayout) findViewById(R.id.bg);
		mListView = (ListView) findViewById(R.id.mList);
		notice = dbHelper.getNoticeList();
		boolean hasNotices = true;
		// A null list and an empty list are handled the same way.
		if (notice == null || notice.size() <= 0)
			hasNotices = false;
		if (hasNotices) {
			mListView.setVisibility(View.VISIBLE);
			bg.setVisibility(View.GONE);
			messageAdapter = new MessageAdapter(this, notice);
			mListView.setAdapter(messageAdapter);
		} else {
			mListView.setVisibility(View.GONE);
			bg.setVisibility(View.VISIBLE);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the database is updated here; notifyDataSetChanged redraws from the list
				// already in memory, which is not re-read.
				dbHelper.updateIsRead(notice.get(position).getId());
				messageAdapter.notifyDataSetChanged();
				Intent it = new Intent();
				it.setClass(MessageActivity.this, MessageDetailActivity.class);
				it.putExtra("content", notice.get(position).getContent());
				startActivity(it);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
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
