/*
 * Shows the logged-in user's repair requests split into an unfinished tab and a finished tab. The
 * list is fetched by a POST whose response is downloaded into the JSON file at target. That file
 * is then read back and parsed with Gson, and this happens whether the download succeeds or fails,
 * so the last saved copy is shown when the request fails or the device is offline. findView must
 * run first because it sets target and the adapter. The title-bar button opens
 * RepairsApplyActivity for a result: result code 1 reloads the list onto the unfinished tab, and 3
 * reloads it onto the finished tab.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.RepairsAdapter;
import com.callerix.training.bean.Rear;
import com.callerix.training.bean.RepairsList;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class RepairsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private RadioButton rb_unfinished;
	private RadioButton rb_finished;
	private ListView listView;
	private RadioGroup rg_study;
	private TextView tv_right;
	private RepairsAdapter adapter;
	/**
	 * Path of the cached JSON file; the download callbacks write it and getFile and getFileData
	 * read it.
	 */
	private String target;
	/**
	 * Full list from the last parse whose status was 1; it is split into the two tab lists below,
	 * and those are rebuilt on every such parse.
	 */
	private ArrayList<Rear> rearList;
	private ArrayList<Rear> unfinishedList;
	private ArrayList<Rear> finishedList;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_repairs);
		findView();
		// Online, parsing waits for the download callback, which also dismisses the dialog;
		// offline, the existing cache file is parsed at once.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			getData();
		} else {
			getFile();
			UIs.showToast(activity, getResources().getString(R.string.network_not_available));
		}
	}

	public void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rb_unfinished = (RadioButton) findViewById(R.id.rb_unfinished);
		rb_finished = (RadioButton) findViewById(R.id.rb_finished);
		rg_study = (RadioGroup) findViewById(R.id.rg_study);
		listView = (ListView) findViewById(R.id.listView);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		// Highlighted at start because getFile shows the unfinished list after loading.
		rb_unfinished.setTextAppearance(this, R.style.RadioButtonCheck);
		rb_unfinished.setOnClickListener(this);
		rb_finished.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_title.setText(getResources().getString(R.string.repairs));
		tv_right.setText(getResources().getString(R.string.add_repairs));
		// Must be set before getData or getFile runs, since both use this path.
		target = MyApp.ta_getJsonDir() + "repairs_list.json";
		adapter = new RepairsAdapter(this, rearList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rb_unfinished:
			// Switching tabs only swaps the adapter's list; nothing is fetched again.
			adapter.setList(unfinishedList);
			// Tab highlighting is done with text appearance, so both buttons are reset before the
			// chosen one is restyled.
			setRadioButtonNotSelected();
			rb_unfinished.setTextAppearance(this, R.style.RadioButtonCheck);
			break;
		case R.id.rb_finished:
			adapter.setList(finishedList);
			setRadioButtonNotSelected();
			rb_finished.setTextAppearance(this, R.style.RadioButtonCheck);
			break;
		case R.id.tv_right:
			Intent intent = new Intent(this, RepairsApplyActivity.class);
			// onActivityResult checks only resultCode, so this request code is not used there.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	protected void onStart() {
		super.onStart();

	}

	private void setRadioButtonNotSelected() {
		rb_unfinished.setTextAppearance(this, R.style.RadioButton);
		rb_finished.setTextAppearance(this, R.style.RadioButton);
	}

	/**
	 * Posts user_id and saves the response to target; both callbacks dismiss the dialog and call
	 * getFile, so a failed request still shows the previously cached list.
	 */
	public void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", "" + MyApp.login.getUser_id());
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://server.example/ta/device/rear.action", target, params, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				dialog_loading.dismiss();
				getFile();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog_loading.dismiss();
				getFile();
			}
		});
	}
	
	/**
	 * Same request as getData, but the callbacks call getFileData so the finished tab's list is
	 * shown afterwards.
	 */
	public void loadData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", "" + MyApp.login.getUser_id());
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://server.example/ta/device/rear.action", target, params, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				dialog_loading.dismiss();
				getFileData();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog_loading.dismiss();
				getFileData();
			}
		});
	}

	/**
	 * Reads the cached file and, only when the parsed status is 1, splits the entries by
	 * submit_status: the three listed strings go to finishedList and every other value goes to
	 * unfinishedList. For example, entries whose statuses are one of those three, then two other
	 * values give one finished and two unfinished entries.
	 */
	public void getFile() {
		String json = parse.ReadTxtFile(target);
		if (json != null && !TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			RepairsList repairsList = gson.fromJson(json, RepairsList.class);
			if(repairsList.getStatus() == 1) {
				rearList = repairsList.getRear();				
				unfinishedList = new ArrayList<Rear>();
				finishedList = new ArrayList<Rear>();
				for (int i = 0; i < rearList.size(); i++) {
					String submit_status = rearList.get(i).getSubmit_status();
					if(submit_status.equals("待评价")||submit_status.equals("已评价")||submit_status.equals("已取消"))
						finishedList.add(rearList.get(i));
					else
						unfinishedList.add(rearList.get(i));
				}
			}
			// Runs even when the status is not 1, which shows the lists from the previous
			// successful parse.
			adapter.setList(unfinishedList);
		}
	}

	/**
	 * Same parse and split as getFile; only the list handed to the adapter differs.
	 */
	public void getFileData() {
		String json = parse.ReadTxtFile(target);
		if (json != null && !TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			RepairsList repairsList = gson.fromJson(json, RepairsList.class);
			if(repairsList.getStatus() == 1) {
				rearList = repairsList.getRear();				
				unfinishedList = new ArrayList<Rear>();
				finishedList = new ArrayList<Rear>();
				for (int i = 0; i < rearList.size(); i++) {
					String submit_status = rearList.get(i).getSubmit_status();
					if(submit_status.equals("待评价")||submit_status.equals("已评价")||submit_status.equals("已取消"))
						finishedList.add(rearList.get(i));
					else
						unfinishedList.add(rearList.get(i));
				}
			}
			adapter.setList(finishedList);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RepairsApplyActivity sets result code 1 after a successful submit; the check moves the
		// selection back to the unfinished tab before reloading.
		if(resultCode == 1) {
			setRadioButtonNotSelected();
			rb_unfinished.setChecked(true);
			rb_unfinished.setTextAppearance(this, R.style.RadioButtonCheck);
			if (netWorkUtil.isNetworkAvailable()) {
				dialog_loading.show();
				getData();
			} else {
				getFile();
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
			}
		}else if(resultCode == 3) {
			setRadioButtonNotSelected();
			rb_finished.setChecked(true);
			rb_finished.setTextAppearance(this, R.style.RadioButtonCheck);
			if (netWorkUtil.isNetworkAvailable()) {
				dialog_loading.show();
				loadData();
			} else {
				getFileData();
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
