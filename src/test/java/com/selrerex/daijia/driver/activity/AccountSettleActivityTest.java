/*
 * Tests withdrawals on AccountSettleActivity against the test server. open() logs the driver in,
 * copies the server's account number and pay type into prefs, and waits for the balance to load.
 * driver1 has a bound bank card and 300, so taking 100 leaves 200 and records one settlement.
 * driver2 has no account and binds one in a dialog. An empty amount and 12.5 are refused with a
 * dialog, and 301 with a toast.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.server.DriverState.Driver;
import com.selrerex.daijia.driver.server.DriverState.Settlement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountSettleActivityTest extends ServerTestBase {

	@Test
	public void settlingLowersTheBalanceAndOpensTheHistory() {
		AccountSettleActivity settle = open("driver1");
		// With an account already bound, no dialog opens with the screen.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("张师傅", text(settle, R.id.tv_account_title));
		assertEquals("300.00", text(settle, R.id.tv_account_money));
		assertEquals("银行卡", text(settle, R.id.histroy_settle_type));
		assertEquals("6222000000000001", text(settle, R.id.histroy_settle_id));

		((EditText) settle.findViewById(R.id.edit_settle_money)).setText("100");
		settle.findViewById(R.id.btn_settle_confirm).performClick();
		waitUntil(() -> settle.isFinishing());
		assertEquals("申请提现成功,请等候客服人员审核.", ShadowToast.getTextOfLatestToast());
		assertEquals(AccountSettleHistoryActivity.class.getName(), shadowOf(settle).getNextStartedActivity().getComponent().getClassName());
		// compareTo is used because BigDecimal.equals also compares scale, so 200 would not equal
		// 200.00.
		assertEquals(0, new BigDecimal("200").compareTo(server.driver("driver1").balance));
		List<Settlement> settlements = server.settlements("1001");
		assertEquals(1, settlements.size());
		assertEquals("100.00", settlements.get(0).money);
		assertEquals("6222000000000001", settlements.get(0).accountNumber);
	}

	@Test
	public void aDriverWithoutAnAccountBindsOneInTheDialog() {
		AccountSettleActivity settle = open("driver2");
		// Without a bound account, the binding dialog opens as the screen starts.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((Spinner) dialog.findViewById(R.id.pay_type)).setSelection(1);
		((EditText) dialog.findViewById(R.id.et_account_number)).setText("6222000000001002");
		// Spinner selection 1 gives the pay type name asserted below.
		dialog.findViewById(R.id.btn_sure).performClick();
		waitUntil(() -> "账号修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Success closes the dialog and updates the screen, the server's driver record and the
		// AccountNumber pref.
		assertFalse(dialog.isShowing());
		assertEquals("银行卡", text(settle, R.id.histroy_settle_type));
		assertEquals("6222000000001002", text(settle, R.id.histroy_settle_id));
		Driver d = server.driver("driver2");
		assertEquals("银行卡", d.payTypeName);
		assertEquals("6222000000001002", d.accountNumber);
		assertEquals("6222000000001002", prefs().getString("AccountNumber", ""));
	}

	@Test
	public void anEmptyAmountOrOneAboveTheBalanceIsRefused() {
		AccountSettleActivity settle = open("driver1");
		// An empty amount is refused at once with an AlertDialog, not a toast.
		settle.findViewById(R.id.btn_settle_confirm).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("无法提现！", shadowOf(alert).getMessage().toString());

		((EditText) settle.findViewById(R.id.edit_settle_money)).setText("12.5");
		settle.findViewById(R.id.btn_settle_confirm).performClick();
		assertEquals("无法提现！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) settle.findViewById(R.id.edit_settle_money)).setText("301");
		settle.findViewById(R.id.btn_settle_confirm).performClick();
		// 301 is above the 300 balance. This refusal arrives as a toast that has to be waited for,
		// and it leaves the balance and the settlements unchanged.
		waitUntil(() -> "结算金额不能大于账户余额".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(settle.isFinishing());
		assertEquals(0, new BigDecimal("300").compareTo(server.driver("driver1").balance));
		assertTrue(server.settlements("1001").isEmpty());
	}

	/** the settle screen of a driver logged in as LoginActivity leaves him, once it shows the balance */
	private AccountSettleActivity open(String loginName) {
		loggedIn(loginName);
		Driver d = server.driver(loginName);
		prefs().edit().putString("AccountNumber", d.accountNumber).putString("PayTypeName", d.payTypeName).commit();
		AccountSettleActivity settle = Robolectric.buildActivity(AccountSettleActivity.class).setup().get();
		// The balance field stays empty until the server replies.
		waitUntil(() -> text(settle, R.id.tv_account_money).length() > 0);
		return settle;
	}

	private static String text(AccountSettleActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
