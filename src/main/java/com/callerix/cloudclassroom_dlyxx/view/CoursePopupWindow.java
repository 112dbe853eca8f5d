/*
 * Builds a course filter panel from an inflated layout holding six year labels, required and
 * elective course buttons, and two lists. After the views are bound, two channel lists are fetched
 * in turn by POST and saved as JSON files in the user's Json folder. The first fills the subject
 * list and then starts the second. The second fills the job list and closes the loading dialog.
 * Clicks on all eight labels go to onClick.
 */
package com.callerix.cloudclassroom_dlyxx.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.PopupWindowAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Channel1;
import com.callerix.cloudclassroom_dlyxx.ui.BaseActivity;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CoursePopupWindow extends BaseActivity implements View.OnClickListener {

	private View inflate;
	private Activity context;
	private int year;
	private TextView year01;
	private TextView year02;
	private TextView year03;
	private TextView year04;
	private TextView year05;
	private TextView year06;
	private TextView wv_about;
	private MyListView jobList;
	private ArrayList<Channel1> channelList;
	private MyListView subjectList;
	private TextView requiredCourse;
	private TextView electiveCourse;
	private String date;
	private SimpleDateFormat sdf;
	private String channelJson;
	private PopupWindowAdapter adapter;
	private PopupWindowAdapter adapter2;

	/**
	 * The layout is inflated with no parent. findView must run before init, because init writes
	 * into the views that findView binds.
	 */
	public CoursePopupWindow(Activity context, TextView wv_about) {
		inflate = LayoutInflater.from(context).inflate(R.layout.activity_popup_window, null);
		this.context = context;
		this.wv_about = wv_about;
		findView();
		init();
	}

	public void init() {
		sdf = new SimpleDateFormat("yyyy");
		date = sdf.format(new Date());
		// The current year as a number. The labels then run from it down to five years earlier, so
		// a year Y shows Y, Y-1 and so on down to Y-5.
		year = Integer.parseInt(date);
		year01.setText(year + "");
		year02.setText(year - 1 + "");
		year03.setText(year - 2 + "");
		year04.setText(year - 3 + "");
		year05.setText(year - 4 + "");
		year06.setText(year - 5 + "");
		
		// adapter backs subjectList and receives channel type 1. adapter2 backs jobList and
		// receives type 2.
		adapter = new PopupWindowAdapter(context);
		adapter2 = new PopupWindowAdapter(context);
		subjectList.setAdapter(adapter);
		jobList.setAdapter(adapter2);
		downLoadData("1");
	}

	public void findView() {
		year01 = (TextView) inflate.findViewById(R.id.year01);
		year02 = (TextView) inflate.findViewById(R.id.year02);
		year03 = (TextView) inflate.findViewById(R.id.year03);
		year04 = (TextView) inflate.findViewById(R.id.year04);
		year05 = (TextView) inflate.findViewById(R.id.year05);
		year06 = (TextView) inflate.findViewById(R.id.year06);
		requiredCourse = (TextView) inflate.findViewById(R.id.requiredCourse);
		electiveCourse = (TextView) inflate.findViewById(R.id.electiveCourse);
		subjectList = (MyListView) inflate.findViewById(R.id.subjectlist);
		jobList = (MyListView) inflate.findViewById(R.id.joblist);
		year01.setOnClickListener(this);
		year02.setOnClickListener(this);
		year03.setOnClickListener(this);
		year04.setOnClickListener(this);
		year05.setOnClickListener(this);
		year06.setOnClickListener(this);
		requiredCourse.setOnClickListener(this);
		electiveCourse.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.year01:
			break;
		case R.id.year02:
			break;
		case R.id.requiredCourse:
			break;
		case R.id.electiveCourse:
			break;
		}
	}
	
	
	/**
	 * Any value other than "1" is treated as the second type, both for the file name and for the
	 * success branch. Only "1" goes on to request another type.
	 */
	public void downLoadData(final String channel_type){
		RequestParams params = new RequestParams();
		params.addBodyParameter("channel_type",channel_type);
		if (channel_type.equals("1")) {
			channelJson = MyApp.getUserJsonDir() +"/1_channel.json";
		}else {
			channelJson = MyApp.getUserJsonDir() +"/2_channel.json";
		}
		// The response is saved to channelJson, and onSuccess parses that file rather than the
		// response itself. Each type keeps its own file name under the user's Json folder.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.training-center.example/cs/device/channel.do", channelJson, params, false, false, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				channelList = parse.getChannelList(channelJson);
				
				// 先加载类型1的频道，完成后再加载类型2
				if (channel_type.equals("1")) {
					adapter.setList(context, channelList);
					downLoadData("2");
				}else {
					adapter2.setList(context, channelList);
					dialog_loading.dismiss();
				}
				
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request goes on as a finished one with whatever file an earlier download
				// left (none gives an empty list), so type "2" still starts and the dialog closes.
				onSuccess(null);
			}
		});
	}
}
