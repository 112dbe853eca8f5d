/*
 * Binds a list of Course entries into schedule rows that show start and end time, course name,
 * lecturer, location, an optional introduction and a sign-in icon. getView reuses a MessageHolder
 * cached in the row tag, fills it from the Course at that position and colors the rows
 * alternately. setlist swaps the data and triggers a rebind.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Course;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private Context ctx;

	private List<Course> list;

	public ScheduleAdapter(Context c, List<Course> list) {
		this.ctx = c;
		this.list = list;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list must be non-null, because its size is read directly.
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * No item object is returned; only getView reads the courses.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MessageHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ta_schedule_item, null);
			holder = new MessageHolder();
			holder.tv_startTime = (TextView) convertView
					.findViewById(R.id.tv_startTime);
			holder.tv_endTime = (TextView) convertView
					.findViewById(R.id.tv_endTime);
			holder.tv_course_name = (TextView) convertView
					.findViewById(R.id.tv_course_name);
			holder.tv_teacher_name = (TextView) convertView
					.findViewById(R.id.tv_teacher_name);
			holder.tv_introduction = (TextView) convertView
					.findViewById(R.id.tv_introduction);
			holder.tv_location = (TextView) convertView
					.findViewById(R.id.tv_location);
			holder.image_sign = (ImageView) convertView
					.findViewById(R.id.image_sign);
			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}

		holder.tv_startTime.setText(list.get(position).getStartTime());
		holder.tv_endTime.setText(list.get(position).getEndTime());
		holder.tv_course_name.setText(list.get(position).getCourse_name());
		holder.tv_teacher_name.setText(list.get(position).getLecturer());
		holder.tv_location.setText(list.get(position).getLocation());

		// A sign value of 1 shows the signed-in icon, and any other value shows the sign-in
		// button.
		if(list.get(position).getSign() == 1){
			holder.image_sign.setImageResource(R.drawable.btn_signed_in);
		}else{
			holder.image_sign.setImageResource(R.drawable.btn_sign_in);
		}
		
		
		
		// The introduction must be non-null, because equals is called on it. An empty one hides
		// its view so the row shrinks. Visibility is set on every bind because views are recycled.
		String introduction = list.get(position).getIntroduction();
		if(!introduction.equals("")){
			holder.tv_introduction.setVisibility(View.VISIBLE);
			holder.tv_introduction.setText(introduction);
		}else{
			holder.tv_introduction.setVisibility(View.GONE);
		}
		

		// Even positions get white and odd ones gray1.
		convertView.setBackgroundResource((position & 1) == 0 ? R.color.white
				: R.color.gray1);
		return convertView;
	}

	/**
	 * Caches the row's views in its tag so recycled rows skip repeated lookups.
	 */
	private class MessageHolder {
		TextView tv_startTime, tv_endTime, tv_course_name, tv_teacher_name,tv_introduction,tv_location;
		ImageView image_sign;
	}

	public void setlist(List<Course> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
}
