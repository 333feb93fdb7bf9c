/*
 * Covers the main screen's duty toggle, order button, back handling and four navigation buttons.
 * open() waits until both the new-messages dialog and a non-empty duty label from the server are
 * present, closes the dialog and returns the screen. The tests then compare the label with string
 * resources, the button backgrounds with drawable resource ids, the server's stored workStatus and
 * the isroborder preference.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

	/** opens the main screen and waits for the duty state and the new messages, which it closes */
	private MainActivity open(String loginName) {
		loggedIn(loginName);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both answers arrive asynchronously, and both are needed: the dialog to close and the
		// duty label to assert on.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && duty(main).length() > 0);
		AlertDialog messages = ShadowAlertDialog.getLatestAlertDialog();
		// Guards that the latest dialog really is the messages one before closing it.
		assertTrue(shadowOf(messages).getMessage().toString().contains("系统升级通知"));
		// The negative button closes the dialog; the positive one would open the message tab.
		messages.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return main;
	}

	private static String duty(MainActivity main) {
		return ((TextView) main.findViewById(R.id.driver_workstatus)).getText().toString();
	}

	private static int background(MainActivity main, int id) {
		// Compares backgrounds by the resource id Robolectric records for the drawable.
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theDutyStateComesFromTheServerAndPunchingOutAndInTogglesIt() {
		MainActivity main = open("driver1");
		// driver1 starts on duty.
		assertEquals(main.getString(R.string.driver_works_up), duty(main));
		assertEquals(R.drawable.button_btn03_selector, background(main, R.id.btn_works_status));

		main.findViewById(R.id.btn_works_status).performClick();
		waitUntil(() -> duty(main).equals(main.getString(R.string.driver_works_down)));
		// Punching out stores "1" on the server and false for isroborder; punching in below
		// reverses both with "0" and true.
		assertEquals("1", server.driver("driver1").workStatus);
		assertEquals(R.drawable.button_btn01_selector, background(main, R.id.btn_works_status));
		assertEquals(R.drawable.button_menu05_selector, background(main, R.id.btn_order));
		// The default is true, so only a stored false passes.
		assertFalse(prefs().getBoolean("isroborder", true));

		main.findViewById(R.id.btn_works_status).performClick();
		waitUntil(() -> duty(main).equals(main.getString(R.string.driver_works_up)));
		assertEquals("0", server.driver("driver1").workStatus);
		assertEquals(R.drawable.button_menu01_selector, background(main, R.id.btn_order));
		// The default is false here, so only a stored true passes.
		assertTrue(prefs().getBoolean("isroborder", false));
	}

	@Test
	public void offDutyTheOrderButtonPunchesIn() {
		MainActivity main = open("driver2");
		assertEquals(main.getString(R.string.driver_works_down), duty(main));
		// Off duty, the order button punches in instead of opening the order tab.
		main.findViewById(R.id.btn_order).performClick();
		waitUntil(() -> duty(main).equals(main.getString(R.string.driver_works_up)));
		assertEquals("0", server.driver("driver2").workStatus);
		Intent next;
		// Drains every started intent and fails if any of them opened HomeActivity.
		while ((next = shadowOf(main).getNextStartedActivity()) != null)
			assertFalse(HomeActivity.class.getName().equals(next.getComponent().getClassName()));
	}

	@Test
	public void withoutTheDutyStateTheOrderButtonDoesNothing() {
		loggedIn("driver1");
		// An unknown driverId makes the duty query fail, so the label shows the error text and no
		// duty state is known.
		prefs().edit().putString("driverId", "9999").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> "服务器异常".equals(duty(main)));
		// Startup intents are dropped, so any start read afterwards would come from the click.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.btn_order).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backIsRefusedOnDutyAndAsksToExitOffDuty() {
		MainActivity main = open("driver1");
		main.onBackPressed();
		// On duty, back only shows a refusal, and the screen stays.
		assertEquals("您还没有打卡下班，不能退出程序!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(main.isFinishing());

		// Punching out first makes back offer the exit dialog instead.
		main.findViewById(R.id.btn_works_status).performClick();
		waitUntil(() -> duty(main).equals(main.getString(R.string.driver_works_down)));
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_msg), shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// Confirming the exit finishes the screen and stores isLogin false; the default true makes
		// the test need that explicit write.
		assertFalse(prefs().getBoolean("isLogin", true));
	}

	@Test
	public void theFourButtonsOpenHomeOnTheirTabs() {
		MainActivity main = open("driver1");
		int[] buttons = { R.id.btn_order, R.id.btn_location, R.id.btn_account, R.id.btn_message };
		// Parallel to buttons: the message button maps to PAGE_4, the same tab the messages dialog
		// opens.
		String[] pages = { "PAGE_0", "PAGE_1", "PAGE_2", "PAGE_4" };
		while (shadowOf(main).getNextStartedActivity() != null) ;
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Each click starts HomeActivity at once, so no wait is needed.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(pages[i], next.getStringExtra("PAGE"));
		}
		// The four clicks started nothing else.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
