/*
 * Drives the recharge screen as driver1: the minus and plus buttons move the shown amount in steps
 * of 50 and never go below 50. Both payment buttons, left unpaid, only show a toast, and the
 * server's balance for the driver stays 300.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class DriverRechargeActivityTest extends ServerTestBase {

	@Test
	public void theAmountMovesInStepsAndAnUnpaidRechargeLeavesTheBalance() {
		loggedIn("driver1");
		DriverRechargeActivity recharge = Robolectric.buildActivity(DriverRechargeActivity.class).setup().get();
		TextView money = (TextView) recharge.findViewById(R.id.online_order_money);
		assertEquals("100", money.getText().toString());
		// Starting at 100, the first minus click gives 50. The second is refused at the floor, so
		// the minimum toast appears and 50 stays; two plus clicks then give 150.
		recharge.findViewById(R.id.btn_money_jian).performClick();
		recharge.findViewById(R.id.btn_money_jian).performClick();
		assertEquals("充值金额最少50元", ShadowToast.getTextOfLatestToast());
		assertEquals("50", money.getText().toString());
		recharge.findViewById(R.id.btn_money_add).performClick();
		recharge.findViewById(R.id.btn_money_add).performClick();
		assertEquals("150", money.getText().toString());

		for (int id : new int[] { R.id.btn_recharge, R.id.btn_recharge_unionpay }) {
			// The toast is reset before each click so the assertion sees the toast this button
			// raised, not the one left by the previous button.
			ShadowToast.reset();
			recharge.findViewById(id).performClick();
			assertEquals("支付未完成，余额未变", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, new BigDecimal("300").compareTo(server.driver("driver1").balance));
	}
}
