/*
 * Opens the location tab's map for driver1 with a GPS fix and checks the markers the server's
 * nearby data produces. The customers and a busy driver each appear as a child view of the
 * MapView, placed at their point. driver2 first comes on duty and takes an order, so that a busy
 * driver is present. The test then refreshes the position twice and checks the overlay count and
 * the network listener across a pause and a resume.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TextOverlay;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest extends ServerTestBase {

	private static String text(View marker, int id) {
		return ((TextView) marker.findViewById(id)).getText().toString();
	}

	private static int drawable(View v) {
		// An ImageView is compared by its image and any other view by its background, each by the
		// resource id it was created from.
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsTheDriverAndTheCustomersAndDriversNearHim() {
		// driver2 comes on duty and takes order 13: a busy driver nearby
		server.call("punchCardUp", Map.of("driverID", "1002"));
		server.call("RobOrder2", Map.of("OrderNumber", "20151024000013", "DriverID", "1002"));
		loggedIn("driver1");
		// The last known GPS fix puts the driver at 39.915, 116.404, which the map centre is
		// checked against.
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.915);
		here.setLongitude(116.404);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
		LocationActivity screen = controller.get();
		MapView map = (MapView) screen.findViewById(R.id.bmapView);
		// Three marker views are expected, two customers and driver2; the wait passes once the
		// server's answers have been drawn.
		waitUntil(() -> map.getChildCount() == 3);
		assertEquals(39915000, map.getMapCenter().getLatitudeE6());
		assertEquals(116404000, map.getMapCenter().getLongitudeE6());

		View customer = map.getChildAt(0);
		assertEquals("王女士", text(customer, R.id.driver_number));
		assertEquals("0.6km", text(customer, R.id.driver_distance));
		assertEquals(R.drawable.bg_xian, drawable(customer));
		// The customer marker is anchored at the customer's point, 39.914 degrees given in
		// microdegrees.
		assertEquals(39914000, ((MapView.LayoutParams) customer.getLayoutParams()).point.getLatitudeE6());
		assertEquals("赵先生", text(map.getChildAt(1), R.id.driver_number));

		View driver = map.getChildAt(2);
		// A driver marker hides the name field and shows the distance, the busy background and a
		// row of five stars.
		assertEquals(View.GONE, driver.findViewById(R.id.driver_number).getVisibility());
		assertEquals("1.4km", text(driver, R.id.driver_distance));
		assertEquals(R.drawable.bg_mang, drawable(driver));
		ViewGroup stars = (ViewGroup) driver.findViewById(R.id.star_layout);
		assertEquals(5, stars.getChildCount());
		assertEquals(R.drawable.s_02, drawable(stars.getChildAt(3)));
		assertEquals(R.drawable.s_01, drawable(stars.getChildAt(4)));

		// each refresh's fix replaces the text overlay
		for (int i = 0; i < 2; i++) {
			// The toast is reset before each click so the wait sees this refresh's toast rather
			// than the previous one.
			ShadowToast.reset();
			screen.findViewById(R.id.btn_location).performClick();
			waitUntil(() -> "正在获取信息...".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof TextOverlay).count());
		// paused before any network fix came: the network updates stop till it resumes
		controller.pause();
		assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		controller.resume();
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		controller.pause().stop().destroy();
	}
}
