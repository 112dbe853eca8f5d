/*
 * Shows one image, given by the "imageUrl" extra, in a zoomable view through ImageLoader, under a
 * fixed "详情" title with a back button.
 */
package com.callerix.training.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.img.cache.ImageLoader;
import com.callerix.training.view.ZoomImageView;

public class ViewImageActivity extends BaseActivity implements View.OnClickListener
{
	private ImageLoader mImageLoader;
	private String imageUrl;
	private ZoomImageView zoomImageView;
	private ImageView iv_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viem_image);
		imageUrl = getIntent().getStringExtra("imageUrl");
		mImageLoader = new ImageLoader(this);
		findView();
	}

	public void findView()
	{
		zoomImageView = (ZoomImageView) findViewById(R.id.zoomImageView);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText("详情");

		iv_back.setOnClickListener(this);
		// Loading starts as soon as the views are found, which relies on onCreate creating the
		// loader before it calls findView.
		mImageLoader.DisplayImage1(imageUrl, zoomImageView, false);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_back:
				// Result code 2 is returned to the launching activity before it closes.
				setResult(2);
				ViewImageActivity.this.finish();
				break;
		}
	}
}
