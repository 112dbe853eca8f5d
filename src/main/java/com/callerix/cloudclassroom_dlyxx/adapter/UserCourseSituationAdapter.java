/*
 * Lists a student's ClassCourse records in item_user_course rows, showing the course name, its
 * progress as a percentage and a completion status. Views are looked up once per inflated row and
 * cached in a holder stored in the row's tag. setData replaces the list and triggers a redraw.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.StudentCourse.ClassCourse;

import java.util.ArrayList;

public class UserCourseSituationAdapter extends BaseAdapter{
	private Context ctx;
	private ArrayList<ClassCourse> data;
	
	
	public UserCourseSituationAdapter(Context ctx, ArrayList<ClassCourse> data) {
		this.ctx = ctx;
		this.data = data;
		
	}

	public void setData(ArrayList<ClassCourse> data){
		this.data = data;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override 
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder=null ;
		if(convertView==null){
			holder = new ViewHolder1();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_user_course, null);
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tvProgress=(TextView) convertView.findViewById(R.id.tv_progress);
			holder.tvStatus=(TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder1) convertView.getTag();
		}
		
		ClassCourse course=data.get(position);
		holder.tvName.setText(course.getCourse_name());
		// A progress value of 40 is shown as "学习进度：40%".
		holder.tvProgress.setText("学习进度：" + course.getProgress() + "%");
		
		String statusText="";
		Log.e("", "courseList.getStatus()="+course.getStatus());
		// Status 1 maps to completed and 0 to not completed; any other value, such as -1 or 2,
		// falls through to "未选课".
		if(course.getStatus()==1){
			statusText="已完成";
		}else if(course.getStatus()==0){
			statusText="未完成";
		}else{
			statusText="未选课";
		}
		Log.e("", "courseList.getStatus()="+statusText);
		holder.tvStatus.setText("完成状态：" + statusText);
	
		return convertView;
	}
	
	class ViewHolder1{
		TextView tvName  ;
		TextView tvProgress  ; 
		TextView tvStatus ;
	}
	
}
