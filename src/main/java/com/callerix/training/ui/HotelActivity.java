/*
 * Shows a class's lodging details (hotel name, room, room phone, pickup and send-off text) in a
 * list header, with a restaurant list below it. getData either runs DownloadJson or, when offline,
 * calls loadData at once. loadData reads the cached hotel.json through Parse.getHotels. The header
 * TextViews are assigned only in infoTitleView, which loadData calls before it sets any text.
 */
package com.callerix.training.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.RestaurantAdapter;
import com.callerix.training.bean.Restaurant;
import com.callerix.training.parse.Parse;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * 住宿服务界面
 * 
 */
public class HotelActivity extends BaseActivity implements View.OnClickListener{
	private Parse parse;
	/**
	 * Starts empty and is handed to the adapter at construction; loadData then passes the parsed
	 * list through setList.
	 */
	private ArrayList<Restaurant> mRestaurantList = new ArrayList<Restaurant>();
	private RestaurantAdapter adapter;
	private ListView mListView;
	private TextView apartment_name, roomNum, roomPhone, tv_jzxx, tv_szxx;
	/**
	 * Parsed hotel data keyed by field name; text fields are read as CharSequence and "restaurant"
	 * as an ArrayList of Restaurant.
	 */
	private Map<String, Serializable> hotels;
	private String jsonPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_apartment);
		jsonPath = MyApp.ta_getJsonDir() + "/hotel.json";
		parse = new Parse(this);
		findView();
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", "");
		params.addBodyParameter("user_id", "");
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			new DownloadJson().execute();
		} else {
			loadData();
			UIs.showToast(activity, getResources().getString(R.string.network_not_available));
		}
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		// The title comes from the "name" extra of the launching intent.
		String name = getIntent().getStringExtra("name");
		tView.setText(name);
		mListView = (ListView) findViewById(R.id.mList);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 头部信息
	 */
	private View infoTitleView() {
		// Inflated without a parent because ListView attaches it as a header view.
		View title_view = LayoutInflater.from(this).inflate(R.layout.ta_hotel_head, null);
		apartment_name = (TextView) title_view.findViewById(R.id.apartment_name);
		roomNum = (TextView) title_view.findViewById(R.id.room_num);
		roomPhone = (TextView) title_view.findViewById(R.id.room_phone);
		tv_jzxx = (TextView) title_view.findViewById(R.id.tv_jzxx);
		tv_szxx = (TextView) title_view.findViewById(R.id.tv_szxx);
		return title_view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
	
	class DownloadJson extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			Integer result = 0;
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					// Both class id and user id are turned into strings by concatenating with "".
					return netWorkUtil.downloadHotel(MyApp.login.getClass_id() + "", MyApp.login.getUser_id() + "");
				}
			} catch (Exception e) {
				result = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog_loading.dismiss();
			// Codes 1 and 0 load the cached file; -1 only shows a toast and loads nothing.
			switch (result) {
			case 1:
				loadData();
				break;
			case 0:
				loadData();
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
				break;
			case -1:
				UIs.showToast(activity, "更新异常!");
				break;
			}
		}

	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// The adapter and header are set up before parsing, so they exist even when getHotels
		// returns null.
		adapter = new RestaurantAdapter(this, mRestaurantList);
		View TitleView = infoTitleView();
		// The header is added before setAdapter, the order that older ListView versions require.
		mListView.addHeaderView(TitleView);
		mListView.setAdapter(adapter);
		hotels = parse.getHotels(jsonPath);
		// When getHotels returns null, the header keeps its layout text and the list stays empty.
		if (hotels != null) {
			apartment_name.setText(ShowStr((CharSequence) hotels.get("hotel")));
			roomNum.setText(ShowStr((CharSequence) hotels.get("room")));
			roomPhone.setText(ShowStr((CharSequence) hotels.get("room_phone")));
			tv_jzxx.setText(ShowStr((CharSequence) hotels.get("pickup")));
			tv_szxx.setText(ShowStr((CharSequence) hotels.get("sendoff")));
			ArrayList<Restaurant> mRestaurantList = (ArrayList<Restaurant>) hotels.get("restaurant");
			adapter.setList(mRestaurantList);
		}
	}
	
	/**
	 * Returns "" for null or zero-length input, and otherwise returns the input unchanged.
	 */
	public CharSequence ShowStr(CharSequence charSequence) {
		return TextUtils.isEmpty(charSequence) ? "" : charSequence;
	}
}
