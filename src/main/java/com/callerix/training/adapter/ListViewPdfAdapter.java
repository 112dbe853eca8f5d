/*
 * Shows every page of a PDF document as an image fitted to the parent view's width, with each page
 * rendered off the UI thread. getView sizes the image from the page's aspect ratio, shows a
 * progress bar and starts an AsyncTask that renders the page. When the bitmap arrives, it is shown
 * only if the row still belongs to that page.
 */
package com.callerix.training.adapter;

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

public class ListViewPdfAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater;
	private MuPDFCore core;
	private View parentView;

	public ListViewPdfAdapter(LayoutInflater mLayoutInflater,MuPDFCore core,View parentView){
		this.mLayoutInflater=mLayoutInflater;
		this.core=core;
		this.parentView=parentView;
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
		ViewHolder holder=null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.ta_item_vp_pdf, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.pb=(ProgressBar) convertView.findViewById(R.id.pb);
			convertView.setTag(holder);
		}else{
			 holder = (ViewHolder) convertView.getTag();    
		}
		PointF pointF = core.getPageSize(position);
		int width = parentView.getWidth();
		// Height keeps the page's aspect ratio. For example, a 600x800 page on a 1080-wide parent
		// gives a height of 1080*800/600 = 1440.
		int height = (int) (width * pointF.y / pointF.x);
		
		holder.iv.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		// The position tag marks which page this ImageView currently shows, so a late bitmap for a
		// recycled row can be recognised.
		holder.iv.setTag(position);
		holder.pb.setVisibility(View.VISIBLE);
		// The image stays hidden, with the progress bar showing, until this bind's bitmap is
		// delivered.
		holder.iv.setVisibility(View.INVISIBLE);
		final ViewHolder taskHolder=holder;
		AsyncTask<Void, Void, Bitmap> mDrawEntire=new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... arg0) {
				PointF pointF = core.getPageSize(position);
				// The size is worked out again here, on the background thread, using the same
				// formula as above.
				int width = parentView.getWidth();
				int height = (int) (width * pointF.y / pointF.x);
				return core.drawPage1(position, width, height, 0, 0,width, height, 0);
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				// If the row was rebound to another page while rendering, the tag no longer
				// matches and this bitmap is dropped.
				if(((Integer)taskHolder.iv.getTag()).equals(position)){
					taskHolder.pb.setVisibility(View.GONE);
					taskHolder.iv.setVisibility(View.VISIBLE);
					taskHolder.iv.setImageBitmap(bm);
				}

        	}
		};
		mDrawEntire.execute();
		return convertView;
	}

	class ViewHolder {
		private ImageView iv;
		private ProgressBar pb;
	}
}
