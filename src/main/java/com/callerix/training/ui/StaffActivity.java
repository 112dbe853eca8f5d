/*
 * Shows the staff directory as an always-expanded grouped list read from staff.json in the app's
 * JSON directory. With a network, DownloadJson first refreshes that file in the background and
 * loaddata runs after it finishes. Without one, the cached file is loaded at once. Tapping a
 * person opens PersonDetailActivity with that Person passed as a Serializable extra.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.StaffPersonnelAdapter;
import com.callerix.training.bean.Person;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 教职工通讯录
 * 
 */

public class StaffActivity extends BaseActivity implements View.OnClickListener {
	private String jsonPath;
	private Map<String, List<Person>> mPersonMap;
	/**
	 * Group keys, sorted, used to map a group position back to its list in mPersonMap.
	 */
	private Object[] keys;
	private ExpandableListView elv_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_staff);
		jsonPath = MyApp.ta_getJsonDir() + "/staff.json";
		findView();
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			new DownloadJson().execute();
		} else {
			loaddata();
			UIs.showToast(activity, getResources().getString(
					R.string.network_not_available));
		}
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		// The screen title comes from the "name" extra of the launching intent.
		String name = getIntent().getStringExtra("name");
		tView.setText(name);
		elv_list = (ExpandableListView) findViewById(R.id.elv_list);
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

		default:
			break;
		}
	}

	/**
	 * 从本地json加载通讯录并展开所有分组
	 */
	public void loaddata() {
		mPersonMap = parse.getStaffMap(jsonPath);
		keys = mPersonMap.keySet().toArray();
		// The child click handler reads mPersonMap through these sorted keys, so the adapter's
		// group order is expected to follow the same sorted order.
		Arrays.sort(keys);
		StaffPersonnelAdapter elvAdapter = new StaffPersonnelAdapter(this,
				mPersonMap);
		elv_list.setAdapter(elvAdapter);
		// Every group is expanded at load, and the group-click handler below returns true, which
		// consumes the click so groups cannot be collapsed.
		for (int i = 0, count = elv_list.getCount(); i < count; i++) {
			elv_list.expandGroup(i);
		}
		elv_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		
		// 监听CHILD点击事件
		elv_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPostion, int childPostion, long id) {
				Person mPerson = mPersonMap.get(keys[groupPostion]).get(childPostion);
				Intent intent = new Intent(StaffActivity.this, PersonDetailActivity.class);
				// Type 0 is passed with the Person to PersonDetailActivity.
				intent.putExtra("type", 0);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("Serializable",mPerson);
				intent.putExtras(mBundle);
				startActivity(intent);
				return false;
			}
		});
	}

	class DownloadJson extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					// The downloader's code is returned as the result; 0 means no network, and -1
					// means the download threw an exception.
					return netWorkUtil.downloadStaff(MyApp.login.getClass_id()+"");
				} else {
					return 0;
				}
			} catch (Exception e) {
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On results 0, 1 and -1 the cached file is still loaded after the loading dialog
			// closes; any other code leaves the list empty.
			dialog_loading.dismiss();
			switch (result) {
			case 0:
				loaddata();
				UIs.showToast(activity, getResources().getString(
						R.string.network_not_available));
				break;
			case 1:
				loaddata();
				break;

			case -1:
				loaddata();
				UIs.showToast(activity, "更新异常!");
				break;
			}
		}

	}

}
