/*
 * Binds class members to a contact list and lets a text box narrow it by name. list holds what is
 * shown, and allList keeps the list given to the constructor. getFilter searches allList every
 * time, so narrowing a query and then widening it brings people back. Filter results go through
 * setlist, which replaces only list. Tapping a row opens PersonDetailActivity with the Person
 * passed as a Serializable extra.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Person;
import com.callerix.training.img.util.ImageScal;
import com.callerix.training.ui.PersonDetailActivity;
import com.callerix.training.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级通讯录：头像、姓名、职务，组长标记；按姓名过滤（在全班名单中查找），点击打开个人详情
 */
public class PersonnelAdapter extends BaseAdapter implements Filterable {

	private Context ctx;

	private LayoutInflater mInflater;

	private List<Person> list;

	/**
	 * 全班名单，过滤时在其中查找
	 */
	private List<Person> allList;

	private BitmapUtils bitmapUtils;

	private Filter filter;

	public PersonnelAdapter(Context c, List<Person> list) {
		this.ctx = c;
		this.list = list;
		// Both fields start out pointing to the same list. setlist later changes list but never
		// allList.
		this.allList = list;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ta_personnel_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_post = (TextView) convertView.findViewById(R.id.tv_post);
			holder.tv_leader = (TextView) convertView
					.findViewById(R.id.tv_leader);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Person mPerson = list.get(position);
		holder.tv_name.setText(mPerson.getRealname());
		holder.tv_post.setText(mPerson.getIntroduction());
		// The leader badge shows only for group_leader 1. GONE removes its space on every other
		// row.
		holder.tv_leader.setVisibility(mPerson.getGroup_leader() == 1 ? View.VISIBLE
				: View.GONE);
		// An empty avatar shows the placeholder without sending a request.
		if (TextUtils.isEmpty(mPerson.getAvatar())) {
			holder.iv.setImageResource(R.drawable.person_null);
		} else {
			bitmapUtils.display(holder.iv, ImageScal.TaImageUrl(mPerson.getAvatar()));
		}

		// The listener is set again on every bind, so a recycled row opens the person it now
		// shows, not the one it was built for.
		convertView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// type 1：学员详情（分组、住宿）
				Intent intent = new Intent(ctx, PersonDetailActivity.class);
				intent.putExtra("type", 1);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("Serializable", mPerson);
				intent.putExtras(mBundle);
				ctx.startActivity(intent);
			}
		});
		return convertView;
	}

	public void setlist(List<Person> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public Filter getFilter() {
		// Created on the first request and reused afterwards.
		if (filter == null) {
			filter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Runs off the main thread, as Filter does. It only reads allList and builds a
					// new list, leaving adapter fields alone.
					List<Person> mList = new ArrayList<Person>();
					for (Person mPerson : allList) {
						// A plain, case-sensitive substring match on the real name, so an empty
						// constraint matches everyone. Example: "li" matches a name containing
						// "li" but not one containing only "Li".
						if (mPerson.getRealname().contains(constraint)) {
							mList.add(mPerson);
						}
					}
					FilterResults results = new FilterResults();
					results.values = mList;
					results.count = mList.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// Runs on the main thread, where replacing the list and refreshing the view
					// are allowed.
					setlist((List<Person>) results.values);
				}
			};
		}
		return filter;
	}

	private class ViewHolder {
		ImageView iv;
		TextView tv_name, tv_post, tv_leader;
	}
}
