/*
 * Drives an endlessly scrolling banner of Recommend entries. The page count is reported as
 * Integer.MAX_VALUE, and each page position is mapped back onto the list with a modulo.
 * instantiateItem inflates a banner page, sizes its image to the screen width at a 2:1 ratio,
 * loads the logo, and adds the page to the container. It returns the view itself as the page key,
 * which isViewFromObject and destroyItem rely on. Tapping a banner opens LearnCourseActivity for
 * its subject.
 */
package com.callerix.training.adapter;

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
import com.callerix.training.MyApp;
import com.callerix.training.bean.Recommend;
import com.callerix.training.ui.LearnCourseActivity;
import com.callerix.training.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private Activity ctx;

	private List<Recommend> list;

	private int size;

	private BitmapUtils bitmapUtils;

	public ViewPagerAdapter(Activity ctx, List<Recommend> list) {
		this.ctx = ctx;
		this.list = list;
		// size is captured once, so later changes to the list are not reflected. The list must be
		// non-empty, or the modulo in instantiateItem throws ArithmeticException.
		size = list.size();
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}

	@Override
	public int getCount() {
		// A practically unbounded count lets the pager keep scrolling from its starting position.
		// The real item is position % size, so with 3 items, position 7 shows item 1.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.ta_recommend_item, null);

		ImageView iv_hotinfo = (ImageView) view.findViewById(R.id.iv_hotinfo);

		int width = MyApp.getWidth();

		// A 1080-pixel-wide screen gives a 1080 by 540 image.
		iv_hotinfo.setLayoutParams(new LinearLayout.LayoutParams(width, width / 2));

		final Recommend Info = list.get(position % size);
		String image_url = Info.getLogo();
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_hotinfo_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_hotinfo_image);
		bitmapUtils.display(iv_hotinfo, image_url);

		// The page goes in at index 0 of the container. Its place there does not matter, because
		// pages are matched by identity.
		container.addView(view, 0);

		iv_hotinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int subject_id = 0;
				// Type 2 banners open the subject with course_id "0"; every other type passes the
				// banner's own course id. The course id is sent as a string extra beside the
				// integer category.
				if (Info.getType() == 2) {
					
					subject_id = Info.getSubject_id();
					Intent intent = new Intent(ctx, LearnCourseActivity.class);
					intent.putExtra("category", subject_id);
					intent.putExtra("course_id", "0");
					ctx.startActivity(intent);
				} else {
					subject_id = Info.getSubject_id();
					String course_id = Info.getCourse_id();
					
					Intent intent = new Intent(ctx, LearnCourseActivity.class);
					intent.putExtra("category", subject_id);
					intent.putExtra("course_id", course_id);
					ctx.startActivity(intent);
				}
			}
		});

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view that instantiateItem returned, so removing it undoes that page.
		container.removeView((View) object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	/**
	 * Nothing is saved, so the pager restores no adapter state.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public float getPageWidth(int position) {
		return 1f;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

}
