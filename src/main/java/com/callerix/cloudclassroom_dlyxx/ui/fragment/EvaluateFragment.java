/*
 * Shows a course's comments with pull-up paging and lets a learner rate and comment on the course
 * through a popup. downloadJson fetches a page into a cache file, and getFileJson parses that
 * file, fills the shared list and chooses between the invite row (ll_pj) and the user's own rating
 * row (ll_mypj). Tapping a star or the edit text calls initPopup, which builds the popup and sets
 * rb_pop and et_comment. The popup's submit button then calls submitComment, which reads those
 * fields and, on success, posts message 0 to the handler. EvaluateRating and evaluateText carry
 * the score and text from one step to the next.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.cloudclassroom_dlyxx.CourseType;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.EvaluateAdapter;
import com.callerix.cloudclassroom_dlyxx.bean.Comment;
import com.callerix.cloudclassroom_dlyxx.bean.CommentBean;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.training.MyApp;
import com.lidroid.xutils.HttpUtils;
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
 * The host must be a CourseDetailActivity, because onCreate casts getActivity() to it and a
 * different activity throws a ClassCastException there.
 */
public class EvaluateFragment extends BaseFragment {
    private CourseDetailActivity parentActivity;
    /*** 上拉刷新界面 */
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private EvaluateAdapter evaluateAdapter;
    private LayoutInflater mInflater;
    private PopupWindow mPopupWindow;
    private LinearLayout ll_main;
    private Course mCourse;
    /**
     * Copied from the activity in onCreate; both touch listeners ask the activity to show its
     * title only when this equals CourseType.SINGLEVIDEO.
     */
    private int courseware_type;
    @ViewInject(R.id.ll_mypj)
    RelativeLayout ll_mypj;
    @ViewInject(R.id.ll_pj)
    LinearLayout ll_pj;
    @ViewInject(R.id.rb)
    RatingBar rb;
    /**
     * The user's own comment from the last successful parse, or null when the server returned
     * none.
     */
    private Comment mycomment;
    private TextView tv_poptitle;
    /**
     * Score that prefills the popup and that rb shows after a submit; it is set from the parsed
     * own comment, from a tapped star (1 to 5) or from a successful submit.
     */
    private int EvaluateRating;
    private String evaluateText;
    /**
     * The download callbacks read this field when they run, not the value it had when the request
     * started.
     */
    private String target;
    private String course_no;
    @ViewInject(R.id.iv1)
    ImageView iv1;

    @ViewInject(R.id.iv2)
    ImageView iv2;

    @ViewInject(R.id.iv3)
    ImageView iv3;

