/*
 * Shows the image from the "photoUrl" extra in a TouchImageView, with a placeholder while it loads
 * or if it fails. Tapping the image or pressing back closes the screen.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;
import android.view.View;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.callerix.cloudclassroom_dlyxx.view.TouchImageView;

/**
 * 单张图片显示和缩放
 */
public class PhotoAloneActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_alone);
		TouchImageView imgTouch=(TouchImageView) findViewById(R.id.img_touch);
		String url=getIntent().getStringExtra("photoUrl");
		// bitmapUtils is swapped for a BitmapHelp instance before the placeholders are set, so
		// those settings apply to the instance that does the display.
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_default_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_default_image);
		bitmapUtils.display(imgTouch,ImageScal.ImageUrl(url));
		imgTouch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
	}
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
