/*
 * Opens the roster from the fifth tile (index 4) of the student's class page, taps its only row
 * and checks the person card's name, phone and post. It then checks that the call and message
 * buttons start dial and smsto intents for that number. Finally, adding the contact must show a
 * success toast and make three inserts through the content resolver.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/** Person card: a teacher's details, call, text and add to the contacts. */
@RunWith(RobolectricTestRunner.class)
public class PersonDetailActivityTest {

	@Test
	public void cardShowsTheTeacherAndCallsTextsAndAddsHim() throws Exception {
		GroupListActivity roster = CloudScreens.open(GroupListActivity.class, CloudScreens.tile(CloudScreens.classPage("student", 0), 4));
		AdapterView<?> list = CloudScreens.rows(roster, R.id.mList, 1);
		CloudScreens.row(list, 0).performClick();
		PersonDetailActivity card = CloudScreens.open(PersonDetailActivity.class, Sessions.nextActivity());
		assertEquals("陈老师", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("13900000001", ((TextView) card.findViewById(R.id.tv_tel)).getText().toString());
		assertEquals("高级讲师，从事干部培训工作十余年。", ((TextView) card.findViewById(R.id.tv_post)).getText().toString());

		card.findViewById(R.id.btn_phone).performClick();
		Intent dial = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://13900000001", dial.getDataString());
		card.findViewById(R.id.btn_message).performClick();
		assertEquals("smsto:13900000001", shadowOf(card).getNextStartedActivity().getDataString());

		card.findViewById(R.id.btn_addContact).performClick();
		assertEquals("添加联系人成功", CloudScreens.toast());
		List<ShadowContentResolver.InsertStatement> rows = shadowOf(card.getContentResolver()).getInsertStatements();
		// Exactly three inserts are made. Rows 1 and 2 are the name and phone data rows, checked
		// by mimetype and data1.
		assertEquals(3, rows.size());
		ContentValues name = rows.get(1).getContentValues();
		assertEquals("vnd.android.cursor.item/name", name.getAsString("mimetype"));
		assertEquals("陈老师", name.getAsString("data1"));
		ContentValues phone = rows.get(2).getContentValues();
		assertEquals("vnd.android.cursor.item/phone_v2", phone.getAsString("mimetype"));
		assertEquals("13900000001", phone.getAsString("data1"));
		// Both data rows must carry the same raw_contact_id, so the name and the phone attach to a
		// single contact.
		assertEquals(name.getAsLong("raw_contact_id"), phone.getAsLong("raw_contact_id"));
	}
}
