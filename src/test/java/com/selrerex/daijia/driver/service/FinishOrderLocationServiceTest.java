/*
 * Prices one trip on the meter. priceNow sets the current hour's tariff and the customer's coupons
 * are cleared. GPS fixes fed in with gps and scan then drive the mileage, and the fare follows the
 * mileage.
 */
package com.selrerex.daijia.driver.service;

import static org.junit.Assert.assertEquals;

import com.selrerex.daijia.driver.MeterTestBase;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.activity.FinishOrderByServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fare the meter shows as the location service reports the distance driven. */
@RunWith(RobolectricTestRunner.class)
public class FinishOrderLocationServiceTest extends MeterTestBase {

	@Test
	public void theCurrentHoursBandPricesTheBaseDistanceAndEachStartedAddUnit() {
		priceNow("1", "38", "10", "10", "5"); // other hours cost 99
		// Coupons are cleared so that only the balance reduces what is paid.
		server.customer("13900000001").coupons.clear();
		FinishOrderByServiceActivity meter = openMeter("20151024000011");
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		assertEquals("38.0", text(meter, R.id.start_money));
		gps(39.914, 116.411);
		runServices();
		scan();
		gps(40.0042, 116.411); // 10.04 km: within the 10 km of the base fare
		scan();
		waitUntil(() -> "10".equals(text(meter, R.id.mileage)));
		assertEquals("38.0元", text(meter, R.id.total_money));
		gps(40.0498, 116.411); // 15.12 km: 5.1 km over = one full 5 km unit and a started one
		scan();
		waitUntil(() -> "15.1".equals(text(meter, R.id.mileage)));
		// Two started units at 10 each on top of the 38 base give 38 + 2 × 10 = 58.
		assertEquals("58.0元", text(meter, R.id.total_money));
		// the customer's balance of 30 is taken off what is paid
		assertEquals("28.0", text(meter, R.id.pay_money));
	}
}
