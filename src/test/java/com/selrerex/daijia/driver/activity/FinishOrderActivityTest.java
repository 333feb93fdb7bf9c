/*
 * Tests the screen shown after an order is finished, opened on the order row the server returns
 * for a finish request. Most tests first walk driver1 through grabbing, reaching and starting
 * order NO, then send a finish with fixed figures and open the screen on the answer. They check
 * the shown figures and the invoice hand-off, the app payment dialog and its status query, a
 * payment the service refuses, and the task photo upload. A separate test sends two requests for
 * an order without a price and checks that the screen's timers end with it. Dialog text is read
 * through latestMessage so that waits can poll before any dialog exists.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.entity.OrderFinishEntity;
import com.selrerex.daijia.driver.network.FinishOrderClient;
import com.selrerex.daijia.driver.server.DriverState.Upload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FinishOrderActivityTest extends ServerTestBase {
	static final String NO = "20151024000011";

	/** driver1 takes, reaches, starts and finishes the order; the meter's hand-off gets the server's row */
	private FinishOrderActivity finishedOrderScreen() {
		loggedIn("driver1");
		// The three calls move the order through its steps in this order, so the finish request
		// below applies to an order that has been started.
		server.call("RobOrder2", Map.of("DriverID", "1001", "OrderNumber", NO));
		server.call("driverReach", Map.of("OrderNumber", NO));
		server.call("startOrder", Map.of("OrderNumber", NO));
		// the customer has a 10 yuan coupon and 30 yuan on account: 60 in all, 20 left in cash
		OrderFinishEntity f = new OrderFinishEntity();
		f.setOrderNumber(NO); f.setMoney("60"); f.setPayMoney("20"); f.setUserBalance("30");
		f.setCouponNumber("C0001"); f.setMileage("12.5"); f.setWaitDate("25"); f.setWaitMoney("12"); f.setPayType("现金");
		// The listener may answer on another thread, so the row is handed over through an
		// AtomicReference and polled by waitUntil. onError turns a failed request into a test
		// failure instead of a wait that never ends.
		AtomicReference<OrderEntity> row = new AtomicReference<>();
		new Sender().send(new FinishOrderClient(f, "imei", ""), new RequestListener<OrderEntity>() {
			public void onReceived(BaseResultEntity<OrderEntity> result, IRequest<?> request) { row.set(result.getRespResult().get(0)); }
			public void onError(Exception e, IRequest<?> request) { throw new AssertionError(e.getMessage()); }
		});
		waitUntil(() -> row.get() != null);
		// The screen gets the server's row rather than f, so the figures checked later are the
		// ones the server kept.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishOrderActivity.class).putExtra("order", row.get());
		return Robolectric.buildActivity(FinishOrderActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String latestMessage() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// An empty string when no dialog has been shown lets wait predicates call startsWith or
		// equals before the first dialog appears.
		return latest == null ? "" : String.valueOf(shadowOf(latest).getMessage());
	}

	@Test
	public void showsTheFinishedOrdersFiguresAndOpensItsInvoice() {
		FinishOrderActivity a = finishedOrderScreen();
		// Money is shown with two decimals and the yuan suffix, so "60" from the finish request
		// appears as 60.00元.
		assertEquals("60.00元", text(a, R.id.tv_total_price));
		assertEquals("20.00元", text(a, R.id.tv_pay_price));
		assertEquals("25分钟", text(a, R.id.tv_wait));
		assertEquals("12.00元", text(a, R.id.tv_wait_price));
		assertEquals("12.5公里", text(a, R.id.tv_mileage));
		assertEquals("10.00元", text(a, R.id.tv_discount_amount));
		assertEquals("现金", text(a, R.id.tv_pay_type));
		assertEquals("30.00元", text(a, R.id.tv_balance_price));
		assertEquals(a.getString(R.string.state_2), text(a, R.id.order_status));

		// The invoice button passes the order number and the customer's id, name and phone to
		// InvoiceActivity as extras.
		a.findViewById(R.id.btn_other).performClick();
		Intent invoice = shadowOf(a).getNextStartedActivity();
		assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
		assertEquals(NO, invoice.getStringExtra("orderNumber"));
		assertEquals("U1", invoice.getStringExtra("userId"));
		assertEquals("王女士", invoice.getStringExtra("userName"));
		assertEquals("13900000001", invoice.getStringExtra("phoneNumber"));
	}

	@Test
	public void appPaymentStaysUnpaidUntilTheCustomerPays() {
		FinishOrderActivity a = finishedOrderScreen();
		a.findViewById(R.id.btn_pay).performClick();
		AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
		// The amount dialog is pre-filled with the cash part of the order, 20.00, not the 60
		// total.
		assertEquals("20.00", ((EditText) amount.findViewById(R.id.pay_money)).getText().toString());
		amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> latestMessage().startsWith("请提醒客户打开APP客户端"));
		// Confirming records a payment request of 20.00 on the server before the customer has paid
		// anything.
		assertEquals("20.00", server.payment(NO).money);

		// the timer's status query: the billing service still answers unpaid, nothing more is shown
		ReflectionHelpers.callInstanceMethod(a, "selectPayOrderStatus");
		// idle gives any answer a second to arrive before the reminder is checked to be still the
		// latest dialog.
		idle(1000);
		assertTrue(latestMessage().startsWith("请提醒客户打开APP客户端"));

		// The balance is read before markPaid, so the check below proves that exactly 20.00 was
		// added once the paid status was seen.
		BigDecimal before = server.driver("driver1").balance;
		server.markPaid(NO);
		ReflectionHelpers.callInstanceMethod(a, "selectPayOrderStatus");
		waitUntil(() -> latestMessage().equals("订单号:" + NO + "的客户已成功支付20.00元."));
		assertEquals(before.add(new BigDecimal("20.00")), server.driver("driver1").balance);
	}

	@Test
	public void aPaymentTheServiceRefusesTellsToCollectCash() {
		FinishOrderActivity a = finishedOrderScreen();
		a.findViewById(R.id.btn_pay).performClick();
		AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) amount.findViewById(R.id.pay_money)).setText("0");
		amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// less than the order's amount: asked once more
		waitUntil(() -> latestMessage().equals("当前输入金额小于订单金额，确定要申请APP支付吗？"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> latestMessage().equals("申请APP支付失败，提醒客户使用现金进行支付."));
		// When the service refuses, no payment is stored, and the dialog tells the driver to
		// collect cash instead.
		assertEquals(null, server.payment(NO));
	}

	@Test
	public void anOrderWithoutAPriceSendsTheAmountAndARepeatedRequestLeavesOnePollTillClosed() {
		loggedIn("driver1");
		server.call("RobOrder2", Map.of("DriverID", "1001", "OrderNumber", NO));
		// The order carries only its number, so the dialog has no price to pre-fill and the typed
		// amount is what gets sent.
		OrderEntity order = new OrderEntity();
		order.setOrderNumber(NO);
		// The Timer threads alive before the screen opens are recorded, so that only threads
		// started by the screen count in the final check.
		Set<Thread> timersBefore = timers();
		ActivityController<FinishOrderActivity> screen = Robolectric.buildActivity(FinishOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FinishOrderActivity.class).putExtra("order", order)).setup();
		// Two requests are sent in a row. Each wait passes only once the server holds that
		// request's amount, 30.00 and then 35.00, so the second request replaces the first.
		for (String money : new String[] { "30", "35" }) {
			screen.get().findViewById(R.id.btn_pay).performClick();
			AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) amount.findViewById(R.id.pay_money)).setText(money);
			amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitUntil(() -> latestMessage().startsWith("请提醒客户打开APP客户端") && server.payment(NO).money.equals(money + ".00"));
		}
		screen.pause().stop().destroy();
		// After the full teardown, every Timer- thread must be one that existed before, so none of
		// the screen's polling timers outlive it.
		waitUntil(() -> timersBefore.containsAll(timers()));
	}

	/** the live threads of java.util.Timer */
	private static Set<Thread> timers() {
		// Takes a snapshot of all live threads and keeps those with the Timer- prefix, which
		// java.util.Timer gives its default thread names.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}

	@Test
	public void theTaskPhotoIsUploadedForTheOrder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FinishOrderActivity a = finishedOrderScreen();
		a.findViewById(R.id.btn_task).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The camera's answer is fed back as RESULT_OK with an 8x8 bitmap under the data extra,
		// the thumbnail form of an image-capture result.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitUntil(() -> latestMessage().equals("上传成功,谢谢配合"));
		Upload u = server.uploads().get(0);
		assertEquals(NO, u.orderNumber);
		assertEquals("张师傅", u.driverName);
		assertTrue(u.fileName.endsWith(".jpg"));
		assertTrue(u.bytes.length > 0);
		// The uploaded file must not remain in the 769daijia folder on external storage after the
		// upload.
		assertFalse(new java.io.File(Environment.getExternalStorageDirectory(), "769daijia/" + u.fileName).exists());
	}

	private static void idle(long ms) {
		// Waits out ms milliseconds of wall-clock time by polling through waitUntil; idle(1000)
		// returns once more than a second has passed since the call.
		long end = System.currentTimeMillis() + ms;
		waitUntil(() -> System.currentTimeMillis() > end);
	}
}
