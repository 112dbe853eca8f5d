/*
 * Binds a list of Subject records to rows of the item_subject layout. getView reuses a recycled
 * row when one is passed in, keeping its injected holder in the row's tag. It then alternates the
 * row background by position parity, sizes the image once its width is known, and loads the logo
 * through the shared BitmapUtils. It also builds two text lines whose numeric part is colored blue
 * with a span. refresh swaps in a new list, and getCount and getView read that same field, so the
 * swap shows on the next redraw.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Subject;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 专题的列表适配器。对应的是列表项布局 {@code item_subject}
 *
 */
public class SubjectListAdapter extends BaseAdapter {
	private List<Subject> list;
	private Context ctx;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	
	/**
	 * The inflater and the image loader are obtained once here and reused for every row the
	 * adapter builds.
	 */
	public SubjectListAdapter(Context c, List<Subject> mSubjects){
		ctx = c;
		list = mSubjects;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//初始化加载图片的工具
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids follow list order rather than any identity of
		// the Subject.
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		final SubjectListHolder holder;
		if (converView == null) {
			converView = mInflater.inflate(R.layout.item_subject, null);
			holder = new SubjectListHolder();
			// ViewUtils.inject fills each @ViewInject field of the holder by looking up its view
			// id inside the freshly inflated row.
			ViewUtils.inject(holder, converView);
			converView.setTag(holder);
		} else {
			holder = (SubjectListHolder) converView.getTag();
		}
		
		//设置单数行的背景的为灰色，偶数行为白色
		converView.setBackgroundResource((position & 1) == 0 ? R.color.white :R.color.gray1);
		//动态设置图片的宽度和高度填充布局
		holder.iv_course.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// The flag makes the resize run only on the first layout callback of this listener;
			// setLayoutParams requests another layout pass, which would otherwise fire the
			// callback again.
			boolean isFirst = true;
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if(isFirst){
					isFirst = false;
					int width = holder.iv_course.getWidth();
					// Integer arithmetic truncates: a width of 316 gives 316 * 216 / 158 = 432,
					// and a width of 300 gives 64800 / 158 = 410.
					int height = width * 216 / 158; //图片的高宽比为 216:158
					holder.iv_course.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				}
			}
		});
		
		// The placeholder images are configured on the shared loader before each display call, so
		// they also apply to any later call on the same loader.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		String imageUrl = ImageScal.ImageUrl(list.get(position).getLogo1());
		bitmapUtils.display(holder.iv_course, imageUrl);
		
		holder.subject_name.setText(list.get(position).getName());
		/**添加局部样式*/
		//获取专题包含的课程数量
		int count = list.get(position).getCourse_count();
		//设置要局部改变样式的textview 的值
		String str = String.format(ctx.getResources().getString(R.string.tv_course_count), count);
		
		// Only the first occurrence of the digits in the formatted text is colored.
		int start = str.indexOf(String.valueOf(count));//取得改变样式内容的开始位置
		int end = start + String.valueOf(count).length(); //取得改变样式内容的结束位置
		SpannableStringBuilder style=new SpannableStringBuilder(str);
		//设置显示的颜色,ctx.getResources().getColor 里面的参数是一个颜色的资源 ID
		style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.course_count.setText(style);
		
		String total_period = list.get(position).getTotal_course_hour();
		// A null hour value becomes the empty string; indexOf("") is then 0 and end is 0, so the
		// span covers no characters.
		if(total_period==null) total_period="";
		str = String.format(ctx.getResources().getString(R.string.tv_total_period), total_period);	
		start = str.indexOf(String.valueOf(total_period));
		end = start + String.valueOf(total_period).length();
		style=new SpannableStringBuilder(str);
		//设置显示的颜色,ctx.getResources().getColor 里面的参数是一个颜色的资源 ID
		style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.total_period.setText(style);
		return converView;
	}
	
	/**
	 * The holder caches the row's four views so recycled rows skip the id lookups.
	 */
	private class SubjectListHolder {
		@ViewInject(R.id.iv_course)
		ImageView iv_course;
		@ViewInject(R.id.tv_subject_name)
		TextView subject_name;
		@ViewInject(R.id.tv_course_count)
		TextView course_count;
		@ViewInject(R.id.tv_total_period)
		TextView total_period;
	}
	
	public void refresh(List<Subject> mSubjects) {
		// The adapter keeps the caller's list reference rather than a copy.
		list = mSubjects;
		this.notifyDataSetChanged();
	}
}
