/*
 * Checks AccountActivity against the test server: the greeting, balance and deposit, and the
 * revenue entries listed ten at a time behind a "more" button. Entries are made through
 * DriverSettle and read back newest first. They are compared with the list's GetRevenueEntity rows
 * after each page, after a pause and resume, and after the last page runs out.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.entity.GetRevenueEntity;
import com.selrerex.daijia.driver.server.DriverState.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends ServerTestBase {

	@Test
	public void showsBalanceDepositAndTheEntriesAPageAtATime() {
		// Twelve settlements of 1 make twelve entries: a full first page of 10 and a second page
		// of 2.
		for (int i = 0; i < 12; i++) server.call("DriverSettle", Map.of("DriverID", "1001", "money", "1"));
		List<String> newestFirst = new ArrayList<>();
		// Inserting at index 0 reverses the server's order into the newest-first order the screen
		// uses.
		for (Entry e : server.entries("1001")) newestFirst.add(0, e.name);
		loggedIn("driver1");
		ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
		AccountActivity account = controller.get();
		ListView list = (ListView) account.findViewById(R.id.account_driver_info_list);
		waitUntil(() -> rows(list).size() == 10);

		assertEquals("张师傅，您好！", text(account, R.id.tv_accout_username));
		assertEquals("￥288.00", text(account, R.id.account_data_money));
		assertEquals("￥500.00", text(account, R.id.account_data_deposit));
		assertEquals(newestFirst.subList(0, 10), rows(list));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("￥1.00", text(first, R.id.tv_pay_data));
		assertEquals("结算  状态：已入账", text(first, R.id.tv_type_data));

		View more = account.findViewById(R.id.btn_show_more);
		more.performClick();
		waitUntil(() -> rows(list).size() == 12);
		assertEquals(newestFirst, rows(list));

		account.findViewById(R.id.btn_more).performClick();
		assertEquals(AccountMoreActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		// Pausing and resuming reloads from the first page, so the list falls back to 10 rows and
		// the footer is back.
		controller.pause().resume();
		waitUntil(() -> rows(list).size() == 10);
		assertEquals(newestFirst.subList(0, 10), rows(list));
		assertEquals(1, list.getFooterViewsCount());

		more.performClick();
		waitUntil(() -> rows(list).size() == 12);
		// A third page has nothing in it, which shows the toast and removes the footer.
		more.performClick();
		waitUntil(() -> "没有更多数据咯!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getFooterViewsCount());
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		// Before the first reply there is no adapter, which counts as no rows; only
		// GetRevenueEntity items count, so footer items are skipped.
		if (list.getAdapter() == null) return names;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof GetRevenueEntity) names.add(((GetRevenueEntity) list.getAdapter().getItem(i)).getName());
		return names;
	}

	private static String text(AccountActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
