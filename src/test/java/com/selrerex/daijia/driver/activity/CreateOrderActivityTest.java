/*
 * Fills in CreateOrderActivity's customer phone, name, start address and start time, then confirms
 * creation. The test checks that the server now holds a status "3" order for driver 1001 with
 * those values. An empty phone or address is refused with a toast, and no order is made. create()
 * presses the create button and the confirmation's positive button, then drains the main looper.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.server.DriverState.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateOrderActivityTest extends ServerTestBase {

	private CreateOrderActivity open() {
		loggedIn("driver1");
		return Robolectric.buildActivity(CreateOrderActivity.class).setup().get();
	}

	private static void fill(CreateOrderActivity a, String phone, String name, String address) {
		((EditText) a.findViewById(R.id.client_phone)).setText(phone);
		((EditText) a.findViewById(R.id.client_name)).setText(name);
		((EditText) a.findViewById(R.id.start_address)).setText(address);
	}

	private static void create(CreateOrderActivity a) {
		a.findViewById(R.id.btn_create_order).performClick();
		// The create button opens a confirmation AlertDialog, and its positive button sends the
		// request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Order driversOrder() {
		for (Order o : server.state().orders)
			if ("1001".equals(o.driverId) && "3".equals(o.status)) return o;
		return null;
	}

	@Test
	public void createsAnOrderThatBecomesTheDriversCurrentOrder() {
		CreateOrderActivity create = open();
		fill(create, "13900000009", "孙先生", "东城区东四十条甲22号");
		create.findViewById(R.id.btn_edittime).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		((DatePicker) time.findViewById(R.id.date)).updateDate(2015, 9, 25);
		((TimePicker) time.findViewById(R.id.time)).setCurrentHour(20);
		((TimePicker) time.findViewById(R.id.time)).setCurrentMinute(5);
		// DatePicker months count from 0, so month 9 comes out as October in "2015-10-25 20:05".
		time.findViewById(R.id.btn_sure).performClick();
		assertEquals("2015-10-25 20:05", ((TextView) create.findViewById(R.id.start_time)).getText().toString());

		create(create);
		waitUntil(create::isFinishing);
		assertEquals("创建订单成功", ShadowToast.getTextOfLatestToast());
		Order order = driversOrder();
		assertEquals("13900000009", order.customerPhone);
		assertEquals("孙先生", order.userName);
		assertEquals("东城区东四十条甲22号", order.startAddress);
		assertEquals("2015-10-25 20:05", order.startDate);
	}

	@Test
	public void emptyFieldsAreRefused() {
		CreateOrderActivity create = open();
		create(create);
		waitUntil(() -> "客户电话不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// With phone and name filled in, the empty address is the next field refused.
		fill(create, "13900000009", "孙先生", "");
		create(create);
		waitUntil(() -> "出发地不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.isFinishing());
		// No status "3" order was created for driver 1001.
		assertEquals(null, driversOrder());
	}
}
