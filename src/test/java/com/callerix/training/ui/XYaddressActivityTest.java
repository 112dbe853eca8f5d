/*
 * Opens the address screen from the last tile of the training home and checks that it shows the
 * address and hands it on. The navigation button wraps a geo view intent in a chooser, so the user
 * can pick a map app; the call button starts the dialer with the number shown on the screen.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.callerix.Sessions;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.training.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The school's address from the last tile of the training home, handed to a map app or the dialer. */
@RunWith(RobolectricTestRunner.class)
public class XYaddressActivityTest {

	@After
	public void logout() {
		// MyApp.login is static and would otherwise carry this login into later tests.
		MyApp.login = null;
	}

	@Test
	public void lastTileShowsTheAddressAndHandsItToTheMapAndTheDialer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Sessions.training("student2")).setup().get();
		// Position 7 is the last tile of the grid.
		main.onGridViewItemClick(7, 1);
		Intent intent = Sessions.nextActivity();
		assertEquals(XYaddressActivity.class.getName(), intent.getComponent().getClassName());
		XYaddressActivity address = Robolectric.buildActivity(XYaddressActivity.class, intent).setup().get();
		assertEquals(main.getString(R.string.item_xy_address), ((TextView) address.findViewById(R.id.tv_title)).getText().toString());
		String place = ((TextView) address.findViewById(R.id.tv_address)).getText().toString();
		address.findViewById(R.id.btn_navigation).performClick();
		Intent map = shadowOf(address).getNextStartedActivity();
		// A chooser is started instead of a map app directly, with the real request in its extra.
		assertEquals(Intent.ACTION_CHOOSER, map.getAction());
		Intent geo = map.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The address is URI-encoded in the data, so it is decoded before being compared with the
		// text shown; 0,0 with a query asks the map app to search for the address.
		assertEquals("geo:0,0?q=" + place, Uri.decode(geo.getData().toString()));
		address.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(address).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent only fills in the number; ACTION_DIAL leaves the call to the user.
		assertEquals("tel:" + ((TextView) address.findViewById(R.id.tv_phone)).getText(), dial.getData().toString());
	}
}
