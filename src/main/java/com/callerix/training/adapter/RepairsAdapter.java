/*
 * Feeds a list of Rear records into rows that show a title, a status whose color depends on the
 * status text, a remark and up to three picture thumbnails. getView binds one row. It reuses the
 * ViewHolder cached in the row's tag, sizes the thumbnails from the screen width, turns each
 * picture path into a thumbnail URL with ImageScal.TaImageUrl, and loads it through a BitmapUtils
 * instance that the constructor configures once. Clicking a thumbnail opens ViewImageActivity with
 * the full picture, and clicking a row whose status is 待评价 opens EvaluateActivity; both are
 * started for a result on the owning activity. The images and split arrays are fields shared by
 * every getView call, and the flag set by row clicks drives isEnabled and areAllItemsEnabled.
 */
package com.callerix.training.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.training.MyApp;
import com.callerix.training.bean.Rear;
import com.callerix.training.img.util.ImageScal;
import com.callerix.training.ui.EvaluateActivity;
import com.callerix.training.ui.ViewImageActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class RepairsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private BitmapUtils bitmapUtils;

	private Boolean flag = false;

	private Activity ctx;

	private ArrayList<Rear> list;

	/**
	 * The activity is kept, not just a context, because startActivityForResult is called on it.
	 * The default image is shown both while a thumbnail loads and when it fails.
	 */
	public RepairsAdapter(Activity c, ArrayList<Rear> list) {
		this.ctx = c;
		this.list = list;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(c);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_default_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_default_image);
	}

	public int getCount() {
		// A null list counts as empty. getItem and getView index the list directly, so they rely
		// on being called only with positions below this count.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.repairs_item, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title1);
			holder.tv_submit_status = (TextView) convertView
					.findViewById(R.id.tv_submit_status);
			holder.tv_remark = (TextView) convertView
					.findViewById(R.id.tv_remark1);
			holder.image01 = (ImageView) convertView.findViewById(R.id.image01);
			holder.image02 = (ImageView) convertView.findViewById(R.id.image02);
			holder.image03 = (ImageView) convertView.findViewById(R.id.image03);

			holder.ll_image = (LinearLayout) convertView
					.findViewById(R.id.ll_image);
			holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows alternate colors by position parity: 0, 2 and 4 get white, and 1, 3 and 5 get
		// gray1. The color is reset on every bind because views are recycled.
		convertView
				.setBackgroundResource((position & 1) == 0 ? R.color.white
						: R.color.gray1);
		final Rear rear = list.get(position);

		// getSubmit_status must be non-null here, since equals is called on it. 待服务, 已评价 and 已取消
		// share the post1 color, and every other status gets time.
		if (rear.getSubmit_status().equals("待服务")
				|| rear.getSubmit_status().equals("已评价")
				|| rear.getSubmit_status().equals("已取消")) {
			holder.tv_submit_status.setTextColor(ctx.getResources().getColor(
					R.color.post1));
		} else {
			holder.tv_submit_status.setTextColor(ctx.getResources().getColor(
					R.color.time));
		}

		// The more icon marks exactly the rows that the click handler below sends to the
		// evaluation screen.
		if (rear.getSubmit_status().equals("待评价")) {
			holder.iv_more.setVisibility(View.VISIBLE);
		} else {
			holder.iv_more.setVisibility(View.GONE);
		}

		// A new listener is attached on each bind so that it captures this position's Rear. flag
		// records whether the last clicked row was awaiting evaluation. Request code 3 separates
		// the evaluation result from the image viewer's 2.
		convertView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (rear.getSubmit_status().equals("待评价")) {
					flag = true;
					Intent it = new Intent(ctx, EvaluateActivity.class);
					it.putExtra("id", rear.getId() + "");
					ctx.startActivityForResult(it, 3);
				} else {
					flag = false;
				}
			}
		});

		holder.tv_title.setText(rear.getTitle());
		holder.tv_submit_status.setText(rear.getSubmit_status());
		holder.tv_remark.setText(rear.getRemark());

		// Each thumbnail is a square a third of the screen width less 50 pixels; a 1080-pixel
		// screen gives 1080 / 3 - 50 = 310 on each side.
		int wight = MyApp.getWidth() / 3 - 50;
		int height = wight;

		// hasPic is true for a non-empty picture, so the image strip is shown when at least one
		// picture is present.
		if (hasPic(rear.getPic1()) || hasPic(rear.getPic2())
				|| hasPic(rear.getPic3())) {
			holder.ll_image.setVisibility(View.VISIBLE);
			holder.image01.setLayoutParams(new LinearLayout.LayoutParams(wight,
					height));
			holder.image02.setLayoutParams(new LinearLayout.LayoutParams(wight,
					height));
			holder.image03.setLayoutParams(new LinearLayout.LayoutParams(wight,
					height));

			String pic1 = rear.getPic1();
			String pic2 = rear.getPic2();
			String pic3 = rear.getPic3();
			// Only the number of non-empty pictures decides how many slots are visible, filled
			// from the left. The count is at least 1 here, because the strip is shown only when
			// some picture is present.
			int pics = countPics(pic1, pic2, pic3);
			switch (pics) {
			case 1:
				holder.image02.setVisibility(View.GONE);
				holder.image03.setVisibility(View.GONE);
				holder.image01.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.image02.setVisibility(View.VISIBLE);
				holder.image03.setVisibility(View.GONE);
				holder.image01.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.image02.setVisibility(View.VISIBLE);
				holder.image03.setVisibility(View.VISIBLE);
				holder.image01.setVisibility(View.VISIBLE);
				break;
			}

			// The shared slots are cleared before each row, so a URL left over from the previous
			// bind is not loaded into a slot this row leaves empty.
			images[0] = "";
			images[1] = "";
			images[2] = "";
			if (hasPic(rear.getPic1()))
				splits = rear.getPic1().split("/");
			if (hasPic(rear.getPic2()))
				split2s = rear.getPic2().split("/");
			if (hasPic(rear.getPic3()))
				split3s = rear.getPic3().split("/");

			// Thumbnails are packed to the left in pic1, pic2, pic3 order, skipping empty ones.
			// Each URL keeps the second path segment and prefixes the third with s_. A path
			// /upload/a.jpg splits into "", upload and a.jpg and becomes TaImageUrl of
			// /upload/s_a.jpg. A path with fewer than three segments leaves its slot empty.
			if (hasPic(rear.getPic1())) {
				if (splits.length > 2)
					images[0] = ImageScal.TaImageUrl("/" + rear.getPic1().split("/")[1] + "/s_" + rear.getPic1().split("/")[2]);
				if (isEmptyPic(rear.pic2) && hasPic(rear.getPic3())) {
					if(split3s.length > 2)
						images[1] = ImageScal.TaImageUrl("/" + rear.getPic3().split("/")[1] + "/s_" + rear.getPic3().split("/")[2]);
				} else if (hasPic(rear.getPic2()) && isEmptyPic(rear.pic3)) {
					if(split2s.length > 2)
						images[1] = ImageScal.TaImageUrl("/" + rear.getPic2().split("/")[1]+ "/s_" + rear.getPic2().split("/")[2]);
				} else if (hasPic(rear.getPic2()) && hasPic(rear.getPic3())) {
					if(split2s.length > 2)
						images[1] = ImageScal.TaImageUrl("/" + rear.getPic2().split("/")[1]+ "/s_" + rear.getPic2().split("/")[2]);
					if(split3s.length > 2)
						images[2] = ImageScal.TaImageUrl("/" + rear.getPic3().split("/")[1] + "/s_" + rear.getPic3().split("/")[2]);
				}
			} else {
				if (isEmptyPic(rear.pic2) && hasPic(rear.getPic3())) {
					if(split3s.length > 2)
						images[0] = ImageScal.TaImageUrl("/" + rear.getPic3().split("/")[1] + "/s_" + rear.getPic3().split("/")[2]);
				} else if (hasPic(rear.getPic2()) && hasPic(rear.getPic3())) {
					if(split2s.length > 2)
						images[0] = ImageScal.TaImageUrl("/" + rear.getPic2().split("/")[1]+ "/s_" + rear.getPic2().split("/")[2]);
					if(split3s.length > 2)
						images[1] = ImageScal.TaImageUrl("/" + rear.getPic3().split("/")[1] + "/s_" + rear.getPic3().split("/")[2]);
				} else if (hasPic(rear.getPic2()) && isEmptyPic(rear.pic3)) {
					if(split2s.length > 2)
						images[0] = ImageScal.TaImageUrl("/" + rear.getPic2().split("/")[1]+ "/s_" + rear.getPic2().split("/")[2]);
				}
			}
			// All three views are loaded on every bind, including those the switch above hid.
			bitmapUtils.display(holder.image01, images[0]);
			bitmapUtils.display(holder.image02, images[1]);
			bitmapUtils.display(holder.image03, images[2]);

			// Opens the full-size picture behind the first visible slot: pic1 if non-empty, else
			// pic2 if non-empty, else pic3. Request code 2 marks the image viewer.
			holder.image01.setOnClickListener(new OnClickListener() {
				String imageurl;

				public void onClick(View arg0) {

					if (isEmptyPic(rear.getPic1())) {
						if (isEmptyPic(rear.getPic2())) {
							imageurl = ImageScal.TaImageUrl(rear.getPic3());
						} else {
							imageurl = ImageScal.TaImageUrl(rear.getPic2());
						}
					} else {
						imageurl = ImageScal.TaImageUrl(rear.getPic1());
					}

					Intent intent = new Intent(ctx, ViewImageActivity.class);
					intent.putExtra("imageUrl", imageurl);
					ctx.startActivityForResult(intent, 2);
				}
			});

			// The second slot opens pic2 when both pic1 and pic2 are non-empty, and pic3
			// otherwise.
			holder.image02.setOnClickListener(new OnClickListener() {
				String imageurl;

				public void onClick(View arg0) {
					if (isEmptyPic(rear.getPic1())) {
						imageurl = ImageScal.TaImageUrl(rear.getPic3());
					} else {
						if (isEmptyPic(rear.getPic2())) {
							imageurl = ImageScal.TaImageUrl(rear.getPic3());
						} else {
							imageurl = ImageScal.TaImageUrl(rear.getPic2());
						}
					}

					Intent intent = new Intent(ctx, ViewImageActivity.class);
					intent.putExtra("imageUrl", imageurl);
					ctx.startActivityForResult(intent, 2);
				}
			});

			// This slot is visible only when all three pictures are present, and then it shows
			// pic3.
			holder.image03.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					Intent intent = new Intent(ctx, ViewImageActivity.class);
					intent.putExtra("imageUrl",
							ImageScal.TaImageUrl(rear.getPic3()));
					ctx.startActivityForResult(intent, 2);
				}
			});
		} else {
			// Rows without pictures hide the whole strip, so the thumbnail slots and their
			// listeners are left as they were.
			holder.ll_image.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Replaces the backing list and tells attached views to rebind; a null list makes the adapter
	 * empty.
	 */
	public void setList(ArrayList<Rear> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Holds the views looked up once per inflated row and stored in its tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView tv_title, tv_submit_status, tv_remark;
		ImageView image01, image02, image03;
		LinearLayout ll_image;
		ImageView iv_more;
	}

	/**
	 * Path segments of the current row's pictures. Each is reassigned only when its picture is
	 * present, so every read is guarded by the matching hasPic check.
	 */
	private String[] splits;
	private String[] split2s;
	private String[] split3s;

	/**
	 * Thumbnail URLs for the three slots of the row being bound, reused across getView calls.
	 */
	private String[] images = new String[3];

	private String[] pics = new String[3];

	/**
	 * Both report the flag from the last row click. The flag starts false, so the list reports its
	 * items as disabled until a 待评价 row is clicked.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return flag;
	}

	@Override
	public boolean isEnabled(int position) {
		return flag;
	}

	/**
	 * Counts the arguments that are neither null nor empty; for example, null, "" and "/a/b.jpg"
	 * give 1.
	 */
	int countPics(String pic1, String pic2, String pic3) {
		int sum = 0;
		if (pic1 != null && !pic1.isEmpty()) {
			sum++;
		}
		if (pic2 != null && !pic2.isEmpty()) {
			sum++;
		}
		if (pic3 != null && !pic3.isEmpty()) {
			sum++;
		}
		return sum;
	}

	/**
	 * True for a non-null, non-empty path.
	 */
	boolean hasPic(String pic) {
		if (pic != null && !pic.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * True only for a non-null empty string, so by these two checks a null path is neither empty
	 * nor present.
	 */
	boolean isEmptyPic(String pic) {
		if (pic != null && pic.isEmpty()) {
			return true;
		}
		return false;
	}

}
