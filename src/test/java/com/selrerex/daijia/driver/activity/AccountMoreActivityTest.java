/*
 * Runs AccountMoreActivity's password dialog against the test server. change() opens the dialog,
 * fills the old, new and confirmation fields and presses confirm, then returns the dialog so tests
 * can see whether it stayed open. After a successful change the dialog closes, the login flag is
 * cleared, the screen finishes and LoginActivity starts, and from then on only the new password
 * logs in. Empty, equal or mismatched fields are refused on the spot, and a wrong old password is
 * refused with nothing changed.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** the password change from the account menu's dialog */
@RunWith(RobolectricTestRunner.class)
public class AccountMoreActivityTest extends ServerTestBase {

	@Test
	public void changingThePasswordLogsOutAndOnlyTheNewOneLogsIn() {
		loggedIn("driver1");
		AccountMoreActivity more = Robolectric.buildActivity(AccountMoreActivity.class).setup().get();
		Dialog dialog = change(more, "123456", "abc789", "abc789");
		waitUntil(() -> more.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// The default is true, so this passes only if false was written.
		assertFalse(prefs().getBoolean("isLogin", true));
		assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// LoginActivity shows a dialog on start; typing begins once it is gone.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		login(login, "123456");
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		login(login, "abc789");
		waitUntil(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyOrUnequalFieldsAndAWrongOldPasswordAreRefused() {
		loggedIn("driver1");
		AccountMoreActivity more = Robolectric.buildActivity(AccountMoreActivity.class).setup().get();
		// These five refusals show their toast right away, so none of them needs a wait.
		change(more, "", "abc789", "abc789");
		assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
		// A single space counts as an empty new password.
		change(more, "123456", " ", "abc789");
		assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
		change(more, "123456", "abc789", "");
		assertEquals("确认密码不能为空", ShadowToast.getTextOfLatestToast());
		change(more, "123456", "123456", "123456");
		assertEquals("新旧密码不能一样", ShadowToast.getTextOfLatestToast());
		change(more, "123456", "abc789", "abc788");
		assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());

		// A wrong old password needs the server's answer, so this toast has to be waited for.
		Dialog dialog = change(more, "654321", "abc789", "abc789");
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertFalse(more.isFinishing());
		// The server's password and the login prefs are unchanged, and the dialog stays open for
		// another try.
		assertEquals("123456", server.driver("driver1").password);
		assertTrue(prefs().getBoolean("isLogin", false));
	}

	/** opens the password dialog, types the three fields and confirms */
	private static Dialog change(AccountMoreActivity more, String old, String pass, String sure) {
		more.findViewById(R.id.btn_update_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_oldpassword)).setText(old);
		((EditText) dialog.findViewById(R.id.et_userpassword)).setText(pass);
		((EditText) dialog.findViewById(R.id.et_passwordsure)).setText(sure);
		dialog.findViewById(R.id.btn_sure).performClick();
		return dialog;
	}

	private static void login(LoginActivity login, String pass) {
		((EditText) login.findViewById(R.id.user_name)).setText("driver1");
		((EditText) login.findViewById(R.id.user_pass)).setText(pass);
		login.findViewById(R.id.btn_login).performClick();
	}
}
