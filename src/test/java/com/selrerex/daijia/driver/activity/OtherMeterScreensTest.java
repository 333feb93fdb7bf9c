/*
 * Runs the meter screens and the CopyOf time and location services against the server through the
 * meter base class. A screen is opened on one order. A confirmed finish click moves the order on
 * the server to "8", simulated GPS fixes with scan() add distance, and a second confirmed finish
 * closes the order with its mileage and money. runServices() is called inside waits so that
 * services started by a screen get run while polling. Beyond billing, the tests check what closing
 * a screen or stopping a service releases: the wake lock, location listeners and clients,
 * receivers and the ticking clock.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import com.selrerex.daijia.driver.MeterTestBase;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.FinishOrderWaitTimeEntity;
import com.selrerex.daijia.driver.server.DriverState;
import com.selrerex.daijia.driver.sqlite.FinishOrderDistanceDBService;
import com.selrerex.daijia.driver.sqlite.FinishOrderWaitTimeDBService;
import com.selrerex.daijia.driver.sqlite.LocationDBService;
import com.selrerex.daijia.driver.service.CopyOfFinishOrderLocationService;
import com.selrerex.daijia.driver.service.CopyOfFinishOrderTimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The meter screens and services nothing in the app starts, each started as its code expects. */
@RunWith(RobolectricTestRunner.class)
public class OtherMeterScreensTest extends MeterTestBase {
	// company 2: 30 for the first 8 km at any hour
	private static final String ORDER = "20151024000013";

