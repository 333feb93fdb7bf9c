/*
 * Checks waiting time on the meter: the wait counted from arrival, its pause once driving starts,
 * and a mid-trip wait started with waitagain. Two tests move the stored start in the driver
 * database's finish_order_wait_time table back by 25 minutes. They then reopen through
 * RobOrderSuccessActivity, as after a restart, to see the wait carry over and be charged and sent
 * with the fare. The last test checks that WaitPriceService returns the requested company's price.
 */
package com.selrerex.daijia.driver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import com.selrerex.daijia.driver.MeterTestBase;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.activity.FinishOrderByServiceActivity;
import com.selrerex.daijia.driver.activity.RobOrderSuccessActivity;
import com.selrerex.daijia.driver.entity.WaitPriceEntity;
import com.selrerex.daijia.driver.sqlite.FinishOrderWaitTimeDBService;
import com.selrerex.daijia.driver.sqlite.WaitPriceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The waiting time the time service counts and the wait tariff the meter charges for it. */
@RunWith(RobolectricTestRunner.class)
public class FinishOrderTimeServiceTest extends MeterTestBase {
	private static final String ORDER = "20151024000011";

	/**
	 * An interrupt is rethrown unchecked, so the test methods need not declare
	 * InterruptedException and an interrupt fails the test.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void waitingRunsAtArrivalStopsWhileDrivingAndRunsAgainAsAMidTripWait() {
		FinishOrderByServiceActivity meter = openMeter(ORDER);
		waitUntil(() -> !"00:00:00".equals(text(meter, R.id.wait_time)));
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		gps(39.914, 116.411);
		runServices();
		scan();
		// Each sleep is longer than a second, so an unchanged wait_time across the second one
		// shows the count stopped once driving began.
		sleep(1200);
		waitUntil(() -> true);
		String waited = text(meter, R.id.wait_time);
		sleep(1200);
		waitUntil(() -> true);
		assertEquals(waited, text(meter, R.id.wait_time));
		// within the 20 free minutes of the company's wait tariff nothing is charged
		assertEquals("(0 元)", text(meter, R.id.wait_price));

		meter.findViewById(R.id.waitagain).performClick();
		confirm();
		runServices();
		assertEquals("开始", text(meter, R.id.btn_finish));
		// The mid-trip wait is shown after the first as first+second, so the text must keep the
		// frozen first part and show a second part that is not zero.
		waitUntil(() -> text(meter, R.id.wait_time).startsWith(waited + "+") && !text(meter, R.id.wait_time).endsWith("+00:00:00"));
		gps(39.924, 116.411); // moved 1.1 km while waiting: not charged
		scan();
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		runServices();
		scan();
		gps(39.934, 116.411);
		scan();
		waitUntil(() -> "1.1".equals(text(meter, R.id.mileage)));
		assertEquals("完成", text(meter, R.id.btn_finish));
	}

	@Test
	public void aWaitBeyondTheFreeMinutesIsChargedAndSentWithTheFare() {
		priceNow("1", "38", "10", "10", "5");
		openMeter(ORDER);
		FinishOrderWaitTimeDBService db = new FinishOrderWaitTimeDBService(app());
		// The row and its waitStartTime exist only once the meter has opened, so the update below
		// has something to shift.
		waitUntil(() -> !db.getAll().isEmpty() && db.getAll().get(0).getWaitStartTime() != null);
		// the app is closed; it opens the order again 25 minutes after the driver arrived
		stopServices();
		services.clear();
		SQLiteDatabase sql = app().openOrCreateDatabase("driver", 0, null);
		// Subtracting 25 × 60000 ms from waitStartTime makes the arrival 25 minutes earlier
		// without waiting in real time.
		sql.execSQL("update finish_order_wait_time set waitStartTime = waitStartTime - ?", new Object[] { 25 * 60000 });
		sql.close();
		RobOrderSuccessActivity rob = Robolectric.buildActivity(RobOrderSuccessActivity.class).setup().get();
		waitUntil(() -> rob.isFinishing());
		FinishOrderByServiceActivity meter = Robolectric.buildActivity(FinishOrderByServiceActivity.class,
				shadowOf(rob).getNextStartedActivity()).setup().get();
		// company 1: 20 free minutes, then 10, and 1 more for each full 2 minutes: 25 minutes cost 12
		waitUntil(() -> runServices() >= 0 && "(12 元)".equals(text(meter, R.id.wait_price)));
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		runServices();
		// 50 is the 38 base plus the 12 wait charge, with no distance driven.
		assertEquals("50.0元", text(meter, R.id.total_money));
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		runServices();
		waitUntil(() -> "5".equals(server.order(ORDER).status));
		assertEquals("12.00", server.order(ORDER).waitPrice);
		assertEquals("50.00", server.order(ORDER).money);
		// "25+0" is 25 minutes of arrival wait and none mid-trip; the next test expects "0+25",
		// the other way round.
		assertEquals("25+0", server.order(ORDER).waitTime);
	}

	/** the app is closed and opened again: RobOrderSuccessActivity hands the order in service to the meter */
	private FinishOrderByServiceActivity reopen() {
		// The previous meter's services are stopped and forgotten before the new screens are
		// built.
		stopServices();
		services.clear();
		RobOrderSuccessActivity rob = Robolectric.buildActivity(RobOrderSuccessActivity.class).setup().get();
		waitUntil(() -> rob.isFinishing());
		return Robolectric.buildActivity(FinishOrderByServiceActivity.class, shadowOf(rob).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aMidTripWaitGoesOnAfterReopeningWhilePausedAndIsChargedAfterReopeningWhileDriving() {
		priceNow("1", "38", "10", "10", "5");
		FinishOrderByServiceActivity meter = openMeter(ORDER);
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		runServices();
		meter.findViewById(R.id.waitagain).performClick();
		confirm();
		runServices();
		FinishOrderWaitTimeDBService db = new FinishOrderWaitTimeDBService(app());
		waitUntil(() -> db.getWaitTimeByOrderNumber(ORDER).getTempWaitTimeTo() != null);
		// opened again 25 minutes into the mid-trip wait (the start is epoch ms cut to int)
		int start = Integer.parseInt(db.getWaitTimeByOrderNumber(ORDER).getWaitStartTime()) - 25 * 60000;
		SQLiteDatabase sql = app().openOrCreateDatabase("driver", 0, null);
		// The start is replaced with a value computed here and stored as text, rather than shifted
		// in SQL.
		sql.execSQL("update finish_order_wait_time set waitStartTime = ?", new Object[] { String.valueOf(start) });
		sql.close();
		FinishOrderByServiceActivity paused = reopen();
		// still the mid-trip wait: 20 free minutes, then 10, and 1 more for each full 2 minutes
		waitUntil(() -> runServices() >= 0 && "(0+12 元)".equals(text(paused, R.id.wait_price)));
		assertTrue(text(paused, R.id.wait_time).contains("+00:25:"));
		// Driving resumes only once the stored tempWaitTimeTo has reached 25 minutes.
		waitUntil(() -> Integer.parseInt(db.getWaitTimeByOrderNumber(ORDER).getTempWaitTimeTo()) >= 25 * 60000);
		paused.findViewById(R.id.btn_finish).performClick();
		confirm();
		runServices();
		// isWait "false" in the table marks the mid-trip wait as ended before the second reopen.
		waitUntil(() -> "false".equals(db.getWaitTimeByOrderNumber(ORDER).getIsWait()));

		FinishOrderByServiceActivity driving = reopen();
		// After reopening while driving, the charge of 12 stays on the mid-trip part, with 0 for
		// arrival.
		waitUntil(() -> runServices() >= 0 && "(0+12 元)".equals(text(driving, R.id.wait_price)));
		driving.findViewById(R.id.btn_finish).performClick();
		confirm();
		runServices();
		waitUntil(() -> "5".equals(server.order(ORDER).status));
		assertEquals("12.00", server.order(ORDER).waitPrice);
		assertEquals("50.00", server.order(ORDER).money);
		assertEquals("0+25", server.order(ORDER).waitTime);
	}

	@Test
	public void theWaitPriceIsTheRequestedCompanys() {
		WaitPriceEntity one = new WaitPriceEntity(), two = new WaitPriceEntity();
		one.setCompanyID("1");
		one.setPrice("10");
		two.setCompanyID("2");
		two.setPrice("20");
		WaitPriceService prices = new WaitPriceService(app());
		prices.save(Arrays.asList(one, two));
		// Both companies are saved together, so the lookup must pick by company ID.
		assertEquals("20", prices.getWaitPrice("2").getPrice());
	}
}
