/*
 * Loads, edits and saves the current user's note for the course shown by the host
 * CourseDetailActivity. onAttach copies the courseware type and a height offset from that
 * activity. onCreateView then sizes the note area from the screen height and, if online, fetches
 * the note into the text field. The save button posts the field text back only after the note has
 * loaded and only for a course that dbHelper lists among the user's courses. A touch listener on
 * the scroll view asks the activity to show its title when a single-video course is dragged down
 * from the top.
 */
package com.callerix.cloudclassroom_dlyxx.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.CourseType;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.training.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//课程笔记
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class NotesFragment extends BaseFragment {
		private CourseDetailActivity parentActivity;
		private int courseware_type;
		private int ohterHeight;
		@ViewInject(R.id.mscrollview)
		ScrollView mscrollview;
		@ViewInject(R.id.rl_note)
		RelativeLayout rl_note;
		@ViewInject(R.id.tv_save)
		ImageView tv_save;
		@ViewInject(R.id.et_advise)
		EditText et_advise;
		// Set once the stored note is shown, so that saving never replaces a note it has not loaded.
		private boolean noteLoaded;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The cast throws ClassCastException if the fragment is attached to any other
			// activity, since course_id, mCourse and showTitle are all read from it.
			parentActivity=(CourseDetailActivity)getActivity();
			courseware_type=parentActivity.courseware_type;
			ohterHeight=parentActivity.ohterHeight;
			mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		};
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
	    	super.onCreateView(inflater, container, savedInstanceState);
	        View notesView = inflater.inflate(R.layout.fragment_note, null);
	        ViewUtils.inject(this, notesView);
	        int height=MyApp.getHeight();
	        int width=MyApp.getWidth();
	        // The note area is the full screen width and the screen height minus the activity's
	        // other views. For example, a 1280-pixel-high screen with ohterHeight 400 gives a note
	        // area 880 pixels high.
	        rl_note.setLayoutParams(new LinearLayout.LayoutParams(width,(height-ohterHeight)));
	        mscrollview.setOnTouchListener(new TouchListenerImpl());
	        // Offline, no load is attempted and noteLoaded stays false, so pressing save only
	        // repeats the network message.
	        if (netWorkUtil.isNetworkAvailable()) {
	        	dialog_loading.show();
				getNotes();
			}else {
				UIs.showToast_bottom(ctx, R.string.network_not_available);
			}
	        return notesView;
	    }

		/**
		 * 获取课程笔记
		 */
		private void getNotes() {
			RequestParams parms = new RequestParams();
			parms.addBodyParameter("user_id", user_id);
			parms.addBodyParameter("course_id", parentActivity.course_id);
			netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/cs/device/course_note.do", parms, new RequestCallBack<String>() {
				private String result;

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog_loading.dismiss();
					// The response body is used verbatim as the note text. A failed load shows an
					// empty field and says so.
					result=responseInfo.result;
					et_advise.setText(result);
					noteLoaded=true;
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					dialog_loading.dismiss();
					result="";
					et_advise.setText(result);
					UIs.showToast_bottom(ctx, R.string.network_not_available);
				}
			});
		}

		/**
		 * 保存课程笔记
		 */
		private void setNotes(String note) {
			RequestParams parms = new RequestParams();
			parms.addBodyParameter("user_id", user_id);
			parms.addBodyParameter("course_id", parentActivity.course_id);
			parms.addBodyParameter("note", note);
			netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/cs/device/course_note!save.do", parms, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog_loading.dismiss();
					if (responseInfo.result.equals("1")) {
						UIs.showToast(ctx, R.string.note_save_ok, Toast.LENGTH_SHORT);
					}else {
						UIs.showToast(ctx, R.string.note_save_err, Toast.LENGTH_SHORT);
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					dialog_loading.dismiss();
					UIs.showToast_bottom(ctx, R.string.network_not_available);
				}
			});
		}
		
		@OnClick({R.id.tv_save})
	    public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_save:
				Course mCourse=parentActivity.mCourse;
				// Saving is allowed only for a course found among the user's stored courses.
				// Otherwise the user is asked to join it first.
				boolean userCourseHave=dbHelper.isUserCourseHave(mCourse.getId());
				if (userCourseHave) {
					// Both no network and a note not yet loaded lead to the same network message.
					if (netWorkUtil.isNetworkAvailable() && noteLoaded) {
						String note=et_advise.getText().toString();
						dialog_loading.show();
						setNotes(note);
					}else {
						UIs.showToast_bottom(ctx, R.string.network_not_available);
					}
				}else {
					UIs.showToast(ctx, R.string.tv_jion_course, Toast.LENGTH_SHORT);
				}
				break;
	
			default:
				break;
			}
		}
	    
	  //下拉滑动时显示标题
	    private class TouchListenerImpl implements View.OnTouchListener {
	     	int lastY = 0;
	     	@Override
	     	public boolean onTouch(View view, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN: {
	                    lastY = (int) event.getY();
	                    break;
	                }
	                case MotionEvent.ACTION_MOVE: {
	                    int y = (int) event.getY();
	                    int offsetY = y - lastY;
	                    int scrollY=view.getScrollY();
	    				// The title is shown only when the scroll view is at its very top, the
	    				// drag is downward by more than 10 pixels and the course is a single
	    				// video.
	    				if(scrollY==0&&offsetY>10&&courseware_type==CourseType.SINGLEVIDEO){
	    					parentActivity.showTitle();
	    				}
	                    break;
	                }
	                case MotionEvent.ACTION_UP:
	                default:
	                    break;
	            }
	             
	            // Returning false leaves the event unconsumed, so the ScrollView still scrolls
	            // normally.
	            return false;
	        }
	     	
	    }
}
