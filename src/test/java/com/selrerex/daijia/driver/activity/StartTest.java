/*
 * Drives the login screen under Robolectric against the test server that ServerTestBase provides.
 * One test enters seeded credentials and expects the screen to finish and start MainActivity. The
 * other presses login with nothing entered and expects a toast with the user-name hint string.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

	@Test
	public void launcherOpensLoginAndASeededDriverReachesTheMainScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Login is pressed only after the latest dialog has closed, so whatever the screen shows
		// on start is out of the way before the fields are filled.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) login.findViewById(R.id.user_name)).setText("driver1");
		((EditText) login.findViewById(R.id.user_pass)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void anEmptyNameShowsItsHint() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.user_name_hint), ShadowToast.getTextOfLatestToast());
	}
}
