/*
 * Opens the classmates list as student and taps its third row, then builds PersonDetailActivity
 * from the Intent that tap started. It checks the card's fields and which layout shows for type 1.
 * It then checks the dial and SMS Intents and the three contact inserts recorded by the shadow
 * content resolver.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/** A classmate's card: call, text, add to contacts (PersonDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class PersonDetailActivityTest {

	private static String text(PersonDetailActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aClassmateCanBeCalledTextedAndAddedToContacts() throws Exception {
		GroupListActivity classmates = Sessions.open(GroupListActivity.class, Sessions.trainingItem("student", R.string.item_schoolmate_list));
		((ListView) classmates.findViewById(R.id.mList)).getChildAt(2).performClick();
		Intent card = shadowOf(classmates).getNextStartedActivity();
		// Type 1 is the case in which rLayout shows and rLayout1 is hidden, as the next checks
		// assert.
		assertEquals(1, card.getIntExtra("type", 0));
		PersonDetailActivity screen = Robolectric.buildActivity(PersonDetailActivity.class, card).setup().get();
		assertEquals("王芳", text(screen, R.id.tv_name));
		assertEquals("13800000003", text(screen, R.id.tv_tel));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rLayout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.rLayout1).getVisibility());
		assertEquals("第二组", text(screen, R.id.tv_group_no));
		assertEquals("培训中心宾馆A座303", text(screen, R.id.tv_hotel_information));

		screen.findViewById(R.id.btn_phone).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://13800000003", dial.getDataString());
		screen.findViewById(R.id.btn_message).performClick();
		assertEquals("smsto:13800000003", shadowOf(screen).getNextStartedActivity().getDataString());

		screen.findViewById(R.id.btn_addContact).performClick();
		assertEquals("添加联系人成功", Sessions.lastToast());
		List<ShadowContentResolver.InsertStatement> rows = shadowOf(screen.getContentResolver()).getInsertStatements();
		// Adding a contact records three inserts. Index 0 is not inspected here, index 1 is the
		// name data row, and index 2 is the phone row.
		assertEquals(3, rows.size());
		ContentValues name = rows.get(1).getContentValues();
		ContentValues phone = rows.get(2).getContentValues();
		assertEquals("王芳", name.getAsString("data1"));
		// This is the standard ContactsContract MIME type for a phone row.
		assertEquals("vnd.android.cursor.item/phone_v2", phone.getAsString("mimetype"));
		assertEquals("13800000003", phone.getAsString("data1"));
		// Both data rows must point at the same raw contact, or the name and number would end up
		// in separate contacts.
		assertEquals(name.getAsLong("raw_contact_id"), phone.getAsLong("raw_contact_id"));
	}
}
