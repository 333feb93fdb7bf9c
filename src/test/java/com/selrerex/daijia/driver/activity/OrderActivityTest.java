/*
 * Checks the order hub screen: its counts and in-progress line as filled from the server's reply,
 * and the activity each entry starts. open() waits for the progress dialog to close, which happens
 * when the counts arrive. clickAndNext() clicks a view and returns the class name of the started
 * activity. Once driver1 holds an order that is being served, every entry except the in-progress
 * line first shows a dialog whose positive button leads to RobOrderSuccessActivity.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.entity.OrderEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends ServerTestBase {

	private OrderActivity open() {
		loggedIn("driver1");
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		// the counts' reply closes the progress dialog
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return order;
	}

	private static String text(OrderActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String clickAndNext(OrderActivity a, int id) {
		a.findViewById(id).performClick();
		// A click that starts nothing leaves a null intent and fails the test with a
		// NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void countsComeFromTheNoticeAndTheEntriesOpenTheirScreens() {
		OrderActivity order = open();
		// Counts for driver1 as the seeded server data gives them.
		assertEquals("2", text(order, R.id.history_count));
		assertEquals("3", text(order, R.id.pending_count));
		assertEquals("2", text(order, R.id.service_count));
		assertEquals("暂无进行中订单", text(order, R.id.conduct_order));

		assertEquals(WaitOrderActivity.class.getName(), clickAndNext(order, R.id.penging_order_layout));
		assertEquals(CreateOrderActivity.class.getName(), clickAndNext(order, R.id.create_order));
		assertEquals(OrderListActivity.class.getName(), clickAndNext(order, R.id.history_order_layout));
		// The service entry opens the same WaitOrderActivity as the pending entry; the two are
		// told apart by the orderType extra.
		order.findViewById(R.id.service_order_layout).performClick();
		Intent service = shadowOf(order).getNextStartedActivity();
		assertEquals(WaitOrderActivity.class.getName(), service.getComponent().getClassName());
		assertEquals("ServiceOrder", service.getStringExtra("orderType"));
	}

	@Test
	public void theDemoOrderEntryOpensTheMeterWithItsOrder() {
		OrderActivity order = open();
		order.findViewById(R.id.finish_order).performClick();
		Intent meter = shadowOf(order).getNextStartedActivity();
		assertEquals(FinishOrderByServiceActivity.class.getName(), meter.getComponent().getClassName());
		// The order travels under the extra key OrderNumber as a serializable OrderEntity.
		assertEquals("20150911000002", ((OrderEntity) meter.getSerializableExtra("OrderNumber")).getOrderNumber());
	}

	@Test
	public void withAnOrderInProgressTheEntriesAskToFinishItFirst() {
		// driver1, whose server id is 1001, grabs an order through the server's RobOrder2 call
		// before the screen opens. The test requires respCode "000" before going on.
		assertEquals("000", server.call("RobOrder2", Map.of("OrderNumber", "20151024000011", "DriverID", "1001"))
				.get("respCode").getAsString());
		OrderActivity order = open();
		// The in-progress line is filled only after the reply, hence the wait.
		waitUntil(() -> "有1笔订单正在进行中".equals(text(order, R.id.conduct_order)));

		for (int entry : new int[] { R.id.penging_order_layout, R.id.create_order, R.id.service_order_layout }) {
			order.findViewById(entry).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您还有未完成订单，请先完成订单", shadowOf(ask).getMessage().toString());
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling the main looper lets the start caused by the click run before the intent is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(RobOrderSuccessActivity.class.getName(),
					shadowOf(order).getNextStartedActivity().getComponent().getClassName());
		}
		// The in-progress line itself opens that screen directly, without asking.
		assertEquals(RobOrderSuccessActivity.class.getName(), clickAndNext(order, R.id.conduct_order_layout));
	}
}
