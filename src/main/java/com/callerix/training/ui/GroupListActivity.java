/*
 * Shows a class member directory split into groups, with a search box that filters the list and a
 * popup that picks one group. onCreate either starts DownloadJson when the network is up or calls
 * loaddata at once. Both paths end in loaddata, which reads the cached class_user.json through
 * parse into mPersonMap. Search and the popup depend on keys, groups, adapter and groupAdapter,
 * and these are only built in loaddata. Entry 0 in groups is the all-members entry, so group
 * position p maps to keys[p - 1].
 */
package com.callerix.training.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.GroupAdapter;
import com.callerix.training.adapter.PersonnelAdapter;
import com.callerix.training.bean.Person;
import com.callerix.training.util.GetCh;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 
 * 班级通讯录界面
 * 
 */
public class GroupListActivity extends BaseActivity implements SearchView.OnQueryTextListener,View.OnClickListener{
	/**
	 * Title text, kept in step with the label of the selected group.
	 */
	private TextView tView;
	private List<Person> list;
	private ArrayList<String> groups;
	private ListView mListView, lv_group;
	private GroupAdapter groupAdapter;
	/**
	 * Keys of mPersonMap after Arrays.sort; this order fixes both the order of getList and the
	 * index mapping used by the popup.
	 */
	private Object[] keys;
	private View view;
	private PersonnelAdapter adapter;
	private Map<String, List<Person>> mPersonMap;
	private SearchView searchView;
	private PopupWindow popupWindow;
	private ImageView iv_popup;
	/**
	 * Screen size in pixels, used to size the popup at three fifths of each dimension.
	 */
	private int width, height;
	private String jsonPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_grouplist);
		// loaddata always parses this file, whether or not a download ran first.
		jsonPath = MyApp.ta_getJsonDir() + "/class_user.json";
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		findView();
		// With no network the cached file loads at once and a toast reports the missing network.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			new DownloadJson().execute();
		} else {
			loaddata();
			UIs.showToast(activity, getResources().getString(R.string.network_not_available));
		}
	}
	
	private void findView() {
		tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_popup = (ImageView) findViewById(R.id.iv_popup);
		searchView = (SearchView) findViewById(R.id.search);
		mListView = (ListView) findViewById(R.id.mList);
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
		iv_popup.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_popup.setOnClickListener(this);
		tView.setText("全　部");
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
		case R.id.iv_popup:
			showWindow(v);
			break;
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Needs loaddata to have run, since groups and groupAdapter are set only there. Both
		// branches first reset the title and popup selection to the all-members entry. An empty
		// query then rebuilds the full list through getList, and any other text goes to the
		// adapter's filter.
		if (TextUtils.isEmpty(newText)) {
			// 清空过滤条件
			tView.setText(groups.get(0));
			groupAdapter.setSelectItem(0);
			groupAdapter.notifyDataSetInvalidated();
			list = getList();
			adapter.setlist(list);
		} else {
			tView.setText(groups.get(0));
			groupAdapter.setSelectItem(0);
			groupAdapter.notifyDataSetInvalidated();
			adapter.getFilter().filter(newText);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to SearchView itself; filtering already happens
		// on each text change.
		return false;
	}
	
	/**
	 * Fetches class user data off the main thread and reports a code: 0 when the network is gone
	 * at run time, -1 on exception, otherwise the value returned by downloadClassUser.
	 */
	class DownloadJson extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			Integer result = 0;
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					// The helper's own code is returned as is; onPostExecute matches it against 1,
					// 0 and -1, and any other value only dismisses the dialog.
					return netWorkUtil.downloadClassUser(MyApp.login.getClass_id() + "");
				}
			} catch (Exception e) {
				// An exception maps to -1, which shows a toast and reads the cached file.
				result = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Dismissed before the switch, so the loading dialog closes for every result.
			dialog_loading.dismiss();
			switch (result) {
			case 1:
				loaddata();
				break;
			case 0:
				loaddata();
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
				break;
			case -1:
				loaddata();
				UIs.showToast(activity, "更新异常!");
				break;
			}
		}

	}
	
	/**
	 * 显示PopupWindow
	 */
	private void showWindow(View parent) {
		// The popup and its list are built only once and then reused; groupAdapter is attached to
		// the list at that time.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.ta_popup_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			lv_group.setAdapter(groupAdapter);
			// For example, a 1080 by 1920 screen gives a popup of 648 by 1152 pixels.
			popupWindow = new PopupWindow(view, width * 3 / 5, height * 3 / 5);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, together with outside-touchable, a touch outside
		// dismisses the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 在底部显示
		popupWindow.showAsDropDown(parent, -(popupWindow.getWidth() - iv_popup.getWidth()) / 2, 0);
		iv_popup.setSelected(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_popup.setSelected(false);
			}
		});
		// Picking a group clears the search, updates the selection and the title, and swaps the
		// list shown. Position 0 shows all members, and any other position p shows the members of
		// keys[p - 1].
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				// If the query had text, this fires onQueryTextChange, which resets to all
				// members; the lines below then apply the picked group.
				searchView.setQuery("", false);
				iv_popup.setSelected(false);
				groupAdapter.setSelectItem(position);
				groupAdapter.notifyDataSetInvalidated();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				tView.setText(groups.get(position));
				if (position == 0) {
					list = getList();
					adapter.setlist(list);
				} else {
					list = mPersonMap.get(keys[position - 1]);
					adapter.setlist(list);
				}
			}
		});

	}
	
	/**
	 * 获取列表
	 */
	public List<Person> getList() {
		// Concatenates every group's members in sorted key order, and also replaces the field list
		// with the result.
		list = new ArrayList<Person>();
		for (int i = 0; i < keys.length; i++) {
			List<Person> groupMembers = mPersonMap.get(keys[i]);
			list.addAll(groupMembers);
		}
		return list;
	}
	
	public void loaddata() {
		// Parses the cached JSON into a map from group key to that group's members.
		mPersonMap = parse.getClassUserMap(jsonPath);
		keys = mPersonMap.keySet().toArray();
		// Sorting sets the group order in both the list and the popup; the later cast requires
		// every key to be a String.
		Arrays.sort(keys);
		list = getList();
		adapter = new PersonnelAdapter(this, list);
		mListView.setAdapter(adapter);
		// 分组列表
		groups = new ArrayList<String>();
		groups.add("全　部");
		for (int i = 0; i < keys.length; i++) {
			// Each label is derived by GetCh from its key, so groups index i + 1 lines up with
			// keys[i].
			groups.add(GetCh.getGroupString((String) keys[i]));
		}
		// showWindow attaches this adapter to the popup list the first time the popup is built.
		groupAdapter = new GroupAdapter(this, groups);

	}
}
