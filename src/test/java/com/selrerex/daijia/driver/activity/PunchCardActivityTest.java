/*
 * Drives PunchCardActivity against the test server from ServerTestBase. Each test logs a driver in
 * with work status "1", opens the screen, clicks one control and then checks the screen, the
 * server's record of that driver and the stored preferences. Punching in should set both records
 * to "0" and hand over to MainActivity. A low balance should only raise a dialog, and the back
 * button should clear the login.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PunchCardActivityTest extends ServerTestBase {

	/** an off-duty driver as the login leaves him on the punch card screen */
	private PunchCardActivity open(String loginName) {
		loggedIn(loginName);
		// Written before the activity is built so the value is in place whenever the screen reads
		// it; commit() writes synchronously, unlike apply().
		prefs().edit().putString("workStatus", "1").commit();
		return Robolectric.buildActivity(PunchCardActivity.class).setup().get();
	}

	@Test
	public void punchingInOpensTheMainScreen() {
		PunchCardActivity punch = open("driver2");
		punch.findViewById(R.id.punch_card_up).performClick();
		// The punch-in goes to the server and back asynchronously, so the checks wait for the
		// activity to finish instead of asserting at once.
		waitUntil(() -> punch.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(punch).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", server.driver("driver2").workStatus);
		assertEquals("0", prefs().getString("workStatus", ""));
	}

	@Test
	public void aBalanceBelowTheMinimumIsRefused() {
		PunchCardActivity punch = open("driver3");
		punch.findViewById(R.id.punch_card_up).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("余额不足，请充值", shadowOf(d).getMessage().toString());
		assertFalse(punch.isFinishing());
		assertEquals("1", server.driver("driver3").workStatus);
	}

	@Test
	public void theTopBarsBackLogsOut() {
		PunchCardActivity punch = open("driver2");
		punch.findViewById(R.id.btn_back).performClick();
		assertTrue(punch.isFinishing());
		// The default true makes this fail if the flag is missing, so passing proves isLogin was
		// written as false.
		assertFalse(prefs().getBoolean("isLogin", true));
	}
}
