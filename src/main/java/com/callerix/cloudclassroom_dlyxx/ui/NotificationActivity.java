/*
 * Lists the notices stored for the relation_id in the starting intent and opens a detail screen
 * for the tapped one, marking it read in the database first. A publish button appears only when
 * the intent sets fabu and is_class_teacher is present and not "0". The button forwards the
 * intent's class_id to FabuActivity.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.MessageAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Notice;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity {

	@ViewInject(R.id.iv_back)
	ImageView iv_back;

	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@ViewInject(R.id.mListView)
	ListView mListView;

	@ViewInject(R.id.iv_fabu)
	ImageView iv_fabu;

	/**
	 * Starts empty so the adapter has a list at creation. onCreate replaces it with the database
	 * result, which item clicks then index into.
	 */
	private List<Notice> mNotice = new ArrayList<Notice>();

	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		ViewUtils.inject(this);

		tv_title.setText(getResources().getString(R.string.notification));
		String relationId = getIntent().getStringExtra("relation_id");

		boolean isFabu = getIntent().getBooleanExtra("fabu", false);
		if (isFabu && is_class_teacher != null && !is_class_teacher.equals("0")) {
			iv_fabu.setVisibility(View.VISIBLE);
		} else {
			iv_fabu.setVisibility(View.GONE);
		}

		adapter = new MessageAdapter(NotificationActivity.this, mNotice);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new lvItemListener());

		// The adapter is attached before the query. When the query returns null or an empty list,
		// the adapter keeps the empty starting list.
		mNotice = dbHelper.getNoticeList(relationId);
		if (mNotice == null || mNotice.size() <= 0) {
		} else {
			adapter.refreshList(mNotice);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick({ R.id.iv_back, R.id.iv_fabu })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_fabu:
			// The class id is passed through from this activity's own starting intent.
			String class_id = getIntent().getStringExtra("class_id");
			Intent intent = new Intent(this, FabuActivity.class);
			intent.putExtra("class_id", class_id);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private class lvItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position indexes mNotice, the same list handed to refreshList, so the tapped row and
			// the record match. The notice is marked read in the database before the list is
			// redrawn.
			dbHelper.updateIsRead(mNotice.get(position).getId());
			adapter.notifyDataSetChanged();
			Intent intent = new Intent(NotificationActivity.this,
					NotificationDetailActivity.class);
			intent.putExtra("content", mNotice.get(position).getContent());
			startActivity(intent);
		}
	}
}
