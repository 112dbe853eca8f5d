/*
 * Shows a PDF document in a ViewPager, one page per item, rendering each page to a Bitmap off the
 * UI thread. The constructor fixes a single render size from the first page: the height is the
 * screen height, and the width scales with that page's aspect ratio. instantiateItem inflates
 * item_vp_pdf and starts an AsyncTask that calls drawPage1 for the page. When the task finishes,
 * it hides the progress bar and shows the bitmap.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.pdf.MuPDFCore;
import com.callerix.training.MyApp;

public class ViewPagerPdfAdapter extends PagerAdapter {
	private LayoutInflater mInflater;
	
	private MuPDFCore core;
	private int height;
	private int width;
	
	public ViewPagerPdfAdapter(LayoutInflater mInflater,MuPDFCore core){
		this.mInflater = mInflater;
		this.core = core;
		height = MyApp.getHeight();
		//根据 pdf 本身的宽和高，等比提供适合屏幕的宽和高
		PointF mSize = core.getPageSize(0);
		// The multiplication is done in float and then cast down: a 595×842 page with a screen
		// height of 1920 gives 595 * 1920 / 842 ≈ 1356.77, which becomes 1356.
		this.width = (int)(mSize.x*height/mSize.y);
	}
	
	
	@Override
	public int getCount() {
		// The page count comes straight from the document core.
		return core.countPages();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = mInflater.inflate(R.layout.item_vp_pdf, null);
		final ImageView iv = (ImageView) view.findViewById(R.id.iv);
		final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);
		// Every page uses the size computed from page 0, so pages with other proportions are drawn
		// at the first page's proportions.
		iv.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		AsyncTask<Void, Void, Bitmap> mDrawEntire = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... arg0) {
				// doInBackground runs on a worker thread; only onPostExecute touches the views,
				// and it runs on the UI thread.
				return core.drawPage1(position,width,height,0,0,width,height, 0L);
			}
			@Override
			protected void onPostExecute(Bitmap bm) {
				pb.setVisibility(View.GONE);
				iv.setImageBitmap(bm);
			}
		};
		mDrawEntire.execute();
		// The view is added right away with its progress bar showing, and the bitmap replaces it
		// when rendering completes.
		container.addView(view);
		return view;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object paramObject) {
		return view == paramObject;
	}

	
}