    @ViewInject(R.id.iv4)
    ImageView iv4;
    @ViewInject(R.id.iv5)
    ImageView iv5;
    @ViewInject(R.id.tv_edit)
    TextView tv_edit;
    /**
     * Created on the thread that builds the fragment, so message 0 from the submit callback is
     * handled there: it hides the invite row, shows the user's rating row and sets rb to
     * EvaluateRating.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    ll_pj.setVisibility(View.GONE);
                    ll_mypj.setVisibility(View.VISIBLE);
                    rb.setRating(EvaluateRating);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
       };
    };
    /**
     * Backing list for evaluateAdapter; getFileJson may replace it with a new instance and then
     * hands that instance to evaluateAdapter.refresh.
     */
    private List<Comment> list=new ArrayList<Comment>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCourse set here is replaced in onCreateView by MyApp.getmCourse(), and downloadJson
        // takes the course id from that replacement.
        parentActivity = (CourseDetailActivity) getActivity();
        mCourse = parentActivity.mCourse;
        course_no = parentActivity.course_no;
        courseware_type = parentActivity.courseware_type;
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_evaluate, null);
        ViewUtils.inject(this, v);
        mCourse = MyApp.getmCourse();
        // Both rows stay hidden until getFileJson decides which one applies, so if no valid file
        // is read neither appears.
        ll_pj.setVisibility(View.GONE);
        ll_mypj.setVisibility(View.GONE);
        findView(v);
        // 上拉加载更多
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The id of the last loaded comment is the paging cursor: with last id 42
                        // the request sends comment_id "42" and the next page is appended, while
                        // an empty list reloads the first page.
                        if (list.size()>0) {
                        	downloadJson(list.get(list.size()-1).getId()+"");
                        }else{
                        	downloadJson("");
                        }
                    }
                });
        evaluateAdapter = new EvaluateAdapter(ctx, list);
        mListView.setAdapter(evaluateAdapter);
        // The first page loads as soon as the view exists, so findView and the adapter must be set
        // up before this call.
        downloadJson("");
        mPullRefreshListView.setOnTouchListener(new TouchListenerImpl());
        return v;
    }

    /**
     * The first page is stored in <course id>_comment.json and later pages in
     * <course id>_comment1.json, so paging never overwrites the cached first page and no course
     * reads another's. When the network fails or is unavailable, the cached file is read instead.
     */
    private void downloadJson(final String comment_id) {
		if (TextUtils.isEmpty(comment_id)) {
			target = MyApp.getUserJsonDir() + "/" + mCourse.getId() + "_comment.json";
		} else {
			target = MyApp.getUserJsonDir() + "/" + mCourse.getId() + "_comment1.json";
		}

    	// Success and failure of the download both end in getFileJson, so a failed request still
    	// shows whatever the cache file already holds.
    	if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("course_id", mCourse.getId() + "");
			// Empty for the first page; otherwise the id of the last comment already shown.
			params.addBodyParameter("comment_id", comment_id);
			params.addBodyParameter("user_id", user_id);
			HttpUtils http = netWorkUtil.getHttp();
			http.download(
					HttpRequest.HttpMethod.POST,
					"https://portal.example/cs/device/comment!list.do",
					target,
					params,
					false,
					false,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							dialog_loading.dismiss();
							getFileJson(target,comment_id);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							dialog_loading.dismiss();
							getFileJson(target,comment_id);
							UIs.showToast_bottom(ctx, R.string.network_not_available);
						}

					});
		} else {
			getFileJson(target,comment_id);
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
	}
    
    
    /**
     * An empty, unreadable or non-JSON file changes nothing. Status 1 means success. An empty
     * comment_id starts a new list, so the first page replaces the old contents and later pages
     * are appended.
     */
    protected void getFileJson(String target, String comment_id) {
		String json = FileUtil.ReadTxtFile(target);
		if (FileUtil.isJson(json)) {
			Gson gson = new Gson();
			CommentBean mBean = gson.fromJson(json, CommentBean.class);
			// Any other status shows a load error and leaves the list and both rows as they were.
			if (mBean.getStatus()==1) {
				if(TextUtils.isEmpty(comment_id)){
					list=new ArrayList<Comment>();
				}
				List<Comment> comment = mBean.getComment();
				mycomment = mBean.getMycomment();
				// The user counts as having commented only when the returned own comment's
				// realname equals this user's realname; any other case shows the invite row
				// instead.
				if (mycomment!=null && mycomment.getRealname()!=null &&mycomment.getRealname().equals(realname)) {
					ll_pj.setVisibility(View.GONE);
					ll_mypj.setVisibility(View.VISIBLE);
					// The score is clamped to 5 for the bar (7 becomes 5). EvaluateRating keeps the
					// unclamped score, which later prefills the popup.
					int score = mycomment.getScore();
					EvaluateRating = mycomment.getScore();
					evaluateText= mycomment.getComment();
					if (score>5) {
						score=5;
					}
					rb.setProgress(score);
					rb.setMax(5);
				}else{
					ll_pj.setVisibility(View.VISIBLE);
					ll_mypj.setVisibility(View.GONE);
				}
				// Comments are added in the order the server sent them, after any earlier pages.
				for (int i = 0; i < comment.size(); i++) {
					list.add(comment.get(i));
				}
				evaluateAdapter.refresh(list);
			}else{
				UIs.showToast_bottom(ctx, R.string.getdata_err);
			}
		}
		// Every load ends here, so the pull indicator is completed whatever the file held.
		mPullRefreshListView.onRefreshComplete();
	}

	private void findView(View v) {
        mPullRefreshListView = (PullToRefreshListView) v
                .findViewById(R.id.pull_refresh_list);
        ll_main = (LinearLayout) v.findViewById(R.id.ll_main);
        mListView = mPullRefreshListView.getRefreshableView();
        // Records the Y of each press; on a move it asks the activity to show its title when the
        // view is unscrolled and the finger has gone down more than 10 px since the press (100 to
        // 115 qualifies, 100 to 108 does not), only for CourseType.SINGLEVIDEO.
        ll_main.setOnTouchListener(new View.OnTouchListener() {
            private int lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) event.getY();
                    int scrollY = v.getScrollY();
                    if (scrollY == 0 && y - lastY > 10&&courseware_type==CourseType.SINGLEVIDEO) {
                        parentActivity.showTitle();
                    }
                    break ;
                }
                // Returning false leaves the event to the child views, so scrolling and taps still
                // work.
                return false;
            }

        });
    }
    /**
     * Builds a new popup on every call, 3/4 of the screen wide (1080 px becomes 810). It is
     * prefilled from EvaluateRating and evaluateText, so set those before calling.
     */
    public void initPopup() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        // 获取屏幕信息
        ctx.getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dpMetrics);
        int screenWidth = dpMetrics.widthPixels;

        View view = LayoutInflater.from(ctx).inflate(
                R.layout.popup_evaluate, null);
        // The last argument makes the popup focusable, so the EditText inside it can take keyboard
        // input.
        mPopupWindow = new PopupWindow(view, screenWidth * 3 / 4,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true); // 设置PopupWindow可触摸
        mPopupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
        mPopupWindow.getContentView().setFocusable(true);
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        mPopupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(
                android.R.color.white));
        mPopupWindow.setAnimationStyle(R.style.main_tab_but_linear);
        Button iv_sub = (Button) view.findViewById(R.id.iv_sub);
        rb_pop = (RatingBar) view.findViewById(R.id.rb_pop);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        et_comment.setText(evaluateText);
        // The change listener is attached after this call, so the prefilled rating does not set
        // tv_poptitle; the title changes only when the rating changes later.
        rb_pop.setRating(EvaluateRating);
        tv_poptitle = (TextView) view.findViewById(R.id.tv_title);
        rb_pop.setOnRatingBarChangeListener(new RatingBarChangeListener());
        iv_sub.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The popup closes before the request starts, while submitComment still reads its
                // values through rb_pop and et_comment.
                mPopupWindow.dismiss();
                submitComment();
            }
        });
    }

    protected void submitComment() {
    	// Without a network nothing is sent and no message is shown.
    	if (netWorkUtil.isNetworkAvailable()) {
    		dialog_loading.show();
    		// The float rating is truncated, so 3.5 stars is sent as 3.
    		final int score = (int) rb_pop.getRating();
    		final String content = et_comment.getText().toString();
    			RequestParams params = new RequestParams();
    			params.addBodyParameter("course_id", mCourse.getId() + "");
    			params.addBodyParameter("comment", content);
    			params.addBodyParameter("score", score + "");
    			params.addBodyParameter("user_id", user_id);
    			HttpUtils http = netWorkUtil.getHttp();
    			http.send(HttpRequest.HttpMethod.POST, "https://portal.example/cs/device/comment!send.do", params,
    					new RequestCallBack<String>() {
    						@Override
    						public void onSuccess(ResponseInfo<String> arg0) {
    							dialog_loading.dismiss();
    							// Only a response body of exactly "1" counts as success; any other
    							// body shows the failure toast.
    							if (arg0.result.equals("1")) {
    								UIs.showToast_bottom(ctx, "提交评论成功！");
    								// The accepted text and score are kept so the next edit
    								// prefills them, and message 0 switches the screen to the
    								// user's rating row.
    								evaluateText=content;
    								EvaluateRating=score;
    								handler.sendEmptyMessage(0);
    							} else {
    								UIs.showToast_bottom(ctx, "提交评论失败！");
    							}
    						}

    						@Override
    						public void onFailure(HttpException arg0, String arg1) {
    							dialog_loading.dismiss();
    							UIs.showToast_bottom(ctx,
    									R.string.network_not_available);
    						}
    					});
    	}
    }

    /**
     * Sets the popup title to the text for the whole-star rating; any value outside 1 to 5, such
     * as 0, leaves the title as it was.
     */
    class RatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                boolean fromUser) {
            switch ((int) rating) {
            case 1:
                tv_poptitle.setText(ctx.getResources()
                        .getString(R.string.eva_one));
                break;
            case 2:
                tv_poptitle.setText(ctx.getResources()
                        .getString(R.string.eva_two));
                break;
            case 3:
                tv_poptitle.setText(ctx.getResources().getString(
                        R.string.eva_three));
                break;
            case 4:
                tv_poptitle.setText(ctx.getResources()
                        .getString(R.string.eva_four));
                break;
            case 5:
                tv_poptitle.setText(ctx.getResources()
                        .getString(R.string.eva_five));
                break;

            default:
                break;
            }
        }
    }
    /**
     * Set by initPopup and null until the first popup is built, so submitComment must only run
     * after initPopup.
     */
    private RatingBar rb_pop;
    private EditText et_comment;

    @OnClick({R.id.iv1,R.id.iv2,R.id.iv3,R.id.iv4,R.id.iv5,R.id.tv_edit })
    public void onClick(View v) {
    		// Reads the course from the activity rather than from the mCourse field that
    		// onCreateView replaced.
    		Course mCourse = parentActivity.mCourse;
    		// A star opens the popup only when the local database holds this course for the user;
    		// otherwise a toast asks the user to join the course.
    		boolean userCourseHave = dbHelper.isUserCourseHave(mCourse.getId());
    		switch (v.getId()) {
    		case R.id.iv1:
    			if (userCourseHave) {
    				// Each star presets its own number of stars and an empty comment, so iv3, for
    				// example, opens the popup at 3 stars.
    				EvaluateRating = 1;
    				evaluateText= "";
    				initPopup();
    				mPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
    			}else{
    				UIs.showToast(ctx,
    						R.string.tv_jion_course, Toast.LENGTH_SHORT);
    			}
    			break;
    		case R.id.iv2:
    			if (userCourseHave) {
    				EvaluateRating = 2;
    				evaluateText= "";
    				initPopup();
    				mPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
    			}else{
    				UIs.showToast(ctx,
    						R.string.tv_jion_course, Toast.LENGTH_SHORT);
    			}
    			break;
    		case R.id.iv3:			
    			if (userCourseHave) {
    				EvaluateRating = 3;
    				evaluateText= "";
    				initPopup();
    				mPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
    			}else{
    				UIs.showToast(ctx,
    						R.string.tv_jion_course, Toast.LENGTH_SHORT);
    			}
    			break;
    		case R.id.iv4:
    			if (userCourseHave) {
    				EvaluateRating = 4;
    				evaluateText= "";
    				initPopup();
    				mPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
    			}else{
    				UIs.showToast(ctx,
    						R.string.tv_jion_course, Toast.LENGTH_SHORT);
    			}
    			break;
    		case R.id.iv5:
    			if (userCourseHave) {
    				EvaluateRating = 5;
    				evaluateText= "";
    				initPopup();
    				mPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
    			}else{
    				UIs.showToast(ctx,
    						R.string.tv_jion_course, Toast.LENGTH_SHORT);
    			}
    			break;
    		case R.id.tv_edit:
    			// Edit skips the course check and reopens the popup with the current
    			// EvaluateRating and evaluateText.
    			initPopup();
    			mPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
    			break;
    		}
    }

    /**
     * Applies the same pull-down test as the ll_main listener in findView, but to the
     * pull-to-refresh list, and also returns false so the list keeps handling the touch.
     */
    private class TouchListenerImpl implements View.OnTouchListener {
        private int lastY;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) e.getY();
                int scrollY = v.getScrollY();
                if (scrollY == 0 && y - lastY > 10&&courseware_type==CourseType.SINGLEVIDEO) {
                    parentActivity.showTitle();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            }

            return false;
        }
    }
    
	public void updateDate(boolean isUserHave, int courseware_type,
			int courseware_id) {
		// Acts only when the passed type, not the field of the same name, is -30; it then loads
		// the page after the last comment, or the first page when the list is empty.
		if (courseware_type==-30) {
			if (list.size()>0) {
				downloadJson(list.get(list.size()-1).getId()+"");
			}else{
				downloadJson("");
			}
		}
	}


}
