/*
 * Shows the user's study interests as selectable tags and sends the chosen ones back to the
 * server. onCreate wires the back and confirm buttons, then calls getData. getData posts user_id,
 * parses the JSON reply with Gson, and copies the interests into list. The interests flagged as
 * selected are recorded twice: as positions in defaultSelectPosSet and as beans in items.
 * initFlowLayout then binds list to the TagFlowLayout, preselects those positions, and keeps items
 * in step with the user's selection. updates joins the names in items with commas, posts them, and
 * closes the screen on success.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.JStudyInterestBean;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InterestActivity extends BaseActivity {
    /**
     * Every interest from the reply, in reply order. Tag positions from the layout index into this
     * list.
     */
    private List<JStudyInterestBean.InterestBean> list = new ArrayList<>();
    /**
     * The interests currently selected. This is the only source updates reads when building its
     * request.
     */
    private List<JStudyInterestBean.InterestBean> items = new ArrayList<>();
    private TagFlowLayout mFlowLayout;
    private TagAdapter<JStudyInterestBean.InterestBean> mAdapter;
    /**
     * Positions in list to show as already selected when the tags are first drawn.
     */
    private Set<Integer> defaultSelectPosSet = new HashSet<>();
    private TextView tvSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        findViewById(R.id.iv_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updates();
            }
        });
        getData();
    }

    /**
     * 获取页面数据
     */
    void getData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "https://www.training.example/cs/device/interest.do",
                params
                , new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Gson gson = new Gson();
                        JStudyInterestBean studyInterestBean = gson.fromJson(responseInfo.result, JStudyInterestBean.class);
                        // Only status 1 fills the list and builds the tags. Any other status
                        // leaves the layout with no adapter.
                        if (studyInterestBean.status == 1) {
                            list.addAll(studyInterestBean.interest);
                            // Empties the set before it is rebuilt from the new list.
                            defaultSelectPosSet.removeAll(defaultSelectPosSet);
                            // For example, if the interests at positions 0 and 2 have
                            // interest_selected 1, the set becomes {0, 2} and items receives those
                            // two beans.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).interest_selected == 1) {
                                    defaultSelectPosSet.add(i);
                                    items.add(list.get(i));
                                }
                            }
                            // The adapter is created only once the data has arrived, so the tags
                            // are built from a filled list.
                            initFlowLayout();

                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // dialog_loading is inherited from BaseActivity.
                        dialog_loading.dismiss();
                        UIs.showToast(InterestActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 确认
     */
    void updates() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        String[] names = new String[items.size()];
        String param = "";
        // Joins the names with no trailing comma. For example, "Math" and "Art" give "Math,Art",
        // and an empty items list sends an empty string.
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() - 1) {
                param += items.get(i).interest_name;
            } else {
                param += items.get(i).interest_name + ",";
            }
            names[i] = items.get(i).interest_name;
        }
        params.addBodyParameter("param", param);
        // The reply body is not read; any successful response closes the screen.
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "https://www.training.example/cs/device/interest!update.do",
                params
                , new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dialog_loading.dismiss();
                        UIs.showToast(InterestActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void initFlowLayout() {
        // The adapter wraps list itself, so every position given to getView or to the select
        // listener is an index into list.
        mFlowLayout.setAdapter(mAdapter = new TagAdapter<JStudyInterestBean.InterestBean>(list) {

            @Override
            public View getView(FlowLayout parent, int position, JStudyInterestBean.InterestBean interest) {
                // Passing false for attachToRoot leaves adding the view to the layout.
                TextView tv = (TextView) LayoutInflater.from(InterestActivity.this).inflate(R.layout.item_interest_tv,
                        mFlowLayout, false);
                tv.setText(interest.interest_name);
                return tv;
            }
        });
        // Applies the positions gathered in getData as the initial selection.
        mAdapter.setSelectedList(defaultSelectPosSet);
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // items is rebuilt from the selection, so an empty set leaves it empty.
                items.removeAll(items);
                // Rebuilds items in the set's iteration order, which then sets the order of the
                // names sent by updates.
                if (selectPosSet.size() > 0) {
                    for (Integer i : selectPosSet) {
                        items.add(list.get(i));
                    }
                }
            }
        });
    }
}
