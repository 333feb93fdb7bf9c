/*
 * Hands an exception to the default uncaught exception handler while MainActivity is open, then
 * checks the crash dialog. Its positive button sends the report to the server, the thank-you toast
 * follows, and MainActivity finishes. The dialog runs on a separate looper thread, which the test
 * waits for and quits at the end.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.server.DriverState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashFeedbackTest extends ServerTestBase {

	@Test
	public void feedbackOnTheCrashDialogSendsTheReportToTheServer() {
		loggedIn("driver1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the new messages
		AlertDialog messages = ShadowAlertDialog.getLatestAlertDialog();

		// The handler is called directly instead of throwing, so the test thread keeps running.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("计价出错"));
		// The crash dialog counts as shown only once its window has a handler, which leads to its
		// looper.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != messages
				&& ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().getHandler() != null);
		AlertDialog crash = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现程序异常,将退出程序!", shadowOf(crash).getMessage().toString());
		// the dialog runs on its own looper thread, which handles the click
		Looper looper = crash.getWindow().getDecorView().getHandler().getLooper();
		assertNotSame(Looper.getMainLooper(), looper);
		try {
			assertEquals("反馈", crash.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			crash.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil(() -> "已经接收到您的反馈,谢谢支持!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Quitting in finally ends that looper thread even when an assertion fails.
			looper.quitSafely();
		}
		List<DriverState.Report> reports = server.reports();
		assertEquals(1, reports.size());
		assertEquals("1001", reports.get(0).driverId);
		assertTrue(reports.get(0).content.startsWith("计价出错:java.lang.IllegalStateException: 计价出错"));
		assertTrue(main.isFinishing());
	}
}
