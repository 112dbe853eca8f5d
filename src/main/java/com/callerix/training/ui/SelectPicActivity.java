/*
 * Grid picker over the images on the device. loadPaths fills paths from MediaStore, newest first,
 * before the grid is built. Every tap goes through onPick, which here toggles the path in
 * selected, updates the count on the confirm button and redraws the grid. Subclasses override
 * onPick to act on a single tap. Confirming with at least one image selected returns the list as
 * photo_path.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机图片中选择，可多选；确定后返回所选图片的路径列表 photo_path
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Paths of all image files in query order, filled once in onCreate.
	 */
	private List<String> paths = new ArrayList<String>();
	/**
	 * Selected paths in tap order; an ArrayList because putStringArrayListExtra requires one.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	/**
	 * Protected so subclasses can hide it once super.onCreate has run findView.
	 */
	protected TextView tv_right;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_select_photo);
		loadPaths();
		findView();
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		tView.setText("选择图片");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("确定(0)");
		tv_right.setOnClickListener(this);
		GridView gv_pic = (GridView) findViewById(R.id.gv_pic);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// A recycled cell is reused when there is one, so the check mark is set again
					// every time, since the cell may still show another path's state.
					convertView = mInflater.inflate(R.layout.ta_item_select_photo, null);
				}
				ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
				bitmapUtils.display(iv_pic, paths.get(position));
				// contains scans selected from the start for each visible cell.
				iv_check.setVisibility(selected.contains(paths.get(position)) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		gv_pic.setAdapter(adapter);
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPick(paths.get(position));
			}
		});
	}

	/**
	 * 查询手机里的图片，新的在前
	 */
	private void loadPaths() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		// A null cursor leaves the grid empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	/**
	 * 点一张图片：选中或取消选中
	 */
	protected void onPick(String path) {
		// Paths are compared with equals, so a path can appear in selected at most once.
		if (selected.contains(path)) {
			selected.remove(path);
		} else {
			selected.add(path);
		}
		tv_right.setText("确定(" + selected.size() + ")");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_right:
			// Confirming with nothing selected does nothing.
			if (selected.size() > 0) {
				Intent data = new Intent();
				data.putStringArrayListExtra("photo_path", selected);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		}
	}
}
