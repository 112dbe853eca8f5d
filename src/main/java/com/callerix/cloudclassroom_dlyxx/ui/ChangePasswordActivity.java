/*
 * Lets the signed-in user change their password. The three input fields are checked locally and,
 * if the network is up, posted with the stored user name to a remote endpoint. When the JSON reply
 * has status 1, the new password is saved to the "ta_config" preferences and the screen closes;
 * any other status shows the server's msg. The preferences field sp is set in onCreate and is read
 * when the request is built and when it succeeds.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

	private String oldPassword;
	@ViewInject(R.id.Change_password)		ImageView iv_change;
	@ViewInject(R.id.iv_back)				ImageView iv_back;
	@ViewInject(R.id.tv_title)				TextView tView;
	private String newPassword;
	private String againPassword;

	@ViewInject(R.id.old_password)			EditText et_oldPassword;
	@ViewInject(R.id.new_password)			EditText et_new_password;
	@ViewInject(R.id.again_password)		EditText et_again_password;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		// ViewUtils.inject fills the @ViewInject fields and binds the @OnClick method, so findView
		// must run after it or tView would still be null.
		ViewUtils.inject(this);
		findView();
		sp = getSharedPreferences("ta_config", Context.MODE_PRIVATE);

	}

	private void findView() {
		tView.setText(getResources().getString(R.string.change_password_title));
		// dialog_loading is inherited from BaseActivity; doChange sets this label again before
		// each show.
		TextView tv_content = (TextView) dialog_loading.findViewById(R.id.tv_content);
		tv_content.setText(getResources().getString(R.string.submit_loading));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@OnClick({R.id.iv_back,  R.id.Change_password })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.Change_password:
			doChange();

			break;
		default:
			break;
		}
	}

	private void doChange() {
		oldPassword = et_oldPassword.getText().toString();
		newPassword = et_new_password.getText().toString();
		againPassword = et_again_password.getText().toString();
		// The inputs are copied into fields because checkPassword and the request callback read
		// the fields, not the views.
		if (checkPassword()) {
			//网络是否可用
			if(netWorkUtil.isNetworkAvailable()) {
				((TextView) dialog_loading.findViewById(R.id.tv_content)).setText(R.string.submit_loading);
				dialog_loading.show();
				try {
					// changePassword only queues an asynchronous request; server replies and
					// failures arrive later in its callbacks.
					changePassword();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				ToastUtils.show(context, getResources().getString(R.string.network_not_available));
			}
		}

	}

	private void changePassword() throws Exception {
		RequestParams params = new RequestParams();

		// The account id comes from the "username" preference; if it was never stored, the literal
		// "no" is sent.
		params.addBodyParameter("idcard", sp.getString("username", "no"));

		params.addBodyParameter("old_pwd",  oldPassword);
		params.addBodyParameter("new_pwd", newPassword);

		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "https://www.sso-portal.example/sso/sso/security!mobileUpdatePassword.action",
				params, new RequestCallBack<String>() {
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog_loading.dismiss();
				String result = responseInfo.result;
				try {
					JSONObject js = new JSONObject(result);
					// optInt gives 0 when "status" is missing or not a number, so such a reply
					// takes the else branch and shows msg, which optString makes empty in that
					// case.
					int status = js.optInt("status");
					String msg = js.optString("msg");
					if (status == 1) {
						ToastUtils.show(context, getResources().getString(R.string.change_password_ok));
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("password", newPassword);
						// commit writes synchronously, so the new password is stored before finish
						// closes the screen.
						edit.commit();
						finish();
					} else
						ToastUtils.show(context, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				ToastUtils.show(context, getResources().getString(R.string.network_not_available));
			}
		});
	}

	/**
	 * Checks stop at the first problem: empty old, empty new, empty repeat, then new not equal to
	 * repeat. Each shows a dialog for the offending field and leaves flag false; for example new
	 * "b" with repeat "c" passes every emptiness check and fails only on equality.
	 */
	private boolean checkPassword() {
		boolean flag = false;
		if (TextUtils.isEmpty(oldPassword))
			UIs.showDialog(this, R.string.change_password, et_oldPassword);
		else if (TextUtils.isEmpty(newPassword))

			UIs.showDialog(this, R.string.change_password, et_new_password);
		else if (TextUtils.isEmpty(againPassword))
			UIs.showDialog(this, R.string.change_password, et_again_password);
		else if (!newPassword.equals(againPassword))
			UIs.showDialog(this, R.string.new_again_disaffinity, et_again_password);
		else
			flag = true;
		return flag;
	}
}
