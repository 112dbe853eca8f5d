/*
 * Serves two modes, chosen by the title passed in the intent extra "name". When the title equals
 * the opinion-suggestion string, a user of type 0 gets a text box for submitting a suggestion. Any
 * other user type instead sees a read-only list loaded from a cached JSON file, which a download
 * into that same file then refreshes. With any other title the screen publishes a notice. Both
 * sending paths run on an AsyncTask that maps the server's numeric reply to a toast and closes the
 * screen on 1, sharing the base class loading dialog.
 */
package com.callerix.training.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.SuggestionAdapter;
import com.callerix.training.bean.Suggestion;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈界面
 */


public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.et_advise)
    EditText et_advise;//输入框
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.tv_title)
    TextView tView;
    @ViewInject(R.id.mList)
    ListView mListView;
    private String name;
    private InputMethodManager imm;
    /**
     * Starts empty and is replaced by the parsed cache file in list mode; the input modes never
     * fill it.
     */
    private List<Suggestion> list = new ArrayList<Suggestion>();
    /**
     * Path of the cached suggestion JSON, set only in list mode.
     */
    private String jsonPath;
    private SuggestionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ta_activity_feedback);
        // Must run right after setContentView so the @ViewInject fields are bound before the lines
        // below use them.
        ViewUtils.inject(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        name = getIntent().getStringExtra("name");
        tView.setText(name);

        // The mode depends on comparing the title text to a localized string, so changing either
        // the caller's extra or this string resource changes which branch runs.
        if (name.equals(getResources().getString(R.string.item_opinion_suggestion))) {
            // user_type 0 gets the suggestion input form; any other value gets the read-only
            // suggestion list.
            int user_type = MyApp.login.getUser_type();
            if (user_type == 0) {
                mListView.setVisibility(View.GONE);
                tv_right.setVisibility(View.VISIBLE);
                // The shared loading dialog's text is switched to the submit message so it reads
                // correctly while sending.
                TextView tv_content = (TextView) dialog_loading.findViewById(R.id.tv_content);
                tv_content.setText(getResources().getString(R.string.submit_loading));
                et_advise.setHint(getResources().getString(R.string.import_feedback));
                tv_right.setText(R.string.tv_submit);
            } else {
                tv_right.setVisibility(View.GONE);
                et_advise.setVisibility(View.GONE);

                jsonPath = MyApp.ta_getJsonDir() + "/suggestion.json";
                // Cached data from an earlier download is shown first so the list is filled even
                // offline; the download below then overwrites the same file.
                list = parse.parSesuggestion(jsonPath);
                adapter = new SuggestionAdapter(this, list);
                mListView.setAdapter(adapter);

                if (netWorkUtil.isNetworkAvailable()) {
                    dialog_loading.show();
                    getJson();
                } else {
                    UIs.showToast(this, getResources().getString(R.string.network_not_available));
                }
            }
        } else {
            mListView.setVisibility(View.GONE);
            tv_right.setVisibility(View.VISIBLE);
            TextView tv_content = (TextView) dialog_loading.findViewById(R.id.tv_content);
            tv_content.setText(getResources().getString(R.string.submit_loading));
            et_advise.setHint(getResources().getString(R.string.import_release));
            tv_right.setText(R.string.tv_issue);
        }
    }

    /**
     * Downloads the suggestion list for the logged-in user's class into the cache file, then
     * parses that file again and hands the new list to the adapter. The adapter must already
     * exist, which holds because getJson is only called from onCreate after the adapter is
     * created. Both callbacks dismiss the loading dialog the caller showed.
     */
    private void getJson() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
        final String target = MyApp.ta_getJsonDir() + "/suggestion.json";
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
                "https://www.training-center.example/ta/device/suggestion!list.action", target, params, true,
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // Parses the freshly written target file rather than reading the response
                        // object, so the list reflects what is on disk.
                        List<Suggestion> parSesuggestion = parse.parSesuggestion(target);
                        adapter.setList(parSesuggestion);
                        dialog_loading.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog_loading.dismiss();
                        UIs.showToast(FeedbackActivity.this,
                                getResources().getString(R.string.network_not_available));
                    }
                });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Hides the keyboard before finishing so it does not stay over the previous
                // screen.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                break;
            case R.id.tv_right:
                String content = et_advise.getText().toString();
                // Empty text is stopped here with a dialog and never reaches the network.
                if (TextUtils.isEmpty(content)) {
                    // 为空，提示信息
                    UIs.showDialogNull(this, R.string.content_not_null);
                } else {
                    // 不为空，判断网络是否可用，可用，发送信息
                    if (netWorkUtil.isNetworkAvailable()) {
                        dialog_loading.show();
                        // The same title comparison as in onCreate picks the task: the notice task
                        // for any other title, the suggestion task for the suggestion screen.
                        if (!name.equals(getResources().getString(R.string.item_opinion_suggestion))) {
                            new send_notice().execute();
                        } else {
                            new submitSuggestion().execute();
                        }
                    } else {
                        UIs.showToast(activity, getResources().getString(
                                R.string.network_not_available));
                    }
                }
                break;
        }
    }

    /**
     * 发布通知
     */
    class send_notice extends AsyncTask<String, Integer, Integer> {

        /**
         * Runs off the UI thread, reads the input text and returns the server reply parsed as an
         * int; being offline or any exception, including a non-numeric reply, yields -1.
         */
        @Override
        protected Integer doInBackground(String... params) {
            int nub = 0;
            try {
                if (netWorkUtil.isNetworkAvailable()) {
                    String result = netWorkUtil.Send_Notice(et_advise.getText().toString());
                    nub = Integer.parseInt(result);
                } else {
                    nub = -1;
                }
            } catch (Exception e) {
                nub = -1;
            }
            return nub;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dialog_loading.dismiss();
            // Only -1, 0 and 1 are handled; any other code just dismisses the dialog and shows
            // nothing, leaving the screen open.
            switch (result) {
                case -1:
                    UIs.showToast(activity, getResources().getString(R.string.network_not_available));
                    break;
                case 0:
                    UIs.showToast(activity, "发布失败!");
                    break;
                case 1:
                    UIs.showToast(activity, "发布成功!");
                    // On success the keyboard is hidden and the screen closed; on failure the text
                    // stays so the user can retry.
                    imm.hideSoftInputFromWindow(tv_right.getWindowToken(), 0);
                    finish();
                    break;
            }
        }

    }

    /**
     * 提交建议
     */
    class submitSuggestion extends AsyncTask<String, Integer, Integer> {

        /**
         * Mirrors the notice task but calls submitSuggestion; -1 again stands for no network or
         * any exception, such as a reply that is not a number.
         */
        @Override
        protected Integer doInBackground(String... params) {
            int nub = 0;
            try {
                if (netWorkUtil.isNetworkAvailable()) {
                    String result = netWorkUtil.submitSuggestion(et_advise.getText().toString());
                    nub = Integer.parseInt(result);
                } else {
                    nub = -1;
                }
            } catch (Exception e) {
                nub = -1;
            }
            return nub;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dialog_loading.dismiss();
            // Same code mapping as the notice task: -1 gives the network toast, 0 a failure toast,
            // and 1 a success toast and close.
            switch (result) {
                case -1:
                    UIs.showToast(activity, getResources().getString(R.string.network_not_available));
                    break;
                case 0:
                    UIs.showToast(activity, "提交失败!");
                    break;
                case 1:
                    UIs.showToast(activity, "提交成功!");
                    imm.hideSoftInputFromWindow(tv_right.getWindowToken(), 0);
                    finish();
                    break;
            }
        }

    }
}
