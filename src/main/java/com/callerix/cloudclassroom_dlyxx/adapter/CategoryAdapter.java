/*
 * Feeds a list of categories into an AdapterView as one text row per item and highlights one row
 * as selected. The selected index is kept in cur_pos, which starts at 0. refresh moves that index
 * and redraws, while refreshList swaps the backing list. Rows are recycled through a holder whose
 * text view xUtils injects.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Category;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private List<Category> list;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Index of the highlighted row; it is not checked against the list size, so an index past the
     * end highlights no row.
     */
    private int cur_pos=0;
    public CategoryAdapter(Context context,List<Category> mListItems) {
        this.context = context;
        this.list = mListItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list must be non-null, because unlike CourseListAdapter there is no null guard here.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_category,null);
            holder = new CategoryHolder();
            ViewUtils.inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder= (CategoryHolder) convertView.getTag();
        }
        holder.tv_name.setText(list.get(position).getName());
        // Both branches set the colour and the background, so a recycled view that was highlighted
        // before is reset to normal.
        if(cur_pos==position){
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.blue));
            holder.tv_name.setBackgroundResource(R.drawable.border_checked);
        }else{
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.darker_gray));
            holder.tv_name.setBackgroundResource(R.drawable.border);
        }

        return convertView;
    }
    public void refresh(int position){
        cur_pos=position;
        notifyDataSetChanged();
    }

    /**
     * Swaps the data but keeps cur_pos, so the same index stays highlighted in the new list.
     */
    public void refreshList(List<Category> mListItems){
        list=mListItems;
        notifyDataSetChanged();
    }

    private class CategoryHolder {

        @ViewInject(R.id.category_tv)
        private TextView tv_name;
    }
}
