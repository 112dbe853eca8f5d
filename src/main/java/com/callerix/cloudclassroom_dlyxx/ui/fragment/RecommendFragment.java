/*
 * Builds the recommendation home screen: a timed image carousel from the "big" entries, a stack of
 * category grids from the "small" entries, a course and online count line, a notice badge and a
 * floating button that opens the group screen. Recommendation data always reaches the screen
 * through one path: DownloadJson writes the server response to the recommendJson cache file, both
 * its callbacks call getFileJson, and that parses the file with Gson and hands the lists to
 * intoData. Without network the last cached file is shown directly. Carousel auto-advance runs on
 * a Timer thread that posts message 500 to the handler. onResume and the touch listener arm that
 * timer, while onPause and touches disarm it. The floating button is added to the WindowManager in
 * onCreate and removed in onDestroy.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.RecommendAdapter;
import com.callerix.cloudclassroom_dlyxx.adapter.ViewPagerAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Recommend;
import com.callerix.cloudclassroom_dlyxx.bean.RecommendBig;
import com.callerix.cloudclassroom_dlyxx.bean.RecommendCourse;
import com.callerix.cloudclassroom_dlyxx.bean.RecommendSmall;
import com.callerix.cloudclassroom_dlyxx.bean.StatBean;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.ui.CourseListActivity;
import com.callerix.cloudclassroom_dlyxx.ui.GroupActivity;
import com.callerix.cloudclassroom_dlyxx.ui.MainActivity;
import com.callerix.cloudclassroom_dlyxx.ui.NotificationActivity;
import com.callerix.cloudclassroom_dlyxx.ui.SerachActivity;
import com.callerix.cloudclassroom_dlyxx.view.BadgeView;
import com.callerix.cloudclassroom_dlyxx.view.FloatView;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener only for the floating window button; buttons inside the layout are
 * routed through the annotated onclick method instead.
 */
