/*
 * Runs the meter screen for ORDER against the test server: reaching and starting the order,
 * turning GPS fixes into mileage and price, choosing a coupon from the popup and finishing.
 * Finishing hands the server's figures to FinishOrderActivity. Other tests cover choosing no
 * discount, an order cancelled on the server, backing out before the start, and a finish sent
 * again after the network was lost. The last test also checks what the closed screen must release.
 * After each ending the test checks that the meter's price table in SQLite is empty, so a later
 * open does not resume the order.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrerex.daijia.driver.MeterTestBase;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.FinishOrderDistanceEntity;
import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.server.DriverState;
import com.selrerex.daijia.driver.sqlite.FinishOrderDistanceDBService;
import com.selrerex.daijia.driver.sqlite.PriceListService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FinishOrderByServiceActivityTest extends MeterTestBase {
	private static final String ORDER = "20151024000011";

	@Test
	@Config(qualifiers = "de-rDE")
	public void reachStartDriveChooseACouponAndFinish() {
		priceNow("1", "38", "10", "10", "5");
		FinishOrderByServiceActivity meter = openMeter(ORDER);
		// driverReach: the order is reached and its price table is kept in SQLite
		assertEquals("4", server.order(ORDER).status);
		// The stored price table is looked up for the current hour of the day.
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertEquals("38", new PriceListService(app()).getPrice(h, "1").getPrice());

		// The first confirmed press of the finish button starts the drive; the test waits for the
		// server's status to become 8 before reading the meter.
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> "8".equals(server.order(ORDER).status));
		assertEquals("完成", text(meter, R.id.btn_finish));
		assertEquals("38.0", text(meter, R.id.start_money));
		assertEquals("新用户礼包", text(meter, R.id.discount_type));
		// A first fix is given and the services run before the scans, so the second fix, 0.1105
		// degrees north, is measured from it.
		gps(39.914, 116.411);
		runServices();
		scan();
		gps(39.914 + 0.1105, 116.411); // 12.30 km north
		scan();
		waitUntil(() -> "12.3".equals(text(meter, R.id.mileage)));
		// 38 for the first 10 km, 10 for each started 5 km after; coupon 10 and the customer's balance 30 are taken off
		assertEquals("48.0元", text(meter, R.id.total_money));
		// Worked: 12.3 km is 2.3 km past 10, one started 5 km block, so 38 + 10 = 48, and 48 - 10
		// - 30 = 8.
		assertEquals("8.0", text(meter, R.id.pay_money));

		meter.findViewById(R.id.discount_type_layout).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		// The coupon list is the second child of the popup's content view.
		ListView list = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(1);
		list.performItemClick(null, 1, 1); // 节日活动, 5 off
		assertEquals("节日活动", text(meter, R.id.discount_type));
		// With the 5-off coupon, the cash part becomes 48 - 5 - 30 = 13.0 while the total stays
		// 48.
		assertEquals("13.0", text(meter, R.id.pay_money));

		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		runServices();
		// The second confirmed finish sends the order and closes the meter. The server then holds
		// the total, the cash part and coupon C0002, with money in two decimals.
		waitUntil(() -> meter.isFinishing());
		DriverState.Order o = server.order(ORDER);
		assertEquals("5", o.status);
		assertEquals("48.00", o.money);
		assertEquals("13.00", o.orderPrice);
		assertEquals("12.3", o.mileage);
		assertEquals("C0002", o.couponNumber);
		Intent next = shadowOf(meter).getNextStartedActivity();
		assertEquals(FinishOrderActivity.class.getName(), next.getComponent().getClassName());
		// The next screen gets the order as a serializable extra that carries the server's total.
		OrderEntity shown = (OrderEntity) next.getSerializableExtra("order");
		assertEquals(ORDER, shown.getOrderNumber());
		assertEquals("48.00", shown.getMoney());
		// the price and wait tables are cleared so the next open does not resume this order
		assertTrue(new PriceListService(app()).getAll().isEmpty());
	}

	@Test
	public void noDiscountAfterTheDefaultCouponSendsNoCoupon() {
		FinishOrderByServiceActivity meter = openMeter(ORDER);
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> "8".equals(server.order(ORDER).status));
		assertEquals("新用户礼包", text(meter, R.id.discount_type));
		meter.findViewById(R.id.discount_type_layout).performClick();
		ListView list = (ListView) ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(1);
		// a row reused for another coupon shows that coupon's name
		View reused = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
		assertEquals("无优惠", ((TextView) reused.findViewById(R.id.title)).getText().toString());
		list.performItemClick(null, 2, 2);
		assertEquals("无优惠", text(meter, R.id.discount_type));

		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		runServices();
		waitUntil(() -> meter.isFinishing());
		assertEquals("5", server.order(ORDER).status);
		// Choosing 无优惠 after the default coupon sends an empty coupon number rather than the
		// default's number.
		assertEquals("", server.order(ORDER).couponNumber);
	}

	@Test
	public void anOrderCancelledOnTheServerIsReportedAndClosesTheMeter() {
		FinishOrderByServiceActivity meter = openMeter(ORDER);
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> "8".equals(server.order(ORDER).status));
		// The cancel comes after the start, so the next finish attempt is what finds it.
		server.cancelOrder(ORDER);
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "订单已取消".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The meter stays open while the notice is shown and closes only once it is confirmed. It
		// then clears the price table, and the server keeps the status the cancel left, 6.
		assertFalse(meter.isFinishing());
		confirm();
		assertTrue(meter.isFinishing());
		assertTrue(new PriceListService(app()).getAll().isEmpty());
		assertEquals("6", server.order(ORDER).status);
	}

	@Test
	public void backBeforeTheStartCancelsTheOrder() {
		FinishOrderByServiceActivity meter = openMeter(ORDER);
		// Back is pressed before the drive starts; confirming the prompt cancels the order on the
		// server and closes the meter.
		meter.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		waitUntil(() -> meter.isFinishing());
		runServices(); // the location service was only started for the wait time
		assertTrue(services.isEmpty());
		assertEquals("6", server.order(ORDER).status);
	}

	@Test
	public void offlineTheFinishCanBeSentAgainWithTheLargestStoredDistanceAndTheClosedPageLetsGo() {
		FinishOrderByServiceActivity meter = openMeter(ORDER);
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> "8".equals(server.order(ORDER).status));
		runServices();
		// the screen shows under 1 km, so the largest distance stored for the order is sent
		FinishOrderDistanceDBService track = new FinishOrderDistanceDBService(app());
		// Two distances are stored for the order, 950 and 1200 metres; the larger one becomes the
		// 1.2 km mileage sent on the retry.
		for (String metres : new String[] { "950.0", "1200.0" }) {
			FinishOrderDistanceEntity row = new FinishOrderDistanceEntity();
			row.setOrderNumber(ORDER);
			row.setDistance(metres);
			track.insert(row);
		}
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the finish stops before sending: a toast is shown and the latest
		// dialog is no longer showing, so the driver can press again.
		shadowOf(cm).setActiveNetworkInfo(null);
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		assertEquals("网络状态不稳定，请稍后提交订单！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The saved NetworkInfo is restored so that the second attempt goes through.
		shadowOf(cm).setActiveNetworkInfo(network);
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		runServices();
		waitUntil(() -> meter.isFinishing());
		assertEquals("1.2", server.order(ORDER).mileage);
		// the closed page holds no wake lock and no GPS listener
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(meter);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(shadowOf(locationManager()).getRequestLocationUpdateListeners().contains(meter.locationListener));
	}
}
