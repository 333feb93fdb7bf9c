/*
 * Checks that MainActivity, for a logged-in driver, lists the server's new message titles in an
 * alert dialog and that its positive button opens HomeActivity on the message tab. messageDialog()
 * finds that dialog by its title among all showing dialogs. The test waits for the dialog, checks
 * the numbered list, drops earlier started intents, clicks OK and waits for the next start.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.selrerex.daijia.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's dialog of new system messages, shown on resume. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMessagesTest extends ServerTestBase {

	/** the shown dialog that lists message titles, or null */
	static AlertDialog messageDialog() {
		// Scans every dialog shown so far, not just the latest, so a dialog created later cannot
		// hide the message one.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && "温馨提示".contentEquals(shadowOf((AlertDialog) d).getTitle()))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void newMessagesAreListedOnResumeAndOkOpensTheMessageTab() {
		loggedIn("driver1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> messageDialog() != null);
		AlertDialog dialog = messageDialog();
		// Titles are numbered from 1, and each one, the last included, ends in a newline.
		assertEquals("1、安全驾驶提醒\n2、夜间计价调整\n3、系统升级通知\n", shadowOf(dialog).getMessage().toString());

		// Activities started during startup are dropped so the next one read comes from the click.
		shadowOf(main).clearNextStartedActivities();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The start may not follow the click at once, hence the wait.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("PAGE_4", next.getStringExtra("PAGE"));
	}
}
