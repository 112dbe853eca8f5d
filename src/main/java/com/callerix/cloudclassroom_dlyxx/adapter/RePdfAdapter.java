/*
 * Renders each page of a MuPDF document as a full-width image in a list. getView sets the image
 * height from the page's aspect ratio, shows a progress bar, and draws the page in an AsyncTask.
 * The ImageView's tag holds the position, so when a row has been recycled for another page, a
 * finished render does not replace the newer page.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.pdf.MuPDFCore;
import com.callerix.training.MyApp;

public class RePdfAdapter extends BaseAdapter
{
	private LayoutInflater mLayoutInflater;
	private MuPDFCore core;
	private View parentView;
	/**
	 * Allocated at screen size when a row is first inflated, and allocated again if the screen
	 * dimensions no longer match.
	 */
	private Bitmap mSharedHqBm ;

	public RePdfAdapter(LayoutInflater mLayoutInflater, MuPDFCore core,
						View parentView) {
		super();
		this.mLayoutInflater = mLayoutInflater;
		this.core = core;
		this.parentView = parentView;
	}

	@Override
	public int getCount() {

		return core.countPages();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_vp_pdf, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
			
			if (mSharedHqBm == null
					|| mSharedHqBm.getWidth() != MyApp.getWidth()
					|| mSharedHqBm.getHeight() != MyApp.getHeight()) {
				mSharedHqBm = Bitmap.createBitmap(MyApp.getWidth(),
						MyApp.getHeight(), Bitmap.Config.ARGB_8888);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PointF pageSize = core.getPageSize(position);
		int width = MyApp.getWidth();
		// Keeps the page's aspect ratio at screen width. For example, a 595x842 page at width 1080
		// gives 842*1080/595 = 1528.3, so the height is 1528.
		int height = (int) (pageSize.y * width / pageSize.x);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		holder.iv.setLayoutParams(lp);
		// This position tag is what onPostExecute compares against before it sets the bitmap.
		holder.iv.setTag(position);
		holder.pb.setVisibility(View.VISIBLE);
		holder.iv.setVisibility(View.INVISIBLE);

		final ViewHolder finalHolder = holder;
		// Each getView call starts its own render task, so a recycled row may have several
		// running, and only the one matching the row's current tag updates it.
		new AsyncTask<Void,Void,Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... params) {
				PointF pageSize = core.getPageSize(position);
				int width = MyApp.getWidth();
				int height = (int) (pageSize.y * width / pageSize.x);
				return core.drawPage1(position, width, height, 0, 0, width, height,0);
			}
			// 视图已被复用到其他页时不再设置图片
			@Override
			protected void onPostExecute(Bitmap bm) {
				if(((Integer) finalHolder.iv.getTag())==position){
				finalHolder.pb.setVisibility(View.GONE);
				finalHolder.iv.setVisibility(View.VISIBLE);
				finalHolder.iv.setImageBitmap(bm);
				}
			};
		}.execute();
		return convertView;
	}

	class ViewHolder {
		private ImageView iv;
		private ProgressBar pb;
	}
}
