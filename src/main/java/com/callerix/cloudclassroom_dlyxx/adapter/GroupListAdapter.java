/*
 * Shows group rows whose action label depends on membership status, and on click posts a join or
 * quit request with the logged-in user id. The request callback updates the same GroupList object
 * held in the list, so the next redraw flips the label. In the joined-only view (isAll false), a
 * successful quit also removes the row. The loading dialog passed in is shown for each request and
 * dismissed on both success and failure.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.GroupList;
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
 * 小组列表：已加入的（status 1）可退出，其余可加入；“已加入”页退出后该行移除
 */
public class GroupListAdapter extends BaseAdapter {
	private Activity ctx;
	private ArrayList<GroupList> list;
	/**
	 * Owned by the caller; this class only shows and dismisses it around requests.
	 */
	private Dialog dialog_loading;
	/**
	 * True for the list of all groups; false for the joined-only list, where a quit removes the
	 * row.
	 */
	private boolean isAll;
	private NetWorkUtil netWorkUtil;

	public GroupListAdapter(Activity ctx, ArrayList<GroupList> list, Dialog dialog_loading, boolean isAll) {
		this.ctx = ctx;
		this.list = list;
		this.dialog_loading = dialog_loading;
		this.isAll = isAll;
		netWorkUtil = NetWorkUtil.getInstance(ctx);
	}

	public void setData(ArrayList<GroupList> list, boolean isAll) {
		this.list = list;
		this.isAll = isAll;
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
		final GroupList group = list.get(position);
		tv_name.setText(group.getGroup_name());
		// Made visible on every bind, as each group row has an action.
		tv_action.setVisibility(View.VISIBLE);
		tv_action.setText(group.getStatus() == 1 ? "退出" : "加入");
		// The listener captures this row's group and is replaced on each bind, so a recycled row
		// acts on its new item.
		tv_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinOrQuit(group);
			}
		});
		return convertView;
	}

	// 加入或退出小组（group!join.do / group!quit.do），成功后改该行状态
	private void joinOrQuit(final GroupList group) {
		if (!netWorkUtil.isNetworkAvailable()) {
			UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
			return;
		}
		// The direction is decided at click time from the status: 1 quits, any other value joins.
		final boolean join = group.getStatus() != 1;
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", MyApp.user_id);
		params.addBodyParameter("group_id", group.getId() + "");
		String url = "https://www.training-portal.example/cs/device/group!" + (join ? "join" : "quit") + ".do";
		dialog_loading.show();
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog_loading.dismiss();
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Only status 1 in the reply counts as success; otherwise the row stays as it
					// was, but the server's message is still shown.
					if (object.optInt("status") == 1) {
						// Quitting sets status 0, so in the all-groups view the row offers joining
						// again.
						group.setStatus(join ? 1 : 0);
						if (!join && !isAll) {
							list.remove(group);
						}
						notifyDataSetChanged();
					}
					UIs.showToast(ctx, object.optString("message"), Toast.LENGTH_SHORT);
				} catch (JSONException e) {
					// A reply that is not JSON leaves the row unchanged and shows a generic error.
					UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				// Any transport failure is reported as the network being unavailable.
				UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
			}
		});
	}
}
