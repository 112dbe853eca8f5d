/*
 * Robolectric test of the accommodation screen: the title, room, room phone and the two transfer
 * lines, then the restaurant list shown under a header. Of the transfer lines only the start and
 * end are fixed.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.bean.Restaurant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's room, transfers and the restaurants (HotelActivity). */
@RunWith(RobolectricTestRunner.class)
public class HotelActivityTest {

	private static String text(HotelActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void roomTransfersAndRestaurantsShow() throws Exception {
		HotelActivity screen = Sessions.open(HotelActivity.class, Sessions.trainingItem("student", R.string.item_accommodation));
		assertEquals("住宿安排", text(screen, R.id.tv_title));
		assertEquals("培训中心宾馆A座", text(screen, R.id.apartment_name));
		assertEquals("301", text(screen, R.id.room_num));
		assertEquals("8301", text(screen, R.id.room_phone));
		assertTrue(text(screen, R.id.tv_jzxx).startsWith("高铁站 "));
		assertTrue(text(screen, R.id.tv_szxx).endsWith(" 15:00"));
		ListView list = (ListView) screen.findViewById(R.id.mList);
		assertEquals(1, list.getHeaderViewsCount());
		// The count includes the one header view, so 3 means two restaurants.
		assertEquals(3, list.getCount());
		// Position 2 is the second restaurant because position 0 is the header.
		Restaurant second = (Restaurant) list.getAdapter().getItem(2);
		assertEquals("清真餐厅", second.getTitle());
		assertEquals("B座一层", second.getLocation());
	}
}
