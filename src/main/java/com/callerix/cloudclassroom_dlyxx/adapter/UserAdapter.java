/*
 * Shows a searchable list of GroupUser entries as person_item rows. getView fills in name, teacher
 * type and avatar, and a tap opens PersonDetailActivity with that user attached as a serializable
 * extra. The filter is created on the first getFilter call and keeps the list that data held at
 * that moment. Each filtering pass searches that list, and publishResults replaces data with the
 * result. Because of this, setData called after the filter exists changes what is shown but not
 * what later searches run against.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.GroupUser;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.callerix.cloudclassroom_dlyxx.ui.PersonDetailActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**搜索列表适配器*/
public class UserAdapter extends BaseAdapter{
	private Context ctx;
	private ArrayList<GroupUser> data;
	private PersonFilter filter;
	private BitmapUtils bitmapUtils ;	
	
	public UserAdapter(Context ctx, ArrayList<GroupUser> data) {
		this.ctx = ctx;
		this.data = data;
		// The placeholder images are set once here because every row uses the same default avatar.
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);
	}

	public void setData(ArrayList<GroupUser> data){
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	public Filter getFilter() {
		if(filter==null){
	    	filter = new PersonFilter(data);
	    }
		return filter;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows instead of a crash.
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
			convertView = LayoutInflater.from(ctx).inflate(R.layout.person_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder1) convertView.getTag();
		}
		GroupUser user = data.get(position);
		
		holder.name.setText(user.getRealname());
		// A null type is written as an empty string so that a recycled row does not keep the
		// previous user's type.
		if(user.getTeacher_type()!=null){
			holder.type.setText(user.getTeacher_type());
		}else{
			holder.type.setText("");
		}
		bitmapUtils.display(holder.image, ImageScal.ImageUrl(user.getAvatar()));
		// The listener reads data.get(position) at click time, so it sees whatever list the filter
		// or setData has put in place since the row was bound.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ctx,PersonDetailActivity.class);
				Bundle mBundle = new Bundle();  
				// The whole GroupUser object travels in the intent under the key "Serializable".
				mBundle.putSerializable("Serializable", data.get(position));
				intent.putExtras(mBundle); 
				ctx.startActivity(intent);
			}
		});
	
		return convertView;
	}
	
	class ViewHolder1{
		ImageView image ;
		TextView name ;
		TextView type ;
	}
	
	/**搜索类*/
    private class PersonFilter extends Filter{

		 private ArrayList<GroupUser> original ;
		 
		 public PersonFilter(ArrayList<GroupUser> list) {
			 original = list;
		 }
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
              FilterResults results = new FilterResults();

              // An empty or null query returns the original list object itself, not a copy.
              if (constraint == null || constraint.length() == 0) {
            	//没有过滤的内容，则使用源数据
                    results.values = original;
                    results.count = original.size();
              } else {
                    ArrayList<GroupUser> mList = new ArrayList<GroupUser>();
                    for (GroupUser p : original) {
                          // The match is case-insensitive and looks for a substring: the query
                          // "ann" becomes "ANN" and matches the name "Joanna", which becomes
                          // "JOANNA".
                          if (p.getRealname().toUpperCase().contains(constraint.toString().toUpperCase()))
                                mList.add(p);
                    }
                    results.values = mList;
                    results.count = mList.size();
              }
              return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Filter runs performFiltering on a worker thread and delivers the results here on the
			// UI thread, so replacing data and notifying happen on the thread that draws the list.
			data = (ArrayList<GroupUser>) results.values;
            notifyDataSetChanged();
		}
    }

}
