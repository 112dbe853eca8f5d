/*
 * Feeds a looping banner ViewPager from RecommendBig items. getCount reports Integer.MAX_VALUE
 * whenever there are items, and instantiateItem maps each page position back onto the list with
 * position % size; page 7 of a 3-item list therefore shows item 1. Each page sizes its image to
 * the screen width and half that height, loads the phone logo, and on tap opens a course, a
 * subject's course list or a web page depending on the item's type. destroyItem and
 * isViewFromObject both treat the inflated view itself as the page's key object.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.RecommendBig;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.callerix.cloudclassroom_dlyxx.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_dlyxx.ui.CourseListActivity;
import com.callerix.cloudclassroom_dlyxx.ui.LocalWebActivity;
import com.callerix.training.MyApp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<RecommendBig> list;
	private Activity ctx;
	private int size;
	private BitmapUtils bitmapUtils;
	
	public ViewPagerAdapter(Activity c, List<RecommendBig> list){
		ctx = c;
		this.list = list;
		// The size is captured once, so later growth of the list is not seen. An empty list shows
		// no pages.
		this.size = list.size();
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}
	
	@Override
	public int getCount() {
		return size > 0 ? Integer.MAX_VALUE : 0; // 返回最大值，实现无限循环
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object here is the view that instantiateItem returned and added to the container.
		container.removeView((View) object);
	}

	@Override
    public float getPageWidth (int position)
    {
    	//默认返回是1f ，返回0.5f 的话，就是一半的宽度
        return 1; 
    }
	
	@Override
	public int getItemPosition(Object object) {
		// The inherited default reports POSITION_UNCHANGED, so notifyDataSetChanged does not
		// rebuild pages that already exist.
		return super.getItemPosition(object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object paramObject) {
		return view == paramObject;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.recommend_hotinfo_item, null);
		ImageView iv_hotinfo = (ImageView) view.findViewById(R.id.iv_hotinfo);
		//屏幕宽度
		int width = MyApp.getWidth();
		//图片高度为宽度的一半
		iv_hotinfo.setLayoutParams(new LinearLayout.LayoutParams(width, width/2));
		
		// The item is captured as final so that the click listener below can read its type, param
		// and url.
		final RecommendBig Info = list.get(position % size);
		String image_url = ImageScal.ImageUrl(Info.getLogo2_phone());		
		// The placeholders are set on the shared loader before each page loads its image.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.hotcourse_iphone);
		bitmapUtils.configDefaultLoadingImage(R.drawable.hotcourse_iphone);
		bitmapUtils.display(iv_hotinfo,image_url);
		//条目点击处理事件
		iv_hotinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Info.getType()==1){//获取课程条目  课程的id 通过 Info.getParam() 获得，根据获得这个值打开课程的详细页面
					Intent intent=new Intent(ctx,CourseDetailActivity.class);
					// The param must hold a decimal integer; otherwise parseInt throws
					// NumberFormatException when the banner is tapped.
					intent.putExtra("course_id",  Integer.parseInt(Info.getParam()));
					ctx.startActivity(intent);
				}else if(Info.getType()==2){//专题,专题对应的id 通过 Info.getParam() 获得，根据获得这个值打开要该专题下的课程列表
					Intent intent = new Intent(ctx, CourseListActivity.class);
					// These extras tell CourseListActivity which mode to use, which subject to
					// load and what title to show.
					intent.putExtra("type", 8);
					intent.putExtra("subject_id",  Integer.parseInt(Info.getParam()));
					intent.putExtra("name", "专题课程");
					ctx.startActivity(intent);
				}else if(Info.getType()==3){  // 点击打开网页
					Intent intent = new Intent(ctx,LocalWebActivity.class);
					intent.putExtra("name", "推荐");
					intent.putExtra("url", Info.getUrl());//这里通过 Info.getUrl() 获取整个Url
					ctx.startActivity(intent);
				}
			}
		});
		//把这个 view 添加到容器的第一个位置
		container.addView(view, 0);
		return view;
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves no adapter state across restarts.
		return null;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

}
