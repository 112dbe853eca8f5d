/*
 * Shows a course catalogue: a header with a category grid, an all/微课 filter and a year strip,
 * above a list of subjects for the selected category. onCreateView builds the header and list,
 * then downloads category.json into the user JSON directory, or reads the cached copy when
 * offline. getFileJson parses that file, picks the first category and starts the subject fetch,
 * whose file getsubjectJson parses into mSubjectList. Tapping a category downloads a per-category
 * file and reloads it through refreshView. The filters rebuild mSubjects from mSubjectList, so
 * subjectJson must point at the right file before any reader runs.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.CategoryAdapter;
import com.callerix.cloudclassroom_dlyxx.adapter.SubjectListAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Category;
import com.callerix.cloudclassroom_dlyxx.bean.CategoryBean;
import com.callerix.cloudclassroom_dlyxx.bean.Subject;
import com.callerix.cloudclassroom_dlyxx.bean.SubjectBean;
import com.callerix.cloudclassroom_dlyxx.tools.DateUtil;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.ui.CourseListActivity;
import com.callerix.cloudclassroom_dlyxx.ui.SerachActivity;
import com.callerix.cloudclassroom_dlyxx.view.MyGridView;
import com.callerix.training.MyApp;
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
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 分类课程
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;// 返回键
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;// 搜索按钮
    @ViewInject(R.id.listView)
    private ListView mListView;
    /**
     * The floating label joins the category name and filter name with "-"; after a year tap it
     * also carries the year.
     */
    @ViewInject(R.id.tv_suspension)
    private TextView tv_suspension;// 悬停时的年份和类目

    /**
     * Replaced as a whole by getFileJson and indexed by indexCheck; it is empty until the category
     * file has been parsed.
     */
    private List<Category> mCategorys = new LinkedList<Category>();
    /**
     * The working list the filters rebuild and hand to the adapter; it is cleared with removeAll
     * before each rebuild.
     */
    private List<Subject> mSubjects = new ArrayList<>();
    /**
     * The full subject list from the last accepted parse; the filters read it but never change it.
     */
    private List<Subject> mSubjectList = new ArrayList<>();
    private SubjectListAdapter subjectListAdapter;
    private CategoryAdapter categoryAdapter;
    private String categoryJson;
    /**
     * Path of the current category's cached file, named id + "_subject.json"; it must be set
     * before any download or read of subjects.
     */
    private String subjectJson;
    /**
     * Grid position of the selected category; the labels also use it to look up the name in
     * mCategorys.
     */
    protected int indexCheck = 0;
    private Activity ctx;
    private LayoutInflater mInflater;
    private View TitleView;
    private RadioGroup liner;
    private String[] years;
    private ArrayList<View> list;
    private String selectedYear = Calendar.getInstance().get(Calendar.YEAR) + "";
    /**
     * Either "全部" for every subject or "微课" for type-2 subjects; the labels and the year filter
     * read it.
     */
    private String filterName = "全部";
    private MyGridView gvCategory;
    private RadioButton mic_Class;
    private RadioButton tv_All;
    private HorizontalScrollView hsv_view;
    private LinearLayout hsv_contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx and mInflater are needed by infoTitleView, which runs in onCreateView after this
        // method.
        ctx = getActivity();
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_category, null);
        ViewUtils.inject(this, view);
        subjectListAdapter = new SubjectListAdapter(ctx, mSubjects);
        // infoTitleView also creates categoryAdapter and wires the grid, so it must run before any
        // category data is parsed.
        TitleView = infoTitleView();
        // On older Android versions a header must be added before setAdapter, so this order is
        // kept.
        mListView.addHeaderView(TitleView);
        mListView.setAdapter(subjectListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The header counts as item 0, so a first visible item of 1 or more means the
                // header has scrolled away and the floating label replaces it.
                if (firstVisibleItem >= 1) {
                    tv_suspension.setVisibility(View.VISIBLE);
                    tv_suspension.setText(mCategorys.get(indexCheck).getName() + "-" + filterName);
                } else {
                    tv_suspension.setVisibility(View.GONE);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header added in onCreateView, so the adapter index is the
                // position minus one; a tap on the header itself opens nothing.
                if (position == 0) {
                    return;
                }
                Subject item = (Subject) subjectListAdapter.getItem(position - 1);
                Intent intent = new Intent(ctx, CourseListActivity.class);
                intent.putExtra("type", 8);
                intent.putExtra("subject_id", item.getId());
                intent.putExtra("name", "课程列表");
                ctx.startActivity(intent);
            }
        });
        // This file doubles as the offline cache, so a later launch without network still shows
        // the last download.
        categoryJson = MyApp.getUserJsonDir() + "/" + "category.json";
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            DownloadJson();//下载数据
        } else {
            getFileJson();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start resets the filter name used by the labels, while the checked radio button is
        // left as it is.
        filterName = "全部";
    }

    /**
     * 下载数据-分类目录及父分类目录
     */
    private void DownloadJson() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        // The response is written straight to categoryJson, so both callbacks read the data back
        // from disk rather than from the response.
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/cs/device/category.do", categoryJson, params, false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                dialog_loading.dismiss();
                getFileJson();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog_loading.dismiss();
                // On failure an earlier cached file is still used; the error toast appears only
                // when no file exists at all.
                if (FileUtil.isExists(categoryJson)) {
                    getFileJson();
                } else {
                    UIs.showToast(ctx, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    // 得到本地数据
    protected void getFileJson() {
        String json = FileUtil.ReadTxtFile(categoryJson);
        // An empty or non-JSON file leaves the category grid and subject list as they were.
        if (FileUtil.isJson(json)) {
            Gson gson = new Gson();
            CategoryBean mBean = gson.fromJson(json, CategoryBean.class);
            // Only status 1 is accepted; any other status changes nothing on screen.
            if (mBean.getStatus() == 1) {
                mCategorys = mBean.getCategory();
                // The first category loads automatically and its id names the subject file, for
                // example id 12 gives "12_subject.json"; indexCheck is not changed here.
                int id = mCategorys.get(0).getId();
                // mCategorys now refers to a new list, so the grid adapter has to be handed it
                // explicitly.
                categoryAdapter.refreshList(mCategorys);
                subjectJson = MyApp.getUserJsonDir() + "/" + id + "_" + "subject.json";
                if (netWorkUtil.isNetworkAvailable()) {
                    DownloadSubjectJson(id);
                } else {
                    getsubjectJson();
                }
            }
        }
    }

    /**
     * 下载数据-根据父分类目录下载课程信息
     */
    private void DownloadSubjectJson(int id) {
        // Shown again because the dialog from onCreateView was already dismissed when the category
        // download finished.
        dialog_loading.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("category_id", "" + id);
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/cs/device/subject.do", subjectJson, params, false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The checks avoid dismissing a dialog that is missing or already closed.
                if (dialog_loading != null && dialog_loading.isShowing()) {
                    dialog_loading.dismiss();
                }
                getsubjectJson();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (dialog_loading != null && dialog_loading.isShowing()) {
                    dialog_loading.dismiss();
                }
                if (FileUtil.isExists(subjectJson)) {
                    getsubjectJson();
                } else {
                    UIs.showToast(ctx, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
                }

            }
        });
    }

    // 分类页的子分类目录
    protected void getsubjectJson() {
        // Unlike refreshView, a bad file or a status other than 1 keeps the current list and only
        // shows a toast.
        String json = FileUtil.ReadTxtFile(subjectJson);
        if (FileUtil.isJson(json)) {
            Gson gson = new Gson();
            SubjectBean mBean = gson.fromJson(json, SubjectBean.class);
            if (mBean.getStatus() == 1) {
                mSubjectList = mBean.getSubject();
                // Clears the working list so later filters start from empty.
                mSubjects.removeAll(mSubjects);
                subjectListAdapter.notifyDataSetChanged();
                // Rebuilding the year strip returns the highlight to the first year after every
                // load.
                getDate();
                // A fresh load always shows the complete, unfiltered list.
                subjectListAdapter.refresh(mSubjectList);
            } else {
                UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
            }

        } else {
            UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
        }

    }

    private View infoTitleView() {
        View title_view = mInflater.inflate(R.layout.title_course, null);
        gvCategory = (MyGridView) title_view.findViewById(R.id.gv_category);
        hsv_view = (HorizontalScrollView) title_view.findViewById(R.id.hsv_view);
        hsv_contentView = (LinearLayout) title_view.findViewById(R.id.hsv_content);
        // The year strip is filled by getDate but the scroll view holding it is hidden here.
        hsv_view.setVisibility(View.GONE);
        liner = (RadioGroup) title_view.findViewById(R.id.ll_tv);
        liner.setBackgroundResource(R.drawable.border1);
        mic_Class = (RadioButton) title_view.findViewById(R.id.tv_mic_class);
        tv_All = (RadioButton) title_view.findViewById(R.id.tv_all);
        // Both choices rebuild the list from mSubjectList and ignore the year chosen in the strip.
        liner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tv_all:
                        filterName = "全部";
                        tv_All.setBackgroundResource(R.drawable.background_all);
                        mic_Class.setBackgroundResource(R.drawable.background_right);
                        // Before the categories load there is no category to name.
                        if (indexCheck < mCategorys.size()) {
                            tv_suspension.setText(mCategorys.get(indexCheck).getName() + "-" + filterName);
                        }
                        mSubjects.removeAll(mSubjects);
                        subjectListAdapter.notifyDataSetChanged();
                        subjectListAdapter.refresh(mSubjectList);
                        break;

                    case R.id.tv_mic_class:
                        filterName = "微课";
                        mic_Class.setBackgroundResource(R.drawable.background_mic);
                        tv_All.setBackgroundResource(R.drawable.background_left);
                        if (indexCheck < mCategorys.size()) {
                            tv_suspension.setText(mCategorys.get(indexCheck).getName() + "-" + filterName);
                        }
                        mSubjects.removeAll(mSubjects);
                        subjectListAdapter.notifyDataSetChanged();
                        // Keeps only subjects whose type is 2; for example types 1, 2, 2 leave two
                        // subjects in the list.
                        for (int k = 0; k < mSubjectList.size(); k++) {
                            String date = mSubjectList.get(k).getCreate_time();
                            int type = mSubjectList.get(k).getType();// 2是微课
                            if (type == 2) {
                                mSubjects.add(mSubjectList.get(k));
                            }
                        }
                        subjectListAdapter.refresh(mSubjects);
                        break;

                    default:
                        break;
                }
            }
        });
        // getDate needs hsv_contentView found above; the grid adapter starts on the empty
        // mCategorys and is filled later through refreshList.
        getDate();
        categoryAdapter = new CategoryAdapter(getActivity(), mCategorys);
        gvCategory.setAdapter(categoryAdapter);
        Listener();
        return title_view;

    }

    private void getDate() {
        // Removing old cells and starting a new list keeps the views and the click handlers in
        // step when getsubjectJson calls this again.
        hsv_contentView.removeAllViews();
        list = new ArrayList<View>();
        // Index 0 of the returned array is highlighted first.
        years = DateUtil.Arr_YearsDate();
        for (int i = 0; i < years.length; i++) {
            final View view = LayoutInflater.from(ctx).inflate(R.layout.item_linearlayout, null);
            final TextView year = (TextView) view.findViewById(R.id.tv_item);
            final View line = view.findViewById(R.id.tv_bottom);
            year.setText(years[i] + "年");
            year.setGravity(Gravity.CENTER);
            list.add(view);
            // Each cell is a fifth of MyApp.getWidth() wide, so five fit on screen; a width of
            // 1080 gives cells of 216.
            hsv_contentView.addView(view, (int) (MyApp.getWidth() / 5 + 0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
            line.setVisibility(View.GONE);
            year.setTextAppearance(ctx, R.style.Variable_date);
            line.setVisibility(View.GONE);
            // A final copy of the loop index so the click handler knows which year it belongs to.
            final int j = i;
            if (i == 0) {
                year.setTextAppearance(ctx, R.style.VariableCheck_date);
                line.setVisibility(View.VISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls so the tapped cell's left neighbour sits at the left edge: with
                    // 216-wide cells, tapping index 3 scrolls to 432; index 0 gives a negative
                    // target, which HorizontalScrollView limits to 0.
                    hsv_view.smoothScrollTo((j - 1) * (int) (MyApp.getWidth() / 5 + 0.5f), 0);
                    // Every cell is reset before the tapped one is highlighted, so exactly one
                    // year looks selected.
                    for (View views : list) {
                        TextView tv = (TextView) views.findViewById(R.id.tv_item);
                        View line = views.findViewById(R.id.tv_bottom);
                        tv.setTextAppearance(ctx, R.style.Variable_date);
                        line.setVisibility(View.GONE);
                    }
                    // selectedYear holds the chosen year and starts as the current calendar year.
                    selectedYear = years[j];
                    year.setTextAppearance(ctx, R.style.VariableCheck_date);
                    line.setVisibility(View.VISIBLE);
                    tv_suspension.setText(mCategorys.get(indexCheck).getName() + "-" + filterName + "-" + selectedYear + "年");
                    mSubjects.removeAll(mSubjects);
                    subjectListAdapter.notifyDataSetChanged();
                    // A subject passes when its create_time begins with the year text; under 微课 it
                    // must also be type 2, so a type-1 subject from that year appears only under
                    // 全部.
                    for (int k = 0; k < mSubjectList.size(); k++) {
                        String date = mSubjectList.get(k).getCreate_time();
                        int type = mSubjectList.get(k).getType();// 2是微课
                        if (filterName.equals("微课")) {
                            if (date.startsWith(selectedYear) && type == 2) {
                                mSubjects.add(mSubjectList.get(k));
                            }
                        } else {
                            if (date.startsWith(selectedYear)) {
                                mSubjects.add(mSubjectList.get(k));
                            }
                        }

                    }
                    subjectListAdapter.refresh(mSubjects);

                }

            });
        }
    }

    private void Listener() {
        gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored first so the labels name the new category.
                indexCheck = position;
                categoryAdapter.refresh(position);
                int categoryID = mCategorys.get(position).getId();
                // Each category has its own cached file, so one downloaded earlier still serves
                // later offline taps.
                subjectJson = MyApp.getUserJsonDir() + "/" + categoryID + "_" + "subject.json";
                if (netWorkUtil.isNetworkAvailable()) {
                    dialog_loading.show();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("user_id", user_id);
                    params.addBodyParameter("category_id", "" + categoryID);
                    netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/cs/device/subject.do", subjectJson, params, false, new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            if (dialog_loading != null && dialog_loading.isShowing()) {
                                dialog_loading.dismiss();
                            }
                            // Both success and failure fall through to refreshView, which uses
                            // whatever file exists for this category.
                            refreshView();

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (dialog_loading != null && dialog_loading.isShowing()) {
                                dialog_loading.dismiss();
                            }
                            refreshView();
                        }
                    });
                } else {
                    // Offline, only a file from an earlier download can fill the list; without one
                    // the list is emptied.
                    refreshView();
                }

            }
        });

    }

    public void refreshView() {
        // Unlike getsubjectJson, a missing, non-JSON or rejected file empties the list instead of
        // keeping the old one.
        String json = FileUtil.ReadTxtFile(subjectJson);
        Gson gson = new Gson();
        if (!FileUtil.isJson(json)) {
            mSubjects.removeAll(mSubjects);
            subjectListAdapter.notifyDataSetChanged();
            subjectListAdapter.refresh(mSubjects);
        } else {
            SubjectBean mBean = gson.fromJson(json, SubjectBean.class);
            if (mBean.getStatus() == 1) {
                mSubjects.removeAll(mSubjects);
                subjectListAdapter.notifyDataSetChanged();
                mSubjectList = mBean.getSubject();
                // A new category starts unfiltered; checking tv_All fires the radio listener only
                // when the selection actually changes.
                filterName = "全部";
                tv_All.setChecked(true);
                subjectListAdapter.refresh(mSubjectList);
            } else {
                mSubjects.removeAll(mSubjects);
                subjectListAdapter.notifyDataSetChanged();
                subjectListAdapter.refresh(mSubjects);
            }

        }
    }

    /**
     * ViewUtils.inject routes taps on both icons to this method through the annotation.
     */
    @OnClick({R.id.iv_back, R.id.iv_search})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                // Back closes the host activity, not only this fragment.
                ctx.finish();
                break;


            case R.id.iv_search:
                Intent intent = new Intent(getActivity(), SerachActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }


    }

}