	/** start, drive 1.1 km, "完成": the order is finished on the server and FinishOrderActivity shows its result */
	private void driveAndFinish(Activity screen) {
		// The first confirmed finish click starts the trip, and the order goes from "4" to "8".
		screen.findViewById(R.id.btn_finish).performClick();
		confirm();
		// The comparison only keeps runServices() inside the condition so that it runs on every
		// poll; the status decides.
		waitUntil(() -> runServices() >= 0 && "8".equals(server.order(ORDER).status));
		// The two fixes are 0.01 degrees of latitude apart, about 1.1 km. A scan after each lets
		// the screen take it.
		gps(39.935, 116.455);
		runServices();
		scan();
		gps(39.945, 116.455);
		scan();
		waitUntil(() -> "1.1".equals(text(screen, R.id.mileage)));
		// 1.1 km stays within the first 8 km of company 2's rule, so the fare is the flat 30.
		assertEquals("30.0元", text(screen, R.id.total_money));
		screen.findViewById(R.id.btn_finish).performClick();
		confirm();
		// Runs whatever services the second finish started before waiting for the screen to close.
		runServices();
		waitUntil(() -> screen.isFinishing());
		DriverState.Order o = server.order(ORDER);
		// The server stores the closed order with two-decimal money and the displayed mileage.
		assertEquals("5", o.status);
		assertEquals("1.1", o.mileage);
		assertEquals("30.00", o.money);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(FinishOrderActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void finisOrderActivity() {
		FinisOrderActivity screen = open(FinisOrderActivity.class, ORDER);
		// Opening the screen moves the order to "4" before the finish button is used.
		waitUntil(() -> "4".equals(server.order(ORDER).status));
		driveAndFinish(screen);
	}

	@Test
	public void finisOrderServiceActivity() {
		FinisOrderServiceActivity screen = open(FinisOrderServiceActivity.class, ORDER);
		waitUntil(() -> "4".equals(server.order(ORDER).status));
		driveAndFinish(screen);
	}

	/** the system closes a screen that open() started */
	private static void destroy(Activity screen) {
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(screen);
	}

	/**
	 * Free mileage, a coupon then 无优惠, 1.1 km, a refused finish and a second one (in a locale with a
	 * decimal comma): the distance is billed once, balance and coupon stay the customer's, the first
	 * location client is stopped, and the closed screen lets go of its wake lock and timer.
	 */
	private <T extends Activity> void finishAgainAfterARefusal(Class<T> screenClass) throws Exception {
		priceNow("2", "30", "1", "5", "1"); // 30 for the first km, 5 a km after it
		// The test keeps this server object and reads its fields later, so the server must update
		// this instance in place.
		DriverState.Order order = server.order(ORDER);
		order.freeMileage = "1";
		DriverState.Coupon coupon = new DriverState.Coupon();
		coupon.number = "C0009";
		coupon.source = "节日活动";
		// A coupon worth 10, held by the order's customer, that the discount choice below leaves
		// unused.
		coupon.fee = BigDecimal.TEN;
		server.customer(order.customerPhone).coupons.add(coupon);
		T screen = open(screenClass, ORDER);
		// Taken right after opening, before any later wake lock could become the latest.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		waitUntil(() -> "4".equals(order.status));
		screen.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> "8".equals(order.status));
		screen.findViewById(R.id.discount_type_layout).performClick();
		((ListView) ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(1)).performItemClick(null, 1, 1);
		assertEquals("无优惠", text(screen, R.id.discount_type));
		gps(39.935, 116.455);
		scan();
		gps(39.945, 116.455);
		scan();
		waitUntil(() -> "1.1".equals(text(screen, R.id.mileage)));
		// Cancelling on the server makes the next finish be refused.
		server.cancelOrder(ORDER);
		screen.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("请重新完成订单"));
		// Read by reflection from the public field before the retry, which may replace it; this
		// first client must end up stopped.
		LocationClient first = (LocationClient) screenClass.getField("mLocationClient").get(screen);
		synchronized (server) {
			// Puts the order back to "8" under the server lock so the retry is accepted.
			order.status = "8";
		}
		screen.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> screen.isFinishing());
		// A single fare is stored, with no coupon recorded.
		assertEquals("35.00", order.money);
		assertEquals("", order.couponNumber);
		assertFalse(coupon.used);
		assertEquals("0.00", order.userBalance);
		// compareTo ignores scale, so a balance of 100.00 still matches 100.
		assertEquals(0, new BigDecimal(100).compareTo(server.customer(order.customerPhone).balance));
		assertFalse(first.isStarted());
		destroy(screen);
		assertFalse(lock.isHeld());
		// The clock is blanked, then after 1.5 s and an idle it must still be blank, so no timer
		// writes to it after destroy.
		TextView clock = screen.findViewById(R.id.current_date);
		clock.setText("");
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", clock.getText().toString());
	}

	/**
	 * The de-rDE qualifier gives the whole test a comma as decimal separator.
	 */
	@Test
	@Config(qualifiers = "de-rDE")
	public void finisOrderActivityFinishedAgainAfterARefusal() throws Exception {
		finishAgainAfterARefusal(FinisOrderActivity.class);
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void finisOrderServiceActivityFinishedAgainAfterARefusal() throws Exception {
		finishAgainAfterARefusal(FinisOrderServiceActivity.class);
	}

	/** finished offline: the order is kept for later and the closed screen stops its location client */
	@Test
	public void finisOrderActivityFinishedOffline() {
		FinisOrderActivity screen = open(FinisOrderActivity.class, ORDER);
		waitUntil(() -> "4".equals(server.order(ORDER).status));
		screen.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> "8".equals(server.order(ORDER).status));
		gps(39.935, 116.455);
		// With no active network, the app sees no connection at the second finish.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		screen.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> screen.isFinishing());
		assertEquals("网络状态不稳定，请稍后提交订单！", ShadowToast.getTextOfLatestToast());
		destroy(screen);
		// mLocationClient is read directly here; the destroy must have stopped it.
		assertFalse(screen.mLocationClient.isStarted());
	}

	/** an order cancelled during a mid-way wait: the closed screen takes no more GPS updates */
	private <T extends Activity> void cancelDuringAMidWayWait(Class<T> screenClass) {
		T screen = open(screenClass, ORDER);
		waitUntil(() -> "4".equals(server.order(ORDER).status));
		screen.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> "8".equals(server.order(ORDER).status));
		// A mid-way wait is started and confirmed while the order is "8".
		screen.findViewById(R.id.waitagain).performClick();
		confirm();
		// Back, once confirmed, cancels the order, which the server then stores as "6".
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		waitUntil(() -> screen.isFinishing());
		assertEquals("6", server.order(ORDER).status);
		// A listener is still registered while the screen lives; destroy must remove all of them.
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		destroy(screen);
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void finisOrderActivityCancelledDuringAMidWayWait() {
		cancelDuringAMidWayWait(FinisOrderActivity.class);
	}

	@Test
	public void finisOrderServiceActivityCancelledDuringAMidWayWait() {
		cancelDuringAMidWayWait(FinisOrderServiceActivity.class);
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void copyOfFinishOrderByServiceActivity() {
		CopyOfFinishOrderByServiceActivity screen = open(CopyOfFinishOrderByServiceActivity.class, ORDER);
		// Waits until services have been registered in services as well as for the arrival status.
		waitUntil(() -> runServices() >= 0 && "4".equals(server.order(ORDER).status) && !services.isEmpty());
		// the wait counts from the arrival, whatever the sign of the clock cut to int
		waitUntil(() -> !"00:00:00".equals(text(screen, R.id.wait_time)));
		driveAndFinish(screen);
	}

	@Test
	public void theCopyOfServicesCountWaitAndDistanceAndUploadTheTrack() {
		loggedIn("driver1");
		List<Intent> heard = new ArrayList<>();
		// Collects every broadcast of the two meter actions for the checks below.
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		};
		IntentFilter f = new IntentFilter("location_receiver");
		f.addAction("time_receiver");
		app().registerReceiver(r, f);
		// the extras the meter gives its time service on arrival and its location service on the start
		Intent time = new Intent(app(), CopyOfFinishOrderTimeService.class).putExtra("isFirstLoad", true)
				.putExtra("isPause", true).putExtra("waitStartTime", (int) new Date().getTime())
				.putExtra("orderNumber", ORDER).putExtra("isDistance", false)
				.putExtra("orderFinishEntityStartDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// Start id 1. The controller is kept in services so it can be run and destroyed later.
		services.put("time", Robolectric.buildService(CopyOfFinishOrderTimeService.class, time).create().startCommand(0, 1));
		// A first fix exists before the location service starts.
		gps(39.935, 116.455);
		Intent location = new Intent(app(), CopyOfFinishOrderLocationService.class).putExtra("isPause", false)
				.putExtra("isWaitTime", false).putExtra("orderNumber", ORDER).putExtra("totaldistance", 0d)
				.putExtra("latitude", 0d).putExtra("longitude", 0d);
		services.put("location", Robolectric.buildService(CopyOfFinishOrderLocationService.class, location).create().startCommand(0, 2));
		// Two fixes 0.01 degrees apart again make about 1.1 km, hence the 1100 m threshold below.
		gps(39.935, 116.455);
		scan();
		gps(39.945, 116.455);
		waitUntil(() -> heard.stream().anyMatch(i -> "time_receiver".equals(i.getAction()) && i.getIntExtra("waitTime", 0) >= 1000)
				&& heard.stream().anyMatch(i -> i.getDoubleExtra("totaldistance", 0) > 1100));
		// Destroying both services ends counting; the location one also uploads its track.
		services.remove("time").destroy();
		services.remove("location").destroy();
		File track = new File(app().getFilesDir(), "file_distance_" + ORDER);
		// The track file is deleted once uploaded, and the upload holds the second fix's latitude.
		waitUntil(() -> !track.exists());
		DriverState.Upload u = server.uploads().get(0);
		assertEquals(ORDER, u.orderNumber);
		assertEquals("file_distance_" + ORDER, u.fileName);
		assertTrue(new String(u.bytes).contains("39.945"));
		// stopped services count and store nothing more
		int before = heard.size();
		try {
			// Sleeps past 5 s so that any timer left running would have broadcast or written
			// again.
			Thread.sleep(5500);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		waitUntil(() -> true);
		assertEquals(before, heard.size());
		assertFalse(track.exists());
	}

	@Test
	public void theCopyOfMeterSendsTheArrivalWaitAndLetsGoOfLockGpsAndClockOnceDestroyed() {
		// the app was closed while the driver waited at the customer's door; he arrived 25 minutes ago
		FinishOrderWaitTimeEntity w = new FinishOrderWaitTimeEntity();
		w.setOrderNumber(ORDER);
		w.setIsWait("true");
		w.setIsPause("false");
		// The wait start is stored as milliseconds cut to int, 25 minutes back; the screen must
		// resume the wait from this row.
		w.setWaitStartTime((int) (System.currentTimeMillis() - 25 * 60000) + "");
		new FinishOrderWaitTimeDBService(app()).insert(w);
		CopyOfFinishOrderByServiceActivity screen = open(CopyOfFinishOrderByServiceActivity.class, ORDER);
		// The wait clock resumes from the stored start, reading 00:25 and some seconds.
		waitUntil(() -> runServices() >= 0 && text(screen, R.id.wait_time).startsWith("00:25:"));
		screen.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> runServices() >= 0 && "8".equals(server.order(ORDER).status));
		screen.findViewById(R.id.btn_finish).performClick();
		confirm();
		runServices();
		waitUntil(() -> screen.isFinishing());
		// The server receives the 25 minutes as startWaitTime and as "25+0" in waitTime.
		assertEquals("25+0", server.order(ORDER).waitTime);
		assertEquals("25", server.order(ORDER).startWaitTime);
		// The lock is still held after the finish; only the destroy releases it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().contains(screen.locationListener));
		// The clock is sampled after pending work runs; 2.1 s later it must be unchanged.
		shadowOf(Looper.getMainLooper()).idle();
		String clock = text(screen, R.id.current_date);
		try {
			Thread.sleep(2100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(clock, text(screen, R.id.current_date));
	}

	@Test
	public void aStoppedCopyOfLocationServiceReportsItsTotalAndLetsGoOfTheGps() {
		loggedIn("driver1");
		List<Intent> last = new ArrayList<>();
		// Records every locationreceiver broadcast; the checks read the last one.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				last.add(intent);
			}
		}, new IntentFilter("locationreceiver"));
		// started only for the wait, with the distance so far in metres: no table, timer or GPS
		Intent wait = new Intent(app(), CopyOfFinishOrderLocationService.class).putExtra("isWaitTime", true)
				.putExtra("orderNumber", ORDER).putExtra("totaldistance", 1200d);
		// Built, started and destroyed at once, the service still broadcasts the total it was
		// given.
		Robolectric.buildService(CopyOfFinishOrderLocationService.class, wait).create().startCommand(0, 1).destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1200d, last.get(last.size() - 1).getDoubleExtra("totaldistance", 0), 0);
		// a start while location is off waits for it
		for (String p : locationManager().getAllProviders()) shadowOf(locationManager()).setProviderEnabled(p, false);
		Intent paused = new Intent(app(), CopyOfFinishOrderLocationService.class).putExtra("isWaitTime", false)
				.putExtra("isPause", true).putExtra("orderNumber", ORDER).putExtra("totaldistance", 2.5d);
		// Started and stopped with every provider off; the test checks only that it comes and
		// goes.
		services.put("off", Robolectric.buildService(CopyOfFinishOrderLocationService.class, paused).create().startCommand(0, 2));
		services.remove("off").destroy();
		// paused at 2.5 km with GPS on: the stop reports the 2500 m and stops the fixes
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The same intent, with GPS enabled, now registers a location listener.
		services.put("on", Robolectric.buildService(CopyOfFinishOrderLocationService.class, paused).create().startCommand(0, 3));
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		services.remove("on").destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// With isWaitTime true, 1200 came back unchanged. With it false, 2.5 comes back as 2500,
		// so the unit depends on that flag.
		assertEquals(2500d, last.get(last.size() - 1).getDoubleExtra("totaldistance", 0), 0);
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void distanceLocationActivityMeasuresTheDriveAcrossAPause() {
		loggedIn("driver1");
		// The screen takes its order number from this preference.
		prefs().edit().putString("OrderNumber", ORDER).commit();
		ActivityController<DistanceLocationActivity> controller = Robolectric.buildActivity(DistanceLocationActivity.class).setup();
		DistanceLocationActivity screen = controller.get();
		screen.findViewById(R.id.start).performClick();
		gps(39.935, 116.455);
		runServices();
		scan();
		gps(39.9444, 116.455); // 1.05 km
		scan();
		FinishOrderDistanceDBService db = new FinishOrderDistanceDBService(app());
		// Waits for the stored distance, in metres, to pass 1000 before pausing.
		waitUntil(() -> db.getOrderDistanceByOrderNumber(ORDER).getDistance() != null
				&& Double.parseDouble(db.getOrderDistanceByOrderNumber(ORDER).getDistance()) > 1000);
		// The confirmed pause stops counting; the fix after it must add nothing.
		screen.findViewById(R.id.pause).performClick();
		confirm();
		runServices();
		gps(39.9544, 116.455); // moved while paused: not counted
		scan();
		screen.findViewById(R.id.stop).performClick();
		runServices();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Only the roughly 1.05 km before the pause counts, shown as 1.
		assertEquals("1", text(screen, R.id.tv_distance));
		// the row 结束 saves and the service's last one carry the screen's order
		assertEquals(2, new LocationDBService(app()).getAllByOrderNumber(ORDER).size());
		// Stopping ended the FinishOrderLocationService that the start had begun.
		assertFalse(services.containsKey(com.selrerex.daijia.driver.service.FinishOrderLocationService.class.getName()));
		// in a locale with a decimal comma the screen shows what it is sent
		app().sendBroadcast(new Intent("locationreceiver").putExtra("totaldistance", 1260d));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// 1260 m appears as 1.3, with one decimal and a point despite the German locale.
		assertEquals("1.3", text(screen, R.id.tv_distance));
		// a second 结束, then back: the screen stops listening when it closes
		screen.findViewById(R.id.stop).performClick();
		controller.destroy();
		// After destroy, no registered receiver still listens for locationreceiver.
		assertTrue(shadowOf(app()).getRegisteredReceivers().stream().noneMatch(w -> w.intentFilter.hasAction("locationreceiver")));
	}
}
