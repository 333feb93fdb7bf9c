/*
 * Drives the login screen in Robolectric against the server held by the base class. Each test
 * either sets the server's version or uses its seeded drivers, opens the screen through open(),
 * types credentials through login(), and then checks toasts, dialogs, the next started activity
 * and the stored preferences. open() waits until the startup version check has either raised an
 * alert dialog or dismissed its progress dialog. Its flag must therefore match what the server
 * will answer, or the wait targets the wrong outcome.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

	/**
	 * Release note given to the server with setVersion; both update dialogs must show it verbatim.
	 */
	private static final String NOTE = "1. 新的计价规则";

	/** opens the login screen and waits until the version check has answered */
	private LoginActivity open(boolean expectUpdate) {
		// setup() runs create, start and resume, so the version request is already under way when
		// the waits below begin.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// When an update is expected, any alert dialog counts as the answer. Otherwise the latest
		// dialog, which is shown during the check, must have been dismissed.
		if (expectUpdate) waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		else waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return login;
	}

	private static void login(LoginActivity login, String name, String pass) {
		((EditText) login.findViewById(R.id.user_name)).setText(name);
		((EditText) login.findViewById(R.id.user_pass)).setText(pass);
		// The click submits whatever the two fields hold, including empty text.
		login.findViewById(R.id.btn_login).performClick();
	}

	private static String button(AlertDialog d, int which) {
		return d.getButton(which).getText().toString();
	}

	@Test
	public void anOptionalVersionShowsItsNoteAndLaterCarriesOn() {
		// With 1 rather than 2 as the second argument, the update is the dismissible kind checked
		// here.
		server.setVersion(2, 1, NOTE);
		LoginActivity login = open(true);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The optional dialog puts the note in its own layout's updateMessage view; the forced
		// dialog below uses the plain dialog message.
		assertEquals(NOTE, ((TextView) d.findViewById(R.id.updateMessage)).getText().toString());
		assertEquals("立即升级", button(d, DialogInterface.BUTTON_POSITIVE));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle() runs the dismissal posted by the click before isShowing is read.
		shadowOf(login.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aForcedVersionOffersOnlyUpgradeOrQuit() {
		server.setVersion(2, 2, NOTE);
		LoginActivity login = open(true);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(NOTE, shadowOf(d).getMessage().toString());
		// Not cancelable, so back or an outside tap cannot skip a forced update.
		assertFalse(shadowOf(d).isCancelable());
		assertEquals("立即升级", button(d, DialogInterface.BUTTON_POSITIVE));
		assertEquals("退出", button(d, DialogInterface.BUTTON_NEGATIVE));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(login.getMainLooper()).idle();
		// Quitting from the forced dialog closes the login screen itself.
		assertTrue(login.isFinishing());
	}

	@Test
	public void theDownloadedUpdateIsNotSignedLikeTheAppSoItIsDeletedAndRefused() {
		server.setVersion(2, 2, NOTE);
		LoginActivity login = open(true);
		// Upgrading downloads the package. Here the signature check on it must fail.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes after the refusal, so finishing marks the end of download and check.
		waitUntil(() -> login.isFinishing());
		assertTrue(ShadowToast.showedToast("下载成功"));
		assertEquals("安装文件校验失败", ShadowToast.getTextOfLatestToast());
		// The path the download is expected to use, under the app's external downloads directory.
		File downloaded = new File(login.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "driver.apk");
		assertFalse(downloaded.exists());
		// No installer activity was started for the refused package.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anOffDutyDriverReachesPunchCardAndIsRememberedNextTime() {
		LoginActivity login = open(false);
		((CheckBox) login.findViewById(R.id.rember_pass)).setChecked(true);
		// The checkbox is set before the click so that the credentials get stored.
		login(login, "driver2", "654321");
		waitUntil(() -> login.isFinishing());
		// An off-duty driver goes to PunchCardActivity instead of MainActivity (compare the next
		// test).
		assertEquals(PunchCardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs().getBoolean("isLogin", false));
		assertEquals("1002", prefs().getString("driverId", ""));
		assertEquals("李师傅", prefs().getString("userName", ""));
		assertEquals("13800000002", prefs().getString("driver_phone", ""));
		// The string "1" is the off-duty state, as MainActivityTest also shows after punching out.
		assertEquals("1", prefs().getString("workStatus", ""));

		// A second screen in the same test must read the stored name, password and checkbox back.
		LoginActivity again = open(false);
		assertEquals("driver2", ((EditText) again.findViewById(R.id.user_name)).getText().toString());
		assertEquals("654321", ((EditText) again.findViewById(R.id.user_pass)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.rember_pass)).isChecked());
	}

	@Test
	public void withoutRememberPasswordTheLoginKeepsNoPassword() {
		LoginActivity login = open(false);
		login(login, "driver1", "123456");
		waitUntil(() -> login.isFinishing());
		// driver1 is on duty, so the login goes straight to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Without the checkbox, the password is either absent or stored empty.
		assertEquals("", prefs().getString("userPass", ""));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		LoginActivity login = open(false);
		login(login, "driver1", "wrong");
		// The failure is reported only by toast, so the first toast text marks the reply's
		// arrival.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(prefs().getBoolean("isLogin", false));
	}

	@Test
	public void anEmptyPasswordShowsItsHint() {
		LoginActivity login = open(false);
		login(login, "driver1", "");
		// The empty-password check needs no server: the hint toast is there right after the click,
		// without waiting.
		assertEquals(login.getString(R.string.user_pass_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAppBelowTheForcedVersionGets998AndTheUpgradeDialog() {
		LoginActivity login = open(false);
		// The version is raised only after the startup check has passed, so the outdated app is
		// reported by the login reply.
		server.setVersion(2, 2, NOTE);
		login(login, "driver1", "123456");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// This dialog has its own message and positive label, distinct from the forced dialog
		// shown at startup.
		assertEquals("司机端已升级，老版本已无法正常使用，请升级!", shadowOf(d).getMessage().toString());
		assertEquals("确定升级", button(d, DialogInterface.BUTTON_POSITIVE));
		assertEquals("退出", button(d, DialogInterface.BUTTON_NEGATIVE));
		assertFalse(prefs().getBoolean("isLogin", false));
	}
}
