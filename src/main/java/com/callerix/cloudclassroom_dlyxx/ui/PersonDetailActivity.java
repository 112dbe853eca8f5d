/*
 * Shows a group member's profile, passed as the "Serializable" extra, and offers dial, SMS and
 * add-to-contacts actions. findView fills the views from mUser as soon as onCreate runs. initView
 * and mesureDescription wait until layout is done, then compare the heights of a short and a long
 * description view. From that they decide which view to show and whether to show the expand image.
 * testAddContact writes one raw contact and then attaches a name row and a phone row to it.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.GroupUser;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;

public class PersonDetailActivity extends BaseActivity implements View.OnClickListener {

	private GroupUser mUser;
	private Intent intent;
	private Uri uri;
	Boolean flag=true;
	private boolean isInit=false;
	private boolean isShowShortText=true;
	private TextView tv_post_short;
	private TextView tv_post_long;
	private FrameLayout fl_desc;
	private ImageView imageOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);setContentView(R.layout.activity_person_detail);		
		// findView reads mUser right after this cast, so a missing extra makes a null mUser and a
		// NullPointerException there.
		mUser = (GroupUser) getIntent().getSerializableExtra("Serializable");
		// The placeholders are set before findView because findView's display call for the avatar
		// uses them.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);

		findView();

	}

	private void initView() {
		// Heights are only known after layout, so the comparison is put off until the first
		// pre-draw pass.
		ViewTreeObserver vto=fl_desc.getViewTreeObserver();
		//OnPreDrawListener 是观察绘图过程的回调函数
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// onPreDraw runs before every frame. isInit makes the measurement run only once,
				// and returning true lets each draw go ahead.
				if (!isInit) {
					if (mesureDescription(tv_post_short, tv_post_long)) {
						//说明可以显示更多按钮
						imageOpen.setVisibility(View.VISIBLE);
					}
					isInit=true;
				}

				return true;
			}
		});
	}

	/**
	 * If the long view is taller than the short one, the text did not fit: the short view is shown
	 * and true is returned. Otherwise the long view is shown and false is returned. For example,
	 * short 60px and long 120px gives true. Equal heights give false.
	 */
	private boolean mesureDescription(TextView tv_post_short2,
			TextView tv_post_long2) {
		boolean flag=false;
		int tvheight=tv_post_short2.getHeight();
		int tvheight_long=tv_post_long2.getHeight();
		if (tvheight_long>tvheight) {
			tv_post_short2.setVisibility(View.VISIBLE);
			tv_post_long2.setVisibility(View.GONE);
			flag=true;
		}else {
			tv_post_short2.setVisibility(View.GONE);
			tv_post_long2.setVisibility(View.VISIBLE);
		}
		return flag;
	}
	
	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tView.setText(getResources().getString(R.string.person_detail));
		LinearLayout btn_phone = (LinearLayout) findViewById(R.id.btn_phone);
		LinearLayout btn_message = (LinearLayout) findViewById(R.id.btn_message);
		LinearLayout btn_addContact = (LinearLayout) findViewById(R.id.btn_addContact);
		btn_phone.setOnClickListener(this);
		btn_message.setOnClickListener(this);
		btn_addContact.setOnClickListener(this);
		ImageView iv = (ImageView) findViewById(R.id.iv);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_tel = (TextView) findViewById(R.id.tv_tel);
		TextView tv_post = (TextView) findViewById(R.id.tv_post);
		TextView tv_email = (TextView) findViewById(R.id.tv_email);
		bitmapUtils.display(iv,
				ImageScal.ImageUrl(mUser.getAvatar()));
		tv_name.setText(mUser.getRealname());
		tv_email.setText(mUser.getEmail());
		tv_tel.setText(mUser.getMobile());
		tv_post.setText(mUser.getIntroduction());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_phone:
			// 电话
			intent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			uri = Uri.parse("tel://" + mUser.getMobile());
			intent.setData(uri);
			startActivity(intent);
			break;
		case R.id.btn_message:
			// 短信
			intent = new Intent(Intent.ACTION_VIEW);
			// The smsto: scheme opens a messaging app with the recipient already filled in.
			uri = Uri.parse("smsto:" + mUser.getMobile());
			intent.setData(uri);
			startActivity(intent);
			break;
		case R.id.btn_addContact:
			// Any failure while writing the contact is caught and printed, and the success toast
			// is skipped.
			try {
				testAddContact();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets imageOpen's icon from flag: false shows the "open" drawable and true shows the "close"
	 * drawable.
	 */
	private void toogleMoreButton(ImageView downloadImage, boolean flag) {
		
		if (!flag) {
			imageOpen.setImageResource(R.drawable.btn_group_open);
		}else{
			imageOpen.setImageResource(R.drawable.btn_group_close);
		}
	}

	private void testAddContact() {
		// Inserting an empty raw contact produces the row id. parseId reads it from the last path
		// segment of the returned URI.
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();
		long contactid = ContentUris.parseId(resolver.insert(uri, values));
		uri = Uri.parse("content://com.android.contacts/data");
		// Each data row is linked to the raw contact through raw_contact_id. data1 holds the
		// display name for the name mimetype and the number for phone_v2.
		values.put("raw_contact_id", contactid);
		values.put("mimetype", "vnd.android.cursor.item/name");
		values.put("data1", mUser.getRealname());
		resolver.insert(uri, values);
		values.clear();
		values.put("raw_contact_id", contactid);
		values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		values.put("data1", mUser.getMobile());
		resolver.insert(uri, values);
		values.clear();
		// This toast is reached only if every insert above returned without throwing.
		Toast.makeText(getApplicationContext(), "添加联系人成功", Toast.LENGTH_SHORT).show();
	}

}
