/*
 * Shows the details of a Person passed as a serializable intent extra. The "type" extra picks
 * which of two detail panels becomes visible. Buttons open the dialer or an SMS composer for the
 * person's mobile number, or insert a new contact holding the person's name and mobile number
 * through the contacts provider.
 */
package com.callerix.training.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Person;
import com.callerix.training.img.util.ImageScal;
import com.callerix.training.util.GetCh;

/**
 * 
 *	功能：显示用户详情
 *         type为1时显示rLayout，否则显示rLayout1
 */
public class PersonDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * uri and intent are reused by each button click in onClick.
	 */
	private Uri uri;
	private Intent intent;
	private Person mPerson;

	/**
	 * 1, the default when the extra is absent, shows rLayout; any other value shows rLayout1.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_person_detail);

		type = getIntent().getIntExtra("type", 1);
		// Must be set before findView, which reads every field from it.
		mPerson = (Person) getIntent().getSerializableExtra("Serializable");
		//配置默认图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);
		
		findView();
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
		TextView tv_post = (TextView) findViewById(R.id.tv_post);
		TextView tv_tel = (TextView) findViewById(R.id.tv_tel);
		
		RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.rLayout);
		RelativeLayout rLayout1 = (RelativeLayout) findViewById(R.id.rLayout1);
		TextView tv_sex_folk = (TextView) findViewById(R.id.tv_sex_folk);
		TextView tv_sex = (TextView) findViewById(R.id.tv_sex);
		TextView tv_email = (TextView) findViewById(R.id.tv_email);
		TextView tv_hotel_information = (TextView) findViewById(R.id.tv_hotel_information);
		TextView tv_roomPhone = (TextView) findViewById(R.id.tv_roomPhone);
		TextView tv_group_no = (TextView) findViewById(R.id.tv_group_no);// 分组
		TextView tv_remark = (TextView) findViewById(R.id.tv_remark);
		if (type == 1) {
			rLayout.setVisibility(View.VISIBLE);
		}else {
			rLayout1.setVisibility(View.VISIBLE);
		}
		tv_name.setText(mPerson.getRealname());
		tv_post.setText(mPerson.getIntroduction());
		tv_tel.setText(mPerson.getMobile());
		
		// Joined with a full-width comma, e.g. "男，汉".
		tv_sex_folk.setText(mPerson.getSex()+"，"+mPerson.getFolk());
		// group_no is shown as the text GetCh maps it to, not as the raw value.
		tv_group_no.setText(GetCh.getGroupString(mPerson.getGroup_no()));
		tv_sex.setText(mPerson.getSex());
		tv_remark.setText(mPerson.getRemark());
		tv_email.setText(mPerson.getEmail());
		// Hotel and room are joined with no separator, e.g. "Hotel A" and "301" give "Hotel A301".
		tv_hotel_information.setText(mPerson.getHotel()+mPerson.getRoom());
		tv_roomPhone.setText(mPerson.getRoom_phone());
		// With no avatar, no load is made and the layout's own image stays.
		if (!TextUtils.isEmpty(mPerson.getAvatar())) {
			bitmapUtils.display(iv, ImageScal.TaImageUrl(mPerson.getAvatar()));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_phone:
			
			// ACTION_DIAL only prefills the dialer; it does not place the call.
			intent = new Intent(Intent.ACTION_DIAL);
			uri = Uri.parse("tel://" + mPerson.getMobile());
			intent.setData(uri);
			startActivity(intent);
			break;
		case R.id.btn_message:
			intent = new Intent(Intent.ACTION_VIEW);
			// The smsto scheme opens a message composer addressed to the mobile number.
			uri = Uri.parse("smsto:" + mPerson.getMobile());
			intent.setData(uri);
			startActivity(intent);
			break;
		case R.id.btn_addContact:
			// Exceptions from the provider inserts are printed instead of crashing, and the
			// success toast is then skipped.
			try {
				testAddContact();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加联系人
	 */
	public void testAddContact() {
		// An empty raw contact is inserted first to obtain the id that both data rows below link
		// to.
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();

		// parseId takes the trailing numeric segment of the URI returned by the insert.
		long contactid = ContentUris.parseId(resolver.insert(uri, values));
		uri = Uri.parse("content://com.android.contacts/data");

		values.put("raw_contact_id", contactid);
		// This is the name mimetype, so data1 holds the display name.
		values.put("mimetype", "vnd.android.cursor.item/name");
		values.put("data1", mPerson.getRealname());
		resolver.insert(uri, values);
		// Cleared so the next row starts with only its own columns.
		values.clear();

		values.put("raw_contact_id", contactid);
		// This is the phone mimetype, so data1 holds the number; no phone type column is set.
		values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		values.put("data1", mPerson.getMobile());
		resolver.insert(uri, values);
		values.clear();

		// Reached only when every insert returned without throwing.
		Toast.makeText(getApplicationContext(), "添加联系人成功", Toast.LENGTH_SHORT).show();
	}
}
