/*
 * Lists notes (type-4 records) in a swipe-to-delete list. Tapping a row opens MyNotepadActivity
 * with that row's uuid, and "新建" opens it with type 1 for a new note. In the delete flow, the list
 * reports a position through onDelete and it is stored in delID. An ActionSheet then opens with
 * this activity as listener, and choosing button 0 removes the database row, the list entry and
 * the view row. The list is reloaded in onRestart so changes made in the editor appear on return.
 */
package com.callerix.training.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.adapter.MyRecordAdapter;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.util.ActionSheet;
import com.callerix.training.widget.DelSlideListView;
import com.callerix.cloudclassroom_dlyxx.widget.ListViewonSingleTapUpListenner;
import com.callerix.cloudclassroom_dlyxx.widget.OnDeleteListioner;

import java.util.List;

public class MyNotepadListActivity extends BaseActivity implements OnDeleteListioner, ListViewonSingleTapUpListenner,  ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, View.OnClickListener {

	private TextView tView,tv_new;
	/**
	 * Holds the position between onDelete and the sheet choice; it indexes mList, so mList must
	 * stay unchanged in between.
	 */
	int delID = 0;// 选择要删除的
	private DelSlideListView mListView;
	private List<MyMultimedia> mList;
	private MyRecordAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_record);
		mList = dbHelper.getMyMediaList(4);
		findView();
	}
	private void findView() {
		tView = (TextView) findViewById(R.id.tv_title);
		tv_new = (TextView) findViewById(R.id.tv_new);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		ImageView iv_new_notebook = (ImageView) findViewById(R.id.iv_group);
		ImageView iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_save.setVisibility(View.GONE);
		iv_new_notebook.setVisibility(View.GONE);
		tv_new.setVisibility(View.VISIBLE);
		tv_new.setText("新建");
		tv_new.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tView.setText(getResources().getString(R.string.notepad_album));
		mListView = (DelSlideListView) findViewById(R.id.mList);
		adapter = new MyRecordAdapter(this, mList,2);
		mListView.setAdapter(adapter);
		// The activity is registered with both the list and the adapter, so either can start the
		// delete flow through onDelete.
		mListView.setDeleteListioner(this);
		mListView.setSingleTapUpListenner(this);
		adapter.setOnDeleteListioner(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyNotepadListActivity.this,MyNotepadActivity.class);
				intent.putExtra("uuid",mList.get(position).getUuid());
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// mList is reassigned here, so the adapter must receive the same list for delete positions
		// to index the rows it shows.
		mList = dbHelper.getMyMediaList(4);
		adapter.setlist(mList);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_new:
				Intent intent = new Intent(this,MyNotepadActivity.class);
				// Type 1 makes the editor start blank instead of loading a record.
				intent.putExtra("type",1);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
			case 0:
				// Button 0 confirms the delete; any other index leaves everything as it is.
				MyMultimedia myMultimedia = mList.get(delID);
				// The database row goes first, then the list entry, then the view row, followed by
				// a refresh.
				dbHelper.deleteMyMedia(myMultimedia.getUuid());
				mList.remove(delID);
				mListView.deleteItem();
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onSingleTapUp() {

	}

	@Override
	public boolean isCandelete(int position) {
		// Every row may be swiped for deletion.
		return true;
	}

	@Override
	public void onDelete(int ID) {
		// Only the position is kept here; nothing is removed until the sheet reports a choice.
		delID = ID;
		ActionSheet.showSheet(this, this, this);
	}

	@Override
	public void onBack() {

	}
}
