/*
 * Shows class names in item_join rows and adds a sign-up action only when mode is 3. Clicking it
 * posts the user id and class id and shows the server's message. The response never changes the
 * list, so rows look the same after signing up. The adapter starts with an empty list and mode 0,
 * so nothing appears until setList is called.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.User_Class;
import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 班级列表：mode 1 管理的班级，2 我的班级，3 全部班级（每行可报名 clazz!sign.do）
 */
public class MyManagerClassFragmentAdapter extends BaseAdapter {
	private Activity ctx;
	/**
	 * Starts empty, so getCount is 0 before setList supplies data.
	 */
	private ArrayList<User_Class> list = new ArrayList<User_Class>();
	private int mode;

	public MyManagerClassFragmentAdapter(Activity ctx) {
		this.ctx = ctx;
	}

	/**
	 * The context is replaced too, so inflation and toasts use the latest activity.
	 */
	public void setList(Activity ctx, ArrayList<User_Class> list, int mode) {
		this.ctx = ctx;
		this.list = list;
		this.mode = mode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_join, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_action = (TextView) convertView.findViewById(R.id.tv_action);
		final User_Class mClass = list.get(position);
		tv_name.setText(mClass.getClass_name());
		if (mode == 3) {
			tv_action.setVisibility(View.VISIBLE);
			tv_action.setText("报名");
			tv_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sign(mClass);
				}
			});
		} else {
			// Hidden in every other mode; it is set in both branches because rows are recycled.
			tv_action.setVisibility(View.GONE);
		}
		return convertView;
	}

	// 报名该班级，提示服务器的回复（已在班级时也由服务器说明）
	private void sign(User_Class mClass) {
		// Looked up on each click instead of being kept in a field.
		NetWorkUtil netWorkUtil = NetWorkUtil.getInstance(ctx);
		if (!netWorkUtil.isNetworkAvailable()) {
			UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", MyApp.user_id);
		params.addBodyParameter("class_id", mClass.getId() + "");
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
				"https://www.training-portal.example/cs/device/clazz!sign.do", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// A reply that parses only shows its message field, whether or not the
							// sign-up succeeded.
							UIs.showToast(ctx, new JSONObject(responseInfo.result).optString("message"), Toast.LENGTH_SHORT);
						} catch (JSONException e) {
							UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any transport failure is shown as the network being unavailable.
						UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
					}
				});
	}
}
