/*
 * Lets the user type a text and publish it as a notice for the class whose id arrives in the
 * intent. ViewUtils.inject binds the annotated views and routes the back and publish clicks to
 * onClick. Empty text is rejected with a dialog; otherwise, with a network, send_notice POSTs
 * class_id, content and user_id. A response body of exactly "1" counts as success and closes the
 * screen, while any other body or a request failure shows a failure toast and keeps the text for
 * another try.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class FabuActivity extends BaseActivity {

    @ViewInject(R.id.tv_fabu)
    TextView tv_fabu;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;

    @ViewInject(R.id.et_advise)
    EditText et_advise;


    private String class_id;

    /**
     * Only called after ViewUtils.inject has run in onCreate, since the annotation is what
     * connects both views to this method.
     */
    @OnClick({R.id.iv_back, R.id.tv_fabu})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Hides the keyboard before leaving; imm is assigned in onCreate, so this depends
                // on onCreate having completed.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                break;
            case R.id.tv_fabu:
                String content = et_advise.getText().toString();
                // TextUtils.isEmpty rejects only a zero-length text, so a text made only of spaces
                // is still sent.
                if (TextUtils.isEmpty(content)) {
                    UIs.showDialogNull(this, R.string.content_not_null);
                } else {
                    if (netWorkUtil.isNetworkAvailable()) {
                        // The loading dialog shown here is dismissed in both request callbacks,
                        // whatever the outcome.
                        dialog_loading.show();
                        send_notice(content);
                    } else {
                        UIs.showToast_bottom(ctx, this.getResources().getString(R.string.network_not_available));
                    }
                }
                break;
        }
    }

    private InputMethodManager imm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabu);

        ViewUtils.inject(this);

        class_id = this.getIntent().getStringExtra("class_id");

        imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

    }

    private void send_notice(String content) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("class_id", class_id);
        params.addBodyParameter("content", content);
        // user_id is not assigned in this class; its value comes from the inherited activity
        // state.
        params.addBodyParameter("user_id", user_id);
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
                "https://www.training.example/cs/device/notice!send.do",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog_loading.dismiss();
                        // Success is judged only by the body equalling "1"; any other reply, even
                        // a non-empty one, is treated as a failure.
                        if (responseInfo.result.equals("1")) {
                            UIs.showToast_bottom(ctx, "发布成功!");
                            // Uses the publish button's window token to close the keyboard before
                            // the activity finishes.
                            imm.hideSoftInputFromWindow(tv_fabu.getWindowToken(), 0);
                            FabuActivity.this.finish();
                        } else {
                            UIs.showToast_bottom(ctx, "发布失败!");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog_loading.dismiss();
                        UIs.showToast_bottom(ctx, "发布失败!");
                    }
                }
        );
    }

}