public class RecommendFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Filled by addView with one inflated recommend_category_item per usable small entry, and
     * cleared before each rebuild.
     */
    @ViewInject(R.id.ll_view)
    LinearLayout ll_view;  //类别列表容器
    /**
     * This field and the next two point into recommend_category_item; addView re-injects them for
     * each item, so after the loop they refer to the last category row.
     */
    @ViewInject(R.id.tv_category)
    TextView tv_categoryname; //类别名称
    @ViewInject(R.id.gv_course)
    MyGridView gv_course;
    @ViewInject(R.id.ll_refresh)
    LinearLayout ll_refresh;
    @ViewInject(R.id.fl_notice)
    FrameLayout fl_notice;
    @ViewInject(R.id.iv_back)
    BadgeView iv_back;
    /**
     * Pull-to-refresh wrapper around the page content, restricted to pulling from the top.
     */
    @ViewInject(R.id.pull_refresh_scrollview)
    PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;
    @ViewInject(R.id.iv_search)
    ImageView iv_search;
    @ViewInject(R.id.vp) //轮播图
    ViewPager mViewPager;
    /**
     * Shows the unread notice count, hidden whenever the count is zero.
     */
    @ViewInject(R.id.badgeView)
    BadgeView badgeView;
    @ViewInject(R.id.ll_dot)//轮播圆点
            LinearLayout ll_dot;
    /**
     * One dot per big image, rebuilt by initHotDots; a page position maps to dot position % image
     * count.
     */
    private ImageView[] imageViews;  //轮播指示点
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    /**
     * Written by onPageSelected on the UI thread and by autoSwitch on the timer thread, then
     * applied by the handler.
     */
    private int currentItem; //当前图片的索引号
    @ViewInject(R.id.ll_mian)
    LinearLayout ll_mian;
    @ViewInject(R.id.tv_nums)
    TextView tv_nums;
    @ViewInject(R.id.iv_new)
    ImageView iv_new;
    @ViewInject(R.id.iv_hot)
    ImageView iv_hot;
    @ViewInject(R.id.iv_best)
    ImageView iv_best;
    @ViewInject(R.id.page_view)
    FrameLayout page_view;
    private ArrayList<TextView> list;
    private List<RecommendBig> bigList = new ArrayList<RecommendBig>();  //大图的集合
    private List<RecommendSmall> smallList = new ArrayList<RecommendSmall>(); //小图的集合
    /**
     * Cleared on touch down or move and set again on release; autoSwitch does nothing while it is
     * false.
     */
    private boolean isContinue = true; //是否继续自动轮播
    private Activity ctx;

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowManagerParams;
    private FloatView floatView;
    /**
     * width and height are copied from inherited mWidth and mHeight in onCreate, before createView
     * reads them.
     */
    private int height;
    private int width;
    /**
     * Cache file path set in onCreateView; DownloadJson overwrites this file and getFileJson reads
     * it.
     */
    private String recommendJson;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so network callbacks and createView can reach the host activity and its
        // application.
        ctx = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by MainActivity; any other host makes this cast throw
        // ClassCastException.
        MainActivity activity = (MainActivity) getActivity();
        // Lets MainActivity ask for a badge refresh, which reads only the local notice database.
        activity.setButtonClickedListener(new MainActivity.OnButtonClickedListener() {
            @Override
            public void onclicked() {
                setNotice();
            }
        });
        // 悬浮按钮：点击进入小组
        width = mWidth;
        height = mHeight;
        createView();
        // Added here rather than in onCreateView so the button lives as long as the fragment, not
        // its view; removed in onDestroy.
        windowManager.addView(floatView, windowManagerParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        // Injection must run before any annotated field is used, including the pull-to-refresh
        // setup below.
        ViewUtils.inject(this, view);
        recommendJson = MyApp.getUserJsonDir() + "/recommendJson.json";
        // An empty label hides the "last updated" text under the pull indicator.
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (netWorkUtil.isNetworkAvailable()) {
                    dialog_loading.show();
                    DownloadJson();
                } else {
                    UIs.showToast_bottom(ctx, R.string.network_not_available);
                }
                // The pull indicator is closed at once; the loading dialog shows progress until
                // the download callback dismisses it.
                mPullRefreshScrollView.onRefreshComplete();
            }
        });

        // With network, the stat line and recommendations are fetched and getFileJson runs from
        // the download callbacks; without it, the cached file is shown straight away.
        if (netWorkUtil.isNetworkAvailable()) {//判断网络是否可用
            dialog_loading.show();
            getStat();
            DownloadJson();

        } else {

            getFileJson();
            UIs.showToast_bottom(ctx, R.string.network_not_available);
        }
        return view;
    }


    /**
     * 创建悬浮按钮及其窗口参数
     */
    private void createView() {
        // The WindowManager comes from the application context, and the same instance is passed to
        // FloatView.
        windowManager = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The LayoutParams object is obtained from the application and changed in place below.
        windowManagerParams = ((MyApp) ctx.getApplication()).getWindowParams();
        // TYPE_PHONE places the button above ordinary app windows; Android requires the overlay
        // permission for this window type.
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowManagerParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL passes touches outside the button to the windows behind it, and
        // NOT_FOCUSABLE leaves key input with the activity.
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatView = new FloatView(ctx.getApplicationContext(), width, windowManager);
        floatView.setImageResource(R.drawable.buton_group);
        floatView.setOnClickListener(this);
        windowManagerParams.gravity = Gravity.RIGHT | Gravity.TOP;
        windowManagerParams.x = 0;
        // y is measured from the top edge, about seven ninths down: for height 1920, 1920 / 9 =
        // 213, times 2 gives 426, so y = 1494.
        windowManagerParams.y = height - (height / 9 * 2);
        windowManagerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View v) {
        // Reached only from floatView, the one view given this listener.
        Intent intent = new Intent(ctx, GroupActivity.class);
        startActivity(intent);
    }

    /**
     * POSTs with no parameters. A JSON reply is stored and shown; any other reply or a failure
     * falls back to stored values, then to "0".
     */
    private void getStat() {
        dialog_loading.show();
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
                "https://www.training-portal.example/cs/device/stat.do", new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog_loading.dismiss();
                        String result = responseInfo.result;
                        Gson gson = new Gson();
                        StatBean fromJson = null;
                        String courseCount = "0";
                        String onlineCount = "0";
                        // A null or non-JSON body skips parsing and goes to the stored fallback.
                        if (result != null && FileUtil.isJson(result)) {
                            fromJson = gson.fromJson(result, StatBean.class);
                            courseCount = fromJson.getCourseCount();
                            onlineCount = fromJson.getOnlineCount();
                            // Storing the counts lets later failed or offline calls still show the
                            // last known numbers.
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("courseCount", courseCount);
                            edit.putString("onlineCount", onlineCount);
                            edit.commit();
                            // The format string takes the course count first and the online count
                            // second.
                            tv_nums.setText(String.format(ctx.getResources().getString(R.string.main_category_stat), courseCount, onlineCount));

                        } else {
                            // "no" marks a key never stored; in that case the "0" default stays.
                            String spcourseCount = sp.getString("courseCount", "no");
                            String sponlineCount = sp.getString("onlineCount", "no");
                            if (!spcourseCount.equals("no"))
                                courseCount = spcourseCount;
                            if (!sponlineCount.equals("no"))
                                onlineCount = sponlineCount;
                            tv_nums.setText(String.format(ctx.getResources().getString(R.string.main_category_stat), courseCount, onlineCount));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog_loading.dismiss();
                        String spcourseCount = sp.getString("courseCount", "no");
                        String sponlineCount = sp.getString("onlineCount", "no");
                        String courseCount = "0";
                        if (!spcourseCount.equals("no"))
                            courseCount = spcourseCount;
                        String onlineCount = "0";
                        if (!sponlineCount.equals("no"))
                            onlineCount = sponlineCount;
                        tv_nums.setText(String.format(ctx.getResources().getString(R.string.main_category_stat), courseCount, onlineCount));
                    }
                });
    }

    /**
     * Sends user_id and device "2" and saves the response body to the cache file; both callbacks
     * dismiss the dialog and reread that file.
     */
    private void DownloadJson() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("device", "2");
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/cs/device/recommend.do",
                recommendJson,
                params, false, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        dialog_loading.dismiss();
                        getFileJson();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog_loading.dismiss();
                        // On failure the file from an earlier successful download is shown again,
                        // if one exists.
                        getFileJson();
                    }
                });
    }

    /**
     * 从本地文件获取Json数据，解析后显示到界面上
     */
    public void getFileJson() {
        // If the text read fails FileUtil.isJson, the method returns without touching the screen
        // or showing a message.
        String json = FileUtil.ReadTxtFile(recommendJson);
        if (FileUtil.isJson(json)) {
            Gson gson = new Gson();
            Recommend recommend = gson.fromJson(json, Recommend.class);

            // Only status 1 is treated as usable data; any other status shows an error toast and
            // leaves the current views unchanged.
            if (recommend.getStatus() != 1)
                UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
            else {
                bigList = new ArrayList<RecommendBig>();
                smallList = new ArrayList<RecommendSmall>();
                // The list created just above is replaced by the parsed one, which is the list
                // that the ViewPagerAdapter later receives.
                bigList = recommend.getRecommend_big();
                List<RecommendSmall> smallList_tmp = recommend.getRecommend_small();
                // Drops categories whose course list is null or empty: with entries holding 4, 0
                // and null courses, only the first is kept.
                for (int i = 0; i < smallList_tmp.size(); i++) {
                    if (smallList_tmp.get(i).getCourse() != null && smallList_tmp.get(i).getCourse().size() > 0)
                        smallList.add(smallList_tmp.get(i));
                }
                intoData();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the badge from the local database each time the fragment becomes visible.
        setNotice();
    }

    /**
     * 数据处理方法
     */
    public void intoData() {
        // recommendJson is set in onCreateView, so by this point it holds the cache path.
        if (recommendJson != null) {
            initHotViewPager(); //广告轮播
            addView(); //设置类别热点
            mViewPager.setFocusable(true);
            mViewPager.setFocusableInTouchMode(true);
            mViewPager.requestFocus();
            mViewPager.requestFocusFromTouch();

        } else
            UIs.showToast(ctx, R.string.dialog_updating_err, Toast.LENGTH_SHORT);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new TimerTask is needed each time because a cancelled TimerTask cannot be scheduled
        // again.
        task = new TimerTask() {
            @Override
            public void run() {
                autoSwitch();
            }
        };
        // First switch 5000 ms after resume, then every 5000 ms.
        timer.scheduleAtFixedRate(task, 5000, 5000);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the task is cancelled; the Timer thread keeps running until onDestroy.
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * xUtils binds these view ids to this method during ViewUtils.inject.
     */
    @OnClick({R.id.fl_notice, R.id.iv_back, R.id.iv_best, R.id.iv_hot, R.id.iv_new, R.id.iv_search})
    public void onclick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.fl_notice:
                intent = new Intent(ctx, NotificationActivity.class);
                // The notice screen receives system_uuid, the same key setNotice counts with.
                intent.putExtra("relation_id", system_uuid);
                startActivity(intent);
                break;
            case R.id.iv_back:
                // The back icon finishes the whole host activity, not just this fragment.
                ctx.finish();
                break;
            case R.id.iv_new:
                intent = new Intent(ctx, CourseListActivity.class);
                // Each course-list button sends its own type code, 5, 7 or 6, along with a display
                // name.
                intent.putExtra("type", 5);
                intent.putExtra("name", getResources().getString(R.string.newCourse));
                startActivity(intent);
                break;
            case R.id.iv_hot:
                intent = new Intent(ctx, CourseListActivity.class);
                intent.putExtra("type", 7);
                intent.putExtra("name", getResources().getString(R.string.hotCourse));
                startActivity(intent);
                break;
            case R.id.iv_best:
                intent = new Intent(ctx, CourseListActivity.class);
                intent.putExtra("type", 6);
                intent.putExtra("name", getResources().getString(R.string.bestCourse));
                startActivity(intent);
                break;
            case R.id.iv_search:
                intent = new Intent(getActivity(), SerachActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化轮播
     */

    private void initHotViewPager() {
        // init viewpager
        mViewPager.removeAllViews();
        // The carousel is half as tall as the screen is wide: width 1080 gives 540.
        int getPageheight = MyApp.getWidth() / 2;
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getPageheight);
        page_view.setLayoutParams(mParams);
        // 获取大图的个数
        int big_size = bigList.size();
        // The dot array is sized before initHotDots fills it; with zero big images no adapter is
        // set and no dots appear.
        imageViews = new ImageView[big_size];
        // Dots热点初始化
        initHotDots();

        if (big_size > 0) {
            ViewPagerAdapter adapter = new ViewPagerAdapter(ctx, bigList);
            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(0);
        }

        // 初始化ViewPager的显示监听
        mViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    // 当viewPager改变时被调用
                    @Override
                    public void onPageSelected(int position) {
                        // Storing the position lets the next auto switch continue from a page the
                        // user swiped to.
                        currentItem = position;
                        for (int i = 0; i < imageViews.length; i++) {
                            // Modulo maps the page to its dot: with 4 images, position 5 lights
                            // dot 1 and grays the others.
                            imageViews[position % big_size]
                                    .setImageResource(R.drawable.bg_dot_green);
                            if (position % big_size != i) {
                                imageViews[i]
                                        .setImageResource(R.drawable.bg_dot_gray);
                            }
                        }
                    }

                    // 当滑动页面时被调用
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

        // 在ViewPager上设置Touch监听
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move stop auto-advance; release starts a new task whose first switch
                // comes 5 s later.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 手指按下
                        isContinue = false;
                        if (task != null)
                            task.cancel();
                        break;
                    case MotionEvent.ACTION_UP: // 手指离开
                        isContinue = true;
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                autoSwitch();
                            }
                        };
                        timer.scheduleAtFixedRate(task, 5000, 5000);
                        break;
                    case MotionEvent.ACTION_MOVE: // 手指滑动
                        isContinue = false;
                        if (task != null)

                            task.cancel();
                        break;
                }
                // Returning false leaves the event to ViewPager, so swiping still works.
                return false;
            }
        });
    }

    /**
     * Dots热点初始化
     */
    private void initHotDots() {
        // Old dots are removed so that a refresh does not stack a second set.
        ll_dot.removeAllViews();
        // 热点个数与图片个数相等
        for (int i = 0; i < bigList.size(); i++) {
            final ImageView imageView = new ImageView(ctx);
            /*
             * 注意layoutParams 不能修饰ImageView对象，必须new一个独立的对象，不然不会有多个小圆点
             */
            imageView.setImageResource(R.drawable.bg_dot_gray);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, 5 on each side, spacing the dots 10 px apart.
            lp.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(lp);
            // Each dot needs its own LayoutParams instance, so a new one is built in every pass.
            imageViews[i] = imageView;
            if (i == 0) {
                //默认选中第一张图片 bg_dot_green
                imageViews[i].setImageResource(R.drawable.bg_dot_green);
            } else {
                imageViews[i].setImageResource(R.drawable.bg_dot_gray);
            }
            ll_dot.addView(imageViews[i]);
        }
    }

    /**
     * One Timer serves the fragment's whole life; its thread runs autoSwitch, which is why page
     * changes go through the handler.
     */
    private Timer timer = new Timer();
    private TimerTask task;

    // 利用handler更新UI
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 500: // 自动轮播
                    // Applies the index autoSwitch computed; the page change then fires
                    // onPageSelected, which updates the dots.
                    mViewPager.setCurrentItem(currentItem);
                    break;
            }
        }
    };

    /**
     * 自动轮播，如果关闭就不再轮播，开启就继续轮播
     */
    private void autoSwitch() {
        // Runs on the timer thread; when paused by a touch, it skips the whole step.
        if (isContinue) {
            currentItem = mViewPager.getCurrentItem();
            // Advances one page: current 2 becomes 3.
            currentItem = currentItem + 1;

            // Removing a pending 500 first keeps at most one switch message in the queue.
            if (handler.hasMessages(500))
                handler.removeMessages(500);
            handler.sendEmptyMessage(500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addView in onCreate; cancelling the Timer ends its thread, and it cannot be
        // used afterwards.
        windowManager.removeView(floatView);
        timer.cancel();
    }

    /**
     * For each small entry, inflates an item, re-injects the shared fields into that item's views,
     * fills them and appends the item to ll_view.
     */
    private void addView() {
        ll_view.removeAllViews();
        for (int j = 0; j < smallList.size(); j++) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.recommend_category_item, null);
            // Injection rebinds tv_categoryname, ll_refresh and gv_course to views inside this new
            // item only.
            ViewUtils.inject(this, view);
            tv_categoryname.setText(smallList.get(j).getCategory_name());
            // Only categories of type 1 show the refresh control.
            ll_refresh.setVisibility(smallList.get(j).getType() == 1 ? View.VISIBLE : View.GONE);
            List<RecommendCourse> CourseList = smallList.get(j).getCourse();
            RecommendAdapter recommendAdapter = new RecommendAdapter(ctx, CourseList);
            gv_course.setAdapter(recommendAdapter);
            // The refresh control reloads the whole recommendation feed, not only this category.
            ll_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (netWorkUtil.isNetworkAvailable()) {
                        dialog_loading.show();
                        DownloadJson();
                    } else {
                        UIs.showToast_bottom(ctx, R.string.network_not_available);
                    }
                }
            });
            ll_view.addView(view);
        }
    }

    /**
     * Downloads notices to notice.json, parses them into the local database and shows the
     * new-notice count for uuid; a failed download changes nothing.
     */
    private void getNotice() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        String jsonPath = MyApp.getUserJsonDir() + "/notice.json";
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/cs/device/notice.do",
                jsonPath,
                params, false, false, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        parse.parseNotice(jsonPath, dbHelper);
                        int count = dbHelper.getIntNewNotice(uuid);
                        if (count > 0) {
                            badgeView.setVisibility(View.VISIBLE);
                            badgeView.setText("" + count);
                        } else {
                            badgeView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * Reads only the local database, counting new notices for system_uuid; no network call is
     * made.
     */
    private void setNotice() {
        int count = dbHelper.getIntNewNotice(system_uuid);
        if (count > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText("" + count);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a GridView's height so that all its rows show at once, reading the grid's requested
     * column count and spacing by reflection.
     */
    public void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter

        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int col = 0; // 行数
        int numColumns = 0;
        int verticalSpacing = 0;
        int horizontalSpacing = 0;
        Class<?> clazz = gridView.getClass();

        try {
            // Reflection reads private GridView fields; if it throws, the stack trace is printed
            // and the values stay at 0.
            Field field = clazz.getDeclaredField("mRequestedNumColumns");
            field.setAccessible(true);
            numColumns = (Integer) field.get(gridView);

            Field field1 = clazz.getDeclaredField("mRequestedHorizontalSpacing");
            field1.setAccessible(true);
            horizontalSpacing = (Integer) field1.get(gridView);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Row spacing is taken to be the same as column spacing.
        verticalSpacing = horizontalSpacing;

        // Rounds the row count up: 7 items in 3 columns gives 7 % 3 = 1, so 7 / 3 + 1 = 3 rows.
        if (listAdapter.getCount() % numColumns > 0) {
            col = listAdapter.getCount() / numColumns + 1; // 计算多少行
        } else {
            col = listAdapter.getCount() / numColumns;
        }
        for (int i = 0; i < col; i++) {
            // Item i is measured unconstrained and its height taken as the height of row i.
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // 子项总高度加上行间距得到GridView完整显示需要的高度
        params.height = totalHeight + verticalSpacing
                * (col - 1);
        gridView.setLayoutParams(params);
    }
}
