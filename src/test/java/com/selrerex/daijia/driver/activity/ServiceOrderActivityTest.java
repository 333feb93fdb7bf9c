/*
 * Tests ServiceOrderActivity, which shows the service order a driver has in service and lets the
 * driver call the customer or finish the order with a price. The helper open takes order
 * S20151024001 for driver ID 1001 through the server's RobOrder call, logs in driver1 and waits
 * for the order panel. The helper finishWith types a price, presses finish and accepts the dialog.
 * Results are read from toasts, started intents, and the server's service-order status and price.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceOrderActivityTest extends ServerTestBase {

	private ServiceOrderActivity open() {
		server.call("RobOrder", Map.of("OrderNumber", "S20151024001", "DriverID", "1001"));
		loggedIn("driver1");
		ServiceOrderActivity screen = Robolectric.buildActivity(ServiceOrderActivity.class).setup().get();
		waitUntil(() -> screen.findViewById(R.id.layout_center).getVisibility() == View.VISIBLE);
		return screen;
	}

	private static String text(ServiceOrderActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Accepts whatever dialog came last, then runs the main looper so the work the button posted
	 * is done before the caller checks anything.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void finishWith(ServiceOrderActivity a, String price) {
		((EditText) a.findViewById(R.id.et_orderprice)).setText(price);
		a.findViewById(R.id.btn_finishorder).performClick();
		confirm();
	}

	@Test
	public void showsTheServiceOrderInServiceAndCallsTheCustomer() {
		ServiceOrderActivity screen = open();
		assertEquals("S20151024001", text(screen, R.id.order_number));
		assertEquals("朝阳区东三环中路7号", text(screen, R.id.start_address));
		assertEquals("服务中", text(screen, R.id.order_status));
		assertEquals("王女士", text(screen, R.id.user_name));
		assertEquals("城西汽车服务公司", text(screen, R.id.company_name));
		assertEquals("车辆年检代办，含上线检测", text(screen, R.id.service_content));
		assertEquals("请提前联系客户", text(screen, R.id.order_remark));

		screen.findViewById(R.id.btn_call).performClick();
		confirm();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
	}

	@Test
	public void withNothingInServiceTheScreenSaysSo() {
		loggedIn("driver1");
		ServiceOrderActivity screen = Robolectric.buildActivity(ServiceOrderActivity.class).setup().get();
		// With no order taken, the load finds nothing, so the empty view shows and the order panel
		// stays gone.
		waitUntil(() -> screen.findViewById(R.id.no_datas).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.layout_center).getVisibility());
	}

	@Test
	public void finishesItWithThePriceTyped() {
		ServiceOrderActivity screen = open();
		finishWith(screen, "120");
		waitUntil(screen::isFinishing);
		assertEquals("成功完成该订单！", ShadowToast.getTextOfLatestToast());
		assertEquals("5", server.serviceOrder("S20151024001").status);
		// The typed "120" is stored with two decimals as "120.00", and the status moves to "5".
		assertEquals("120.00", server.serviceOrder("S20151024001").price);
	}

	@Test
	public void anEmptyOrNonNumericPriceIsRefused() {
		ServiceOrderActivity screen = open();
		// Both an empty field and non-numeric text must leave the order untouched. The toast is
		// reset each round so the wait sees that round's message, not the previous one.
		for (String price : new String[] { "", "abc" }) {
			ShadowToast.reset();
			finishWith(screen, price);
			waitUntil(() -> "服务价格有误".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(screen.isFinishing());
		// "3" is the status the order has right after open, so it is unchanged.
		assertEquals("3", server.serviceOrder("S20151024001").status);
	}
}
