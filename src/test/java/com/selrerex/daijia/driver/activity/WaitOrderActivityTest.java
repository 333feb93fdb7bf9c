/*
 * Exercises the waiting-order list against the test server's three seeded waiting orders and two
 * service orders. open logs in driver1, builds WaitOrderActivity with the given intent and waits
 * until it shows a list, shows the no-data view, or has started another screen. list, rows, row
 * and text read the ListView while allowing for its pull-to-refresh header. The tests cover row
 * contents and view reuse, refresh, grabbing an order, losing one to another driver, the empty
 * case and service orders.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.entity.OrderEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WaitOrderActivityTest extends ServerTestBase {

	private WaitOrderActivity open(Intent intent) {
		loggedIn("driver1");
		WaitOrderActivity wait = Robolectric.buildActivity(WaitOrderActivity.class, intent).setup().get();
		// Any of three outcomes ends the wait: the adapter is filled, no_datas_layout is shown
		// because nothing is waiting, or the screen hands off at once to another activity.
		waitUntil(() -> list(wait).getAdapter() != null || noData(wait) || shadowOf(wait).peekNextStartedActivity() != null);
		return wait;
	}

	private static ListView list(WaitOrderActivity a) {
		return (ListView) a.findViewById(R.id.lv_orderlist);
	}

	private static boolean noData(WaitOrderActivity a) {
		return a.findViewById(R.id.no_datas_layout).getVisibility() == View.VISIBLE;
	}

	private static int rows(WaitOrderActivity a) {
		ListAdapter adapter = list(a).getAdapter();
		// The adapter count includes header views, so they are subtracted; for example, a count of
		// 4 with one header gives 3 rows.
		return adapter.getCount() - list(a).getHeaderViewsCount();
	}

	/** the row the list shows at position (after the pull-to-refresh header) */
	private static View row(WaitOrderActivity a, int position) {
		ListView l = list(a);
		// The position is shifted past the headers, and no view is passed for reuse.
		return l.getAdapter().getView(position + l.getHeaderViewsCount(), null, l);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void pull(ListView l) {
		// A down at y 0, a move to y 900 and an up, timed from now, form a long downward drag for
		// the list's pull-to-refresh header.
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 900, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	@Test
	public void listsTheWaitingOrdersAndPullToRefreshReloads() {
		WaitOrderActivity wait = open(new Intent());
		assertEquals(3, rows(wait));
		View first = row(wait, 0);
		assertEquals("东城区王府井大街1号", text(first, R.id.start_address));
		assertEquals("2015-10-24 21:30:00", text(first, R.id.start_time));
		assertEquals("现金", text(first, R.id.paytype));
		assertEquals("城东代驾服务公司", text(first, R.id.company_name));
		assertEquals("该单奖励：5元", text(first, R.id.order_reward));
		// The second order carries no reward, so its reward layout is hidden.
		assertEquals(View.GONE, row(wait, 1).findViewById(R.id.order_reward_layout).getVisibility());
		// a row without reward, reused for one with a reward, shows it again
		View reused = list(wait).getAdapter().getView(list(wait).getHeaderViewsCount(), row(wait, 1), list(wait));
		assertEquals(View.VISIBLE, reused.findViewById(R.id.order_reward_layout).getVisibility());

		// Cancelling one order on the server before pulling makes the reload visible as the row
		// count dropping from 3 to 2.
		server.cancelOrder("20151024000012");
		pull(list(wait));
		waitUntil(() -> rows(wait) == 2);
	}

	@Test
	public void grabbingTakesTheOrderAndOpensIt() {
		WaitOrderActivity wait = open(new Intent());
		// The first row is order 20151024000011; grabbing it should give it status 3 and driverId
		// 1001 on the server and pass it as a serializable extra to RobOrderSuccessActivity.
		row(wait, 0).findViewById(R.id.btn_rob_order).performClick();
		waitUntil(wait::isFinishing);
		Intent next = shadowOf(wait).getNextStartedActivity();
		assertEquals(RobOrderSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("20151024000011", ((OrderEntity) next.getSerializableExtra("order")).getOrderNumber());
		assertEquals("3", server.order("20151024000011").status);
		assertEquals("1001", server.order("20151024000011").driverId);
		waitUntil(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anOrderTakenByAnotherDriverIsRefusedAndItsRowGoes() {
		WaitOrderActivity wait = open(new Intent());
		// Driver 1002 clocks in and takes the first order directly on the server, so driver1's tap
		// reaches an order that is already taken; the refusal drops that row, leaving 2.
		server.call("punchCardUp", Map.of("driverID", "1002"));
		server.call("RobOrder2", Map.of("OrderNumber", "20151024000011", "DriverID", "1002"));
		row(wait, 0).findViewById(R.id.btn_rob_order).performClick();
		waitUntil(() -> "该订单已被其他司机抢走".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(wait));
		assertEquals("1002", server.order("20151024000011").driverId);
	}

	@Test
	public void nothingWaitingShowsTheNoDataView() {
		for (String number : new String[] { "20151024000011", "20151024000012", "20151024000013" })
			server.cancelOrder(number);
		assertTrue(noData(open(new Intent())));
	}

	@Test
	public void grabbingAServiceOrderOpensTheServiceOrderScreen() {
		// The orderType extra ServiceOrder switches the list to service orders, whose rows show
		// the plate in paytype and the service in mileage.
		WaitOrderActivity wait = open(new Intent().putExtra("orderType", "ServiceOrder"));
		assertEquals(2, rows(wait));
		View first = row(wait, 0);
		assertEquals("京B54321", text(first, R.id.paytype));
		assertEquals("代办年检", text(first, R.id.mileage));
		first.findViewById(R.id.btn_rob_order).performClick();
		waitUntil(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(wait.isFinishing());
		assertEquals(ServiceOrderActivity.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());
		assertEquals("S20151024001", prefs().getString("OrderNumber", ""));
		assertEquals("3", server.serviceOrder("S20151024001").status);
	}

	@Test
	public void aServiceOrderInServiceOpensTheServiceOrderScreenDirectly() {
		// Driver1 already holds a service order before the list opens, so the list forwards to
		// ServiceOrderActivity instead of showing rows.
		server.call("RobOrder", Map.of("OrderNumber", "S20151024002", "DriverID", "1001"));
		WaitOrderActivity wait = open(new Intent().putExtra("orderType", "ServiceOrder"));
		assertEquals(ServiceOrderActivity.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());
		// the list closes behind it, so coming back does not open it again
		assertTrue(wait.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
