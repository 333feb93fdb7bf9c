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

import com.selrerex.daijia.driver.MeterTestBase;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.server.DriverState;
import com.selrerex.daijia.driver.sqlite.FinishOrderDistanceDBService;
import com.selrerex.daijia.driver.sqlite.LocationDBService;
import com.selrerex.daijia.driver.service.CopyOfFinishOrderLocationService;
import com.selrerex.daijia.driver.service.CopyOfFinishOrderTimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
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
		screen.findViewById(R.id.btn_finish).performClick();
		confirm();
		waitUntil(() -> runServices() >= 0 && "8".equals(server.order(ORDER).status));
		gps(39.935, 116.455);
		runServices();
		scan();
		gps(39.945, 116.455);
		scan();
		waitUntil(() -> "1.1".equals(text(screen, R.id.mileage)));
		assertEquals("30.0元", text(screen, R.id.total_money));
		screen.findViewById(R.id.btn_finish).performClick();
		confirm();
		runServices();
		waitUntil(() -> screen.isFinishing());
		DriverState.Order o = server.order(ORDER);
		assertEquals("5", o.status);
		assertEquals("1.1", o.mileage);
		assertEquals("30.00", o.money);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(FinishOrderActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void finisOrderActivity() {
		FinisOrderActivity screen = open(FinisOrderActivity.class, ORDER);
		waitUntil(() -> "4".equals(server.order(ORDER).status));
		driveAndFinish(screen);
	}

	@Test
	public void finisOrderServiceActivity() {
		FinisOrderServiceActivity screen = open(FinisOrderServiceActivity.class, ORDER);
		waitUntil(() -> "4".equals(server.order(ORDER).status));
		driveAndFinish(screen);
	}

	@Test
	public void copyOfFinishOrderByServiceActivity() {
		CopyOfFinishOrderByServiceActivity screen = open(CopyOfFinishOrderByServiceActivity.class, ORDER);
		waitUntil(() -> runServices() >= 0 && "4".equals(server.order(ORDER).status) && !services.isEmpty());
		driveAndFinish(screen);
	}

	@Test
	public void theCopyOfServicesCountWaitAndDistanceAndUploadTheTrack() {
		loggedIn("driver1");
		List<Intent> heard = new ArrayList<>();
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
		services.put("time", Robolectric.buildService(CopyOfFinishOrderTimeService.class, time).create().startCommand(0, 1));
		gps(39.935, 116.455);
		Intent location = new Intent(app(), CopyOfFinishOrderLocationService.class).putExtra("isPause", false)
				.putExtra("isWaitTime", false).putExtra("orderNumber", ORDER).putExtra("totaldistance", 0d)
				.putExtra("latitude", 0d).putExtra("longitude", 0d);
		services.put("location", Robolectric.buildService(CopyOfFinishOrderLocationService.class, location).create().startCommand(0, 2));
		gps(39.935, 116.455);
		scan();
		gps(39.945, 116.455);
		waitUntil(() -> heard.stream().anyMatch(i -> "time_receiver".equals(i.getAction()) && i.getIntExtra("waitTime", 0) >= 1000)
				&& heard.stream().anyMatch(i -> i.getDoubleExtra("totaldistance", 0) > 1100));
		services.remove("time").destroy();
		services.remove("location").destroy();
		File track = new File(app().getFilesDir(), "file_distance_" + ORDER);
		waitUntil(() -> !track.exists());
		DriverState.Upload u = server.uploads().get(0);
		assertEquals(ORDER, u.orderNumber);
		assertEquals("file_distance_" + ORDER, u.fileName);
		assertTrue(new String(u.bytes).contains("39.945"));
		// stopped services count and store nothing more
		int before = heard.size();
		try {
			Thread.sleep(5500);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		waitUntil(() -> true);
		assertEquals(before, heard.size());
		assertFalse(track.exists());
	}

	@Test
	public void distanceLocationActivityMeasuresTheDriveAcrossAPause() {
		loggedIn("driver1");
		prefs().edit().putString("OrderNumber", ORDER).commit();
		DistanceLocationActivity screen = Robolectric.buildActivity(DistanceLocationActivity.class).setup().get();
		screen.findViewById(R.id.start).performClick();
		gps(39.935, 116.455);
		runServices();
		scan();
		gps(39.9444, 116.455); // 1.05 km
		scan();
		FinishOrderDistanceDBService db = new FinishOrderDistanceDBService(app());
		waitUntil(() -> db.getOrderDistanceByOrderNumber(ORDER).getDistance() != null
				&& Double.parseDouble(db.getOrderDistanceByOrderNumber(ORDER).getDistance()) > 1000);
		screen.findViewById(R.id.pause).performClick();
		confirm();
		runServices();
		gps(39.9544, 116.455); // moved while paused: not counted
		scan();
		screen.findViewById(R.id.stop).performClick();
		runServices();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1", text(screen, R.id.tv_distance));
		// the row 结束 saves and the service's last one carry the screen's order
		assertEquals(2, new LocationDBService(app()).getAllByOrderNumber(ORDER).size());
		assertFalse(services.containsKey(com.selrerex.daijia.driver.service.FinishOrderLocationService.class.getName()));
	}
}
