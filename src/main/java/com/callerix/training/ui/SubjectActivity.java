/*
 * Shows a subject screen: a list of categories beneath a header that holds an auto-advancing image
 * carousel with dot indicators. When the network is available, onCreate downloads the
 * recommendation JSON to a local file, and both outcomes of that request then start the category
 * download; each callback parses whatever file sits at the local path. Offline, both local files
 * are parsed directly. One shared Timer runs TimerTasks that call autoSwitch every five seconds,
 * and autoSwitch posts message 500 to the handler, which moves the pager to currentItem. Touches,
 * onPause and onRestart cancel or recreate the task, and onDestroy cancels the Timer.
 */
package com.callerix.training.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.SubjectAdapter;
import com.callerix.training.adapter.ViewPagerAdapter;
import com.callerix.training.bean.Category;
import com.callerix.training.bean.Recommend;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.view.MyListView;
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
import java.util.Timer;
import java.util.TimerTask;

public class SubjectActivity extends BaseActivity {
    @ViewInject(R.id.iv_group)
    ImageView iv_group;
    @ViewInject(R.id.ll_dot)
    LinearLayout ll_dot;
    @ViewInject(R.id.vp)
    ViewPager mViewPager; // 页卡内容
    @ViewInject(R.id.page_view)
    FrameLayout page_view;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_title)
    TextView tView;

    @ViewInject(R.id.mList)
    MyListView mListView;
    private SubjectAdapter adapter;
    private ViewPagerAdapter VPadapter;
    private List<Category> list = new ArrayList<Category>();
    /**
     * Read by autoSwitch on the timer thread; it is false while a finger is down on the pager, so
     * timed ticks that fire during a drag change nothing.
     */
    private boolean isContinue = true;
    private String jsonPath;
    private String recommendJsonPath;
    private ImageView[] imageViews;// 小圆点图片的集合
    /**
     * One Timer serves the activity's whole life; its tasks run autoSwitch on the Timer's own
     * background thread, and only onDestroy cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Holds the target page; autoSwitch writes it on the timer thread and onPageSelected writes it
     * on the UI thread, while the handler reads it when it moves the pager.
     */
    private int currentItem; // 定义一个变量，记录当前所在页面位置
    private TimerTask task; // 定义定时任务变量

    private List<Recommend> mList = new ArrayList<Recommend>(); // 首页幻灯片图片,标题集合

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 500:
                    // 定时进行页面切换
                    mViewPager.setCurrentItem(currentItem);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ta_activity_subject);
        ViewUtils.inject(this);
        String name = getIntent().getStringExtra("name");
        tView.setText(name);
        // The adapter starts with the empty initial list; each later load replaces the list field
        // and passes it in through setList.
        adapter = new SubjectAdapter(this, list);
        View TitleView = infoTitleView();
        // The header is added before setAdapter, so list position 0 is the carousel and category i
        // sits at position i + 1.
        mListView.addHeaderView(TitleView);
        mListView.setAdapter(adapter);
        jsonPath = MyApp.ta_getJsonDir() + "/category.json";
        recommendJsonPath = MyApp.ta_getJsonDir() + "/recommend.json";
        iv_group.setImageResource(R.drawable.btn_download);
        iv_group.setVisibility(View.VISIBLE);

        // Online loading is chained: the categories are requested only after the recommendation
        // request ends, and the loading dialog is dismissed in getJson's callbacks.
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            getRecommend();
        } else {
            // 获取热门推荐
            mList = parse.parseRecommend(recommendJsonPath);
            initHotViewPager();
            // 获取栏目数据
            list = parse.getSubject(jsonPath);
            adapter.setList(list);
            UIs.showToast(activity, getResources().getString(R.string.network_not_available));
        }
        mListener();

    }

    private View infoTitleView() {
        View title_view = mInflater.inflate(R.layout.ta_listview_title, null);
        // This second injection binds the annotated fields against views inside the inflated
        // header, so the carousel fields used below point at header views.
        ViewUtils.inject(this, title_view);
        // The carousel is half as tall as the screen is wide, so a 1080 px wide screen gives a 540
        // px tall, 2:1 frame.
        int pageHeight = MyApp.getWidth() / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pageHeight);
        page_view.setLayoutParams(params);
        // 获取焦点,滑动图片
        mViewPager.setFocusable(true);
        mViewPager.setFocusableInTouchMode(true);
        mViewPager.requestFocus();
        mViewPager.requestFocusFromTouch();
        return title_view;
    }

    private void mListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 位置0是头部视图
                if (position < 1) {
                    return;
                }
                // Subtracting one skips the header, so a tap at position 3 opens the category at
                // list.get(2).
                int category = list.get(position - 1).getId();
                Intent intent = new Intent(activity, LearnCourseActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("course_id", "0"); // 该栏目下所有课程
                startActivity(intent);

            }
        });
    }

    /**
     * 获得专题
     */
    private void getJson() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("system_id", MyApp.system_id);
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://ta.training.example/device/micro_course!subject.action", jsonPath, params, false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // 获取来的json文件
                list = parse.getSubject(jsonPath);
                dialog_loading.dismiss();
                adapter.setList(list);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog_loading.dismiss();
                jsonPath = MyApp.ta_getJsonDir() + "/category.json";
                // 获取来的json文件
                list = parse.getSubject(jsonPath);
                adapter.setList(list);
                UIs.showToast(activity, getResources().getString(R.string.network_not_available));
            }
        });
    }

    /**
     * 专题推荐
     */
    private void getRecommend() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("system_id", MyApp.system_id);
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://ta.training.example/device/micro_course!recommend.action", recommendJsonPath, params, false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Both callbacks parse the file and build the carousel before calling getJson, so
                // the categories load whether or not this download succeeded.
                mList = parse.parseRecommend(recommendJsonPath);
                initHotViewPager();

                // 获取专题栏目
                getJson();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                jsonPath = MyApp.ta_getJsonDir() + "/category.json";
                // 获取热门推荐
                mList = parse.parseRecommend(recommendJsonPath);
                initHotViewPager();
                // 获取专题栏目
                getJson();
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.iv_group})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_group:
                Intent intent = new Intent(this, DownloadActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void initHotViewPager() {

        // The size is captured once and later used as the modulus that maps a page index to its
        // dot.
        final int big_size = mList.size();
        // The array has one slot per recommendation and must exist before initHotDots fills it.
        imageViews = new ImageView[big_size];

        // 小圆点
        initHotDots();

        // The adapter and the timer are only set up when there are images; the first tick comes
        // after 5000 ms and then one every 5000 ms.
        if (big_size > 0) {
            VPadapter = new ViewPagerAdapter(this, mList);
            mViewPager.setAdapter(VPadapter);
            mViewPager.setCurrentItem(0);

            task = new TimerTask() {
                @Override
                public void run() {
                    autoSwitch();
                }
            };
            timer.scheduleAtFixedRate(task, 5000, 5000);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { // 页面切换时更新小圆点

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                // The selected dot turns blue and every other dot turns gray; with 3 images,
                // position 4 gives 4 % 3 = 1, so dot 1 is blue and dots 0 and 2 are gray.
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[
                            position % big_size]
                            .setImageResource(R.drawable.bg_dot_blue);
                    if (position % big_size != i) {
                        imageViews[i].setImageResource(R.drawable.bg_dot_gray);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE stop auto-advance by clearing isContinue and cancelling the task.
                // UP builds a fresh task, because a Timer refuses to schedule a TimerTask that has
                // been cancelled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        if (task != null)
                            task.cancel();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        if (task != null)
                            task.cancel();
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                autoSwitch();
                            }
                        };
                        timer.scheduleAtFixedRate(task, 5000, 5000);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });
    }

    /**
     * Adds one dot per recommendation to ll_dot, with the first one blue to match page 0.
     */
    private void initHotDots() {// 添加小圆点图片
        for (int i = 0; i < mList.size(); i++) {
            ImageView dot = new ImageView(this);
            // 设置小圆点图片
            dot.setImageResource(R.drawable.bg_dot_gray);
            // 设置布局参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so the gap between dots does not scale with screen
            // density.
            params.setMargins(5, 0, 5, 0);
            dot.setLayoutParams(params);
            // 记录到imageview中
            imageViews[i] = dot;
            if (i == 0) {
                imageViews[i].setImageResource(R.drawable.bg_dot_blue);
            } else {
                imageViews[i].setImageResource(R.drawable.bg_dot_gray);
            }
            ll_dot.addView(imageViews[i]);
        }
    }

    /**
     * ViewPager自动切换
     */
    private void autoSwitch() {
        // This runs on the timer thread. It reads the current page and adds one, for example page
        // 2 becomes 3, and then leaves the actual page change to the handler on the UI thread.
        if (isContinue) {

            currentItem = mViewPager.getCurrentItem();
            currentItem++;
            // Removing a pending 500 first keeps at most one queued switch, so ticks that back up
            // cannot skip several pages at once.
            if (handler.hasMessages(500)) { // 如果消息缓存队列里有该消息，就将其移除
                handler.removeMessages(500);
            }
            handler.sendEmptyMessage(500);

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onPause cancelled the previous task, so a new one has to be scheduled here to resume
        // auto-advance.
        if (mList.size() > 0) {
            task = new TimerTask() {
                @Override
                public void run() {
                    autoSwitch();
                }
            };
            timer.scheduleAtFixedRate(task, 5000, 5000);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the task is cancelled, so the Timer stays alive and onRestart can schedule on it
        // again.
        if (task != null)
            task.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer ends its thread, and it cannot schedule anything after this.
        timer.cancel();
    }
}
