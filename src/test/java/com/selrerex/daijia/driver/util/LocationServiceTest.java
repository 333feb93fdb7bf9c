/*
 * Starts LocationService with location permissions granted and a last-known GPS fix set. It checks
 * that the fix reaches the test server as driver 1001's position and is kept in SharedDatas.
 */
package com.selrerex.daijia.driver.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.server.DriverState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends ServerTestBase {

	@Test
	public void theStartedServiceKeepsAndReportsTheDriversPosition() {
		Application app = RuntimeEnvironment.getApplication();
		loggedIn("driver1");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		// No location update is delivered; the fix exists only as the GPS provider's last known
		// location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		// The doubles are compared exactly, so the latitude the server holds must equal 31.2304
		// exactly.
		waitUntil(() -> server.position("1001").latitude == 31.2304);
		DriverState.Position p = server.position("1001");
		assertEquals(121.4737, p.longitude, 0);
		Map<String, Object> kept = SharedDatas.getDatas(app);
		// SharedDatas keeps the coordinates as strings in the form they were given.
		assertEquals("31.2304", kept.get(SharedDatas.LATITUDE));
		assertEquals("121.4737", kept.get(SharedDatas.LONGITUDE));
	}
}
