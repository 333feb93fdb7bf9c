/*
 * Sends the boot-completed and shutdown broadcasts to the app. It checks what the receivers do to
 * the isroborder preference, to started and stopped services, and to the driver's record on the
 * test server.
 */
package com.selrerex.daijia.driver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.util.PhoneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest extends ServerTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	private String nextStarted(ShadowApplication shadow) {
		// Returns null when no more started services are queued, so a missing second start shows
		// up as a mismatch against null.
		Intent i = shadow.getNextStartedService();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void atBootAnOnDutyDriverGetsAssignedOrdersBack() {
		loggedIn("driver1");
		// isroborder starts false, so the wait below passes only once the boot handling turns it
		// on.
		prefs().edit().putBoolean("isroborder", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitUntil(() -> prefs().getBoolean("isroborder", false));
		ShadowApplication shadow = shadowOf(app);
		assertEquals(PhoneService.class.getName(), nextStarted(shadow));
		// PhoneService is expected to be started twice in a row at boot.
		assertEquals(PhoneService.class.getName(), nextStarted(shadow));
	}

	@Test
	public void atShutdownAnOnDutyDriverIsPunchedOut() {
		loggedIn("driver1");
		prefs().edit().putBoolean("isroborder", true).commit();
		// workStatus goes from 0 to 1 across the shutdown broadcast, while the local isroborder
		// flag goes false.
		assertEquals("0", server.driver("driver1").workStatus);
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		waitUntil(() -> "下班".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", server.driver("driver1").workStatus);
		assertFalse(prefs().getBoolean("isroborder", true));
		ShadowApplication shadow = shadowOf(app);
		assertEquals(OrderCountService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
		assertEquals(PhoneService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
		assertTrue(server.driver("driver1").endWorkTime.length() > 0);
	}
}
