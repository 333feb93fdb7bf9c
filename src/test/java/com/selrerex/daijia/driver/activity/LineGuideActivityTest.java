/*
 * Opens the route guide with the customer's position as string extras and checks the route drawn
 * from the driver to the customer on the Baidu map. The driver's start comes from the GPS
 * last-known fix and the position saved through SharedDatas. The car and bus buttons swap a
 * RouteOverlay for a TransitOverlay, and only the mode not showing has its button enabled. The
 * second test checks that repeated SDK fixes keep a single TextOverlay, and that a pause removes
 * the network location listener and a resume adds it back. The main looper is idled after each
 * step so that posted work has run.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.util.SharedDatas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LineGuideActivityTest {

	private static Location fix(String provider, double latitude, double longitude) {
		Location l = new Location(provider);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void routesFromTheDriverToTheCustomerByCarOrBus() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// the driver's position: the device's fix, and the one the location service kept
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 39.915, 116.404));
		SharedDatas.saveDatas(context, 39.915, 116.404);
		Intent toCustomer = new Intent().putExtra("longitude", "116.411").putExtra("latitude", "39.914");
		LineGuideActivity guide = Robolectric.buildActivity(LineGuideActivity.class, toCustomer).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		MapView map = (MapView) guide.findViewById(R.id.mapView);
		// 39.915, 116.404 in microdegrees, the E6 form used by the map and its overlays.
		GeoPoint driver = new GeoPoint(39915000, 116404000);
		RouteOverlay byCar = (RouteOverlay) map.getOverlays().get(0);
		assertEquals(1, map.getOverlays().size());
		assertEquals(driver.getLatitudeE6(), map.getMapCenter().getLatitudeE6());
		assertEquals(driver.getLongitudeE6(), map.getMapCenter().getLongitudeE6());
		// The spans are the microdegree differences between driver and customer: 39915000 -
		// 39914000 = 1000 north to south, and 116411000 - 116404000 = 7000 east to west.
		assertEquals(39915000 - 39914000, byCar.getLatSpanE6());
		assertEquals(116411000 - 116404000, byCar.getLonSpanE6());
		// The car route is shown first, so its button is disabled and it is the only overlay on
		// the map.
		assertFalse(guide.findViewById(R.id.btn_driver).isEnabled());

		// a rough network fix does not move the driver from the position the service kept
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A network fix at 39.95, 116.45 would change the route start. The unchanged 7000 span and
		// map centre below show that it was not used.
		shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 39.95, 116.45));
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.btn_bus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TransitOverlay byBus = (TransitOverlay) map.getOverlays().get(0);
		assertEquals(116411000 - 116404000, byBus.getLonSpanE6());
		assertEquals(driver.getLatitudeE6(), map.getMapCenter().getLatitudeE6());
		assertFalse(guide.findViewById(R.id.btn_bus).isEnabled());
		assertTrue(guide.findViewById(R.id.btn_driver).isEnabled());

		guide.findViewById(R.id.btn_driver).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.getOverlays().get(0) instanceof RouteOverlay);
		assertTrue(guide.findViewById(R.id.btn_bus).isEnabled());
		assertFalse(guide.findViewById(R.id.btn_driver).isEnabled());
	}

	@Test
	public void laterFixesKeepOneTextOverlayAndAPauseStopsTheNetworkUpdatesTillResumed() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 39.915, 116.404));
		Intent toCustomer = new Intent().putExtra("longitude", "116.411").putExtra("latitude", "39.914");
		ActivityController<LineGuideActivity> guide = Robolectric.buildActivity(LineGuideActivity.class, toCustomer).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// the SDK's fix every five seconds
		for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		MapView map = (MapView) guide.get().findViewById(R.id.mapView);
		assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof TextOverlay).count());

		// paused before any network fix came
		guide.pause();
		// With no network fix yet, pausing removes the network listener and resuming registers
		// exactly one again, not a duplicate.
		assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		guide.resume();
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		guide.pause().stop().destroy();
	}
}
