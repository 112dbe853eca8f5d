/*
 * Supplies a horizontal strip of text cells from a string array, giving the cell at selectPosition
 * a different style and showing its underline view. Subclasses change the label through getText
 * and may replace dates and selectPosition directly, since both are protected.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;

/**
 * 横向日期条（时间期限、年份）：每格占屏宽的 1/5，选中的一格高亮并显示下划线
 */
public class DateAdapter extends BaseAdapter {
	private Context ctx;
	protected String[] dates;
	/**
	 * Index of the highlighted cell; starts at the first cell.
	 */
	protected int selectPosition = 0;

	public DateAdapter(Context ctx, String[] dates) {
		this.ctx = ctx;
		this.dates = dates;
	}

	/**
	 * Only stores the index; the caller must trigger a redraw for the highlight to move.
	 */
	public void setSelectPosition(int position) {
		selectPosition = position;
	}

	@Override
	public int getCount() {
		return dates.length;
	}

	@Override
	public Object getItem(int position) {
		return dates[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_ywcdate, null);
			// Each cell is fixed at one fifth of MyApp.getWidth(), so five cells fill that width;
			// for example 1080 gives 216 per cell. This is set only on inflation, and recycled
			// cells keep it.
			convertView.setLayoutParams(new ViewGroup.LayoutParams(MyApp.getWidth() / 5,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		View line = convertView.findViewById(R.id.line);
		tv.setText(getText(position));
		// Both branches set the style and the underline, so a recycled cell never keeps a stale
		// highlight.
		if (position == selectPosition) {
			tv.setTextAppearance(ctx, R.style.VariableCheck_date);
			line.setVisibility(View.VISIBLE);
		} else {
			tv.setTextAppearance(ctx, R.style.Variable_date);
			line.setVisibility(View.GONE);
		}
		return convertView;
	}

	protected String getText(int position) {
		return dates[position];
	}
}
