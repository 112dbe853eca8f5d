/*
 * Builds a course-navigation screen with six year labels counting back from the current year,
 * required and elective buttons, and two lists of channels. Every tap opens
 * CourseNavigationActivity with the same user_id plus a key/value pair: key "1" picks required
 * ("0") or elective ("1"), key "2" carries the tapped year's text, and key "3" carries a channel
 * id. The list data comes from channel JSON files. With a network, channel type 1 is downloaded
 * and shown in subjectList, and type 2 is fetched for jobList only after that succeeds. Offline,
 * or on any download failure, whichever cached files exist are parsed instead.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.PopupWindowAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Channel1;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.ui.CourseNavigationActivity;
import com.callerix.cloudclassroom_dlyxx.view.MyListView;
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

public class CourseNavigationFragment extends BaseFragment implements
		View.OnClickListener {
	private View view;
	private RelativeLayout rl_title;
	private TextView year01, year02, year03, year04, year05, year06;
	private TextView requiredCourse, electiveCourse;
	private String date;
	private SimpleDateFormat sdf;
	private int year;
	private MyListView subjectList, jobList;
	private PopupWindowAdapter adapter;
	private PopupWindowAdapter adapter2;
	private LinearLayout layout;
	private InputMethodManager imm;
	private String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fm_coursenavigation, null);
		// Must run after the inflate above, because every lookup in findPopView searches this
		// view.
		findPopView();
		adapter = new PopupWindowAdapter(getActivity());
		// The year is taken from today's date as a four-digit string. A year Y gives labels Y, Y-1
		// and so on down to Y-5, and onClick later sends those label texts as the year value.
		sdf = new SimpleDateFormat("yyyy");
		date = sdf.format(new Date());
		year = Integer.parseInt(date);
		year01.setText(year + "");
		year02.setText((year - 1) + "");
		year03.setText((year - 2) + "");
		year04.setText((year - 3) + "");
		year05.setText((year - 4) + "");
		year06.setText((year - 5) + "");

		adapter = new PopupWindowAdapter(getActivity());
		adapter2 = new PopupWindowAdapter(getActivity());

		subjectList.setAdapter(adapter);
		subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position in adapter. The channel's numeric id is sent
				// as a string under key "3".
				Channel1 item = (Channel1) adapter.getItem(arg2);
				Intent intent = new Intent(getActivity(), CourseNavigationActivity.class);
				intent.putExtra("user_id", user_id);
				intent.putExtra("key", "3");
				intent.putExtra("value", item.getId() + "");
				startActivity(intent);
			}
		});

		jobList.setAdapter(adapter2);
		jobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Mirrors the subjectList handler but reads from adapter2, which holds the type-2
				// channels. Both lists send key "3".
				Channel1 item = (Channel1) adapter2.getItem(arg2);
				Intent intent = new Intent(getActivity(), CourseNavigationActivity.class);
				intent.putExtra("user_id", user_id);
				intent.putExtra("key", "3");
				intent.putExtra("value", item.getId() + "");
				startActivity(intent);
			}
		});

		// dialog_loading is dismissed in either download callback. Offline, no dialog is shown and
		// the cached files are read straight away.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			downLoadData("1");
		} else {
			UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
			getFileJson();
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void findPopView() {
		rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
		year01 = (TextView) view.findViewById(R.id.year01);
		year02 = (TextView) view.findViewById(R.id.year02);
		year03 = (TextView) view.findViewById(R.id.year03);
		year04 = (TextView) view.findViewById(R.id.year04);
		year05 = (TextView) view.findViewById(R.id.year05);
		year06 = (TextView) view.findViewById(R.id.year06);
		layout = (LinearLayout) view.findViewById(R.id.layout);
		requiredCourse = (TextView) view.findViewById(R.id.requiredCourse);
		electiveCourse = (TextView) view.findViewById(R.id.electiveCourse);

		subjectList = (MyListView) view.findViewById(R.id.subjectlist);
		jobList = (MyListView) view.findViewById(R.id.joblist);

		year01.setOnClickListener(this);
		year02.setOnClickListener(this);
		year03.setOnClickListener(this);
		year04.setOnClickListener(this);
		year05.setOnClickListener(this);
		year06.setOnClickListener(this);
		requiredCourse.setOnClickListener(this);
		electiveCourse.setOnClickListener(this);

		// Forces the title bar visible whatever its state in the layout.
		rl_title.setVisibility(View.VISIBLE);
	}

	/**
	 * Required and elective share key "1" and differ only in value. The six year labels share key
	 * "2" and send their own displayed text, so changing a label's text format also changes the
	 * value the activity receives.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.requiredCourse:
			intent = new Intent(getActivity(), CourseNavigationActivity.class);
			intent.putExtra("user_id", user_id);
			intent.putExtra("key", "1");
			intent.putExtra("value", "0");
			startActivity(intent);
			break;
		case R.id.electiveCourse:
			intent = new Intent(getActivity(), CourseNavigationActivity.class);
			intent.putExtra("user_id", user_id);
			intent.putExtra("key", "1");
			intent.putExtra("value", "1");
			startActivity(intent);
			break;
		case R.id.year01:
			intent = new Intent(getActivity(), CourseNavigationActivity.class);
			intent.putExtra("user_id", user_id);
			intent.putExtra("key", "2");
			intent.putExtra("value", year01.getText() + "");
			startActivity(intent);
			break;
		case R.id.year02:
			intent = new Intent(getActivity(), CourseNavigationActivity.class);
			intent.putExtra("user_id", user_id);
			intent.putExtra("key", "2");
			intent.putExtra("value", year02.getText() + "");
			startActivity(intent);
			break;
		case R.id.year03:
			intent = new Intent(getActivity(), CourseNavigationActivity.class);
			intent.putExtra("user_id", user_id);
			intent.putExtra("key", "2");
			intent.putExtra("value", year03.getText() + "");
			startActivity(intent);
			break;
		case R.id.year04:
			intent = new Intent(getActivity(), CourseNavigationActivity.class);
			intent.putExtra("user_id", user_id);
			intent.putExtra("key", "2");
			intent.putExtra("value", year04.getText() + "");
			startActivity(intent);
			break;
		case R.id.year05:
			intent = new Intent(getActivity(), CourseNavigationActivity.class);
			intent.putExtra("user_id", user_id);
			intent.putExtra("key", "2");
			intent.putExtra("value", year05.getText() + "");
			startActivity(intent);
			break;
		case R.id.year06:
			intent = new Intent(getActivity(), CourseNavigationActivity.class);
			intent.putExtra("user_id", user_id);
			intent.putExtra("key", "2");
			intent.putExtra("value", year06.getText() + "");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by downLoadData and getFileJson. Each parse replaces it, so an adapter receives
	 * whatever list was parsed just before its setList call.
	 */
	private ArrayList<Channel1> channelList = new ArrayList<Channel1>();
	private String channelJson;

	/**
	 * Any channel_type other than "1" is treated as type 2 and written to the type-2 file. The
	 * response body is saved to that file, and the callback parses it from disk rather than from
	 * memory.
	 */
	public void downLoadData(final String channel_type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("channel_type", channel_type);
		if (channel_type.equals("1")) {
			// This is a field, not a local, because onSuccess reads it back. That is only correct
			// because the type-2 request starts after the type-1 one finishes; two overlapping
			// calls would overwrite each other's path.
			channelJson = MyApp.getUserJsonDir() + "/" + "1" + "_channel.json";
		} else
			channelJson = MyApp.getUserJsonDir() + "/" + "2" + "_channel.json";
		netWorkUtil
				.getHttp()
				.download(
						HttpRequest.HttpMethod.POST,
						"https://www.training-portal.example/cs/device/channel.do",
						channelJson, params, false, false,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								// Only the first request shows the dialog, so dismissing it again
								// on the chained type-2 request has nothing left to hide.
								dialog_loading.dismiss();
								channelList = parse.getChannelList(channelJson);
								if (channel_type.equals("1")) {
									adapter.setList(getActivity(), channelList);
									// Chains the second request from the first success. If type 1
									// fails, type 2 is never downloaded and only the cache is
									// used.
									downLoadData("2");
								} else
									adapter2.setList(getActivity(),
											channelList);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// A failure of either request reloads both lists from whatever
								// files exist, including a type-1 file that may have just been
								// downloaded.
								dialog_loading.dismiss();
								getFileJson();
							}
						});
	}

	/**
	 * Reads both cached channel files independently.
	 */
	public void getFileJson() {
		String channel_1Json = MyApp.getUserJsonDir() + "/" + "1"
				+ "_channel.json";
		File file = new File(channel_1Json);
		String channel_2Json = MyApp.getUserJsonDir() + "/" + "2"
				+ "_channel.json";
		File file2 = new File(channel_2Json);
		// A missing file leaves that adapter untouched, so its list stays empty or keeps earlier
		// data.
		if (file.exists()) {
			channelList = parse.getChannelList(channel_1Json);
			adapter.setList(getActivity(), channelList);
		}
		if (file2.exists()) {
			channelList = parse.getChannelList(channel_2Json);
			adapter2.setList(getActivity(), channelList);
		}
	}

}
