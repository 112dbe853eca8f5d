/*
 * Collects a star score and a text comment for the item whose id comes in the launching intent,
 * and posts them as form fields to the server's evaluation endpoint. The rating listener stores
 * the chosen whole-star value in a field. A commit click checks connectivity, shows the shared
 * loading dialog and calls submit. The response callback then dismisses the dialog and reports the
 * outcome. On a response body of exactly "1" the screen returns result code 3 to its caller and
 * closes.
 */
package com.callerix.training.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 评价界面
 */

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {

    private RatingBar ratingBar;
    private EditText et_evaluate;
    private ImageView iv_commit, iv_back;
    private TextView tv_title;
    /**
     * Whole-star score sent as the score parameter; it stays 0 until the listener sees a rating
     * from 1 to 5.
     */
    private int EvaluateRating;// 满意度
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        // Read once at creation and reused unchanged by submit as the id body parameter.
        id = getIntent().getStringExtra("id");
        findView();
    }

    public void findView() {
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        et_evaluate = (EditText) findViewById(R.id.et_evaluate);
        iv_commit = (ImageView) findViewById(R.id.iv_commit);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_commit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(new RatingBarChangeListener());
        tv_title.setText(getResources().getString(R.string.evaluate));

        // dialog_loading comes from the base class; its content is replaced here with an inflated
        // loading view showing the submit-in-progress text, so findView must run before any click
        // can show the dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading,
                null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content
                .setText(getResources().getString(R.string.submit_loading));
        dialog_loading.setContentView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_commit:
                // Connectivity is checked before showing the dialog, so the dialog appears only
                // when a request is really sent and a callback will dismiss it.
                if (netWorkUtil.isNetworkAvailable()) {
                    dialog_loading.show();
                    submit();
                } else {
                    UIs.showToast(this, getResources().getString(
                            R.string.network_not_available));
                }
                break;
        }
    }


    public void submit() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        // Appending an empty string turns the int score into text, e.g. 4 becomes "4".
        params.addBodyParameter("score", EvaluateRating + "");
        params.addBodyParameter("evaluate", et_evaluate.getText().toString());
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "https://www.training-center.example/ta/device/rear!submitEvaluate.action", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog_loading.dismiss();
                UIs.showToast(EvaluateActivity.this, "提交评价失败！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                dialog_loading.dismiss();
                // Only a body equal to "1" counts as success; any other text, such as "0", shows
                // the failure toast and keeps the screen open for another try.
                if (arg0.result.equals("1")) {
                    UIs.showToast(EvaluateActivity.this, "提交评价成功！");
                    // Result code 3 lets the caller tell a submitted evaluation apart from a back
                    // press, which finishes without setting a result.
                    setResult(3);
                    finish();
                } else {
                    UIs.showToast(EvaluateActivity.this, "提交评价失败！");
                }

            }
        });

    }

    /**
     * 星形评分条监听
     */
    class RatingBarChangeListener implements
            RatingBar.OnRatingBarChangeListener {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {
            // The float rating is truncated to int, so a half-star value like 3.5 becomes 3 and
            // the bar is set back to 3, keeping it on whole stars; a rating of 0 matches no case
            // and leaves the stored score as it was.
            switch ((int) rating) {
                case 1:
                    EvaluateRating = 1;
                    ratingBar.setRating(EvaluateRating);
                    break;
                case 2:
                    EvaluateRating = 2;
                    ratingBar.setRating(EvaluateRating);
                    break;
                case 3:
                    EvaluateRating = 3;
                    ratingBar.setRating(EvaluateRating);
                    break;
                case 4:
                    EvaluateRating = 4;
                    ratingBar.setRating(EvaluateRating);
                    break;
                case 5:
                    EvaluateRating = 5;
                    ratingBar.setRating(EvaluateRating);
                    break;
            }

        }
    }
}
