/*
 * Makes settlements for two drivers through DriverSettle and sets isCheck "0" on driver1's first
 * one. It then checks that AccountSettleHistoryActivity lists only driver1's two, newest first,
 * with amount, account, pay type, date and review state.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.server.DriverState.Settlement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountSettleHistoryActivityTest extends ServerTestBase {

	@Test
	public void listsTheDriversSettlementsNewestFirstWithTheirState() {
		server.call("DriverSettle", Map.of("DriverID", "1001", "money", "100"));
		server.call("DriverSettle", Map.of("DriverID", "1001", "money", "50"));
		server.call("DriverSettle", Map.of("DriverID", "1002", "money", "20"));
		List<Settlement> mine = server.settlements("1001");
		// Only the older settlement of 100 changes. The newer one of 50 keeps the server's default
		// state, shown as "审核中", while "0" is shown as "审核通过".
		mine.get(0).isCheck = "0";
		loggedIn("driver1");
		AccountSettleHistoryActivity history = Robolectric.buildActivity(AccountSettleHistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.settle_history);
		waitUntil(() -> list.getAdapter() != null);
		// The settlement of driver 1002 is not listed.
		assertEquals(2, list.getAdapter().getCount());

		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("张师傅", text(newest, R.id.tv_account_title));
		assertEquals("50.00", text(newest, R.id.tv_histroy_settle_money));
		assertEquals("6222000000000001", text(newest, R.id.tv_histroy_settle_id));
		assertEquals("银行卡", text(newest, R.id.tv_histroy_settle_type));
		// mine.get(1) is the newer settlement of 50, which is listed first.
		assertEquals(mine.get(1).date, text(newest, R.id.tv_histroy_settle_time));
		assertEquals("审核中", text(newest, R.id.tv_histroy_settle_status));
		View older = list.getAdapter().getView(1, null, list);
		assertEquals("100.00", text(older, R.id.tv_histroy_settle_money));
		assertEquals("审核通过", text(older, R.id.tv_histroy_settle_status));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
