/*
 * Drives the order meter against the test driver server. open() logs driver1 in, takes the order
 * through RobOrder2, confirms arrival on RobOrderSuccessActivity and builds the requested screen
 * from the intent that screen recorded. Robolectric only queues service starts and stops, so
 * runServices() hands them to ServiceControllers kept in the shared services map, and
 * stopServices() destroys whatever remains after each test. gps() and scan() feed fixes and move
 * the main looper on by 2 s. priceNow() rewrites a company's price table in the server state so
 * fares for the current hour are known.
 */
package com.selrerex.daijia.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.location.GpsStatus;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.selrerex.daijia.driver.activity.FinishOrderByServiceActivity;
import com.selrerex.daijia.driver.activity.RobOrderSuccessActivity;
import com.selrerex.daijia.driver.server.DriverState;
import com.selrerex.daijia.driver.service.FinishOrderTimeService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the meter as RobOrderSuccessActivity does and plays the system's part for the services the
 * meter starts and stops (Robolectric records them but runs none).
 */
@Config(shadows = MeterTestBase.GpsStatusLocationManager.class)
public abstract class MeterTestBase extends ServerTestBase {
	/**
	 * As on a device for this targetSdk 22 app, the old GpsStatus listener calls are allowed;
	 * Robolectric's LocationManager refuses them on every API level above 30.
	 */
	@Implements(LocationManager.class)
	public static class GpsStatusLocationManager extends ShadowLocationManager {
		/**
		 * Registration always reports success and keeps nothing, so no GPS status callback ever
		 * reaches the listener; removal does nothing to match.
		 */
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	/**
	 * Controllers of the services runServices started, keyed by class name in start order; an
	 * entry leaves the map when the app asks to stop that service.
	 */
	protected final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private int startId;

	@Before
	public void gpsOn() {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void stopServices() {
		for (ServiceController<? extends Service> c : services.values()) {
			// Each destroy is guarded on its own, so one failing controller does not keep the
			// later ones from being destroyed.
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// already destroyed by the app
			}
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** driver1 takes the order on the server, opens it and confirms "到达" on RobOrderSuccessActivity */
	protected FinishOrderByServiceActivity openMeter(String orderNumber) {
		FinishOrderByServiceActivity a = open(FinishOrderByServiceActivity.class, orderNumber);
		// runServices() is called on every poll (its count is never negative, so the test only
		// makes it run) until FinishOrderTimeService has been started at least once.
		waitUntil(() -> runServices() >= 0 && services.containsKey(FinishOrderTimeService.class.getName()));
		return a;
	}

	/** a meter screen started with the extras RobOrderSuccessActivity gives the meter */
	protected <T extends Activity> T open(Class<T> screen, String orderNumber) {
		// RobOrder2 must answer respCode "000" before the success screen is built, because that
		// screen then shows the order taken by driver1.
		loggedIn("driver1");
		Map<String, String> rob = new LinkedHashMap<>();
		rob.put("OrderNumber", orderNumber);
		rob.put("DriverID", server.driver("driver1").id);
		assertEquals("000", server.call("RobOrder2", rob).get("respCode").getAsString());
		RobOrderSuccessActivity rob2 = Robolectric.buildActivity(RobOrderSuccessActivity.class).setup().get();
		waitUntil(() -> orderNumber.equals(text(rob2, R.id.order_number)));
		rob2.findViewById(R.id.btn_reach).performClick();
		confirm();
		Intent meter = shadowOf(rob2).getNextStartedActivity();
		// setClass points the recorded intent at the requested screen and keeps its extras, so any
		// meter screen opens with the same extras.
		return Robolectric.buildActivity(screen, meter.setClass(app(), screen)).setup().get();
	}

	/** hands every start and stop the app asked for to the service, as the system would; returns how many */
	protected int runServices() {
		int n = 0;
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			// Only services whose class name contains "FinishOrder" are run; other starts are
			// taken off the queue and dropped.
			if (!name.contains("FinishOrder")) continue;
			ServiceController<? extends Service> c = services.get(name);
			// The first start creates the service with its intent; later starts reuse that
			// controller and get further onStartCommand calls, each with the next startId.
			if (c == null) {
				c = Robolectric.buildService(serviceClass(name), i).create();
				services.put(name, c);
			}
			c.withIntent(i).startCommand(0, ++startId);
			n++;
		}
		// as on a device, every stop asked for runs before the app's next message (a reply that
		// uploads the track must not come between two services' last writes)
		List<ServiceController<? extends Service>> stopping = new ArrayList<>();
		while ((i = shadowOf(app()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
			if (c != null) stopping.add(c);
		}
		// onDestroy is called directly, and only after every pending stop has been collected; the
		// looper is then drained once. Example: two queued starts and one stop of a started
		// service return 3.
		for (ServiceController<? extends Service> c : stopping) c.get().onDestroy();
		shadowOf(Looper.getMainLooper()).idle();
		return n + stopping.size();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(String name) {
		try {
			return (Class<? extends Service>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the device's GPS fix; the location stand-in reports it at its next scan */
	protected static void gps(double lat, double lon) {
		// Time and elapsed realtime are both set to now. The fix is stored as the last known
		// location and also delivered to listeners, so both ways of reading it see the same point.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		shadowOf(locationManager()).simulateLocation(l);
	}

	/** lets the location stand-in's 2 s scan run once */
	protected static void scan() {
		// Moves the main looper clock on by 2000 ms and runs every task that falls due in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	/** presses "确定" on the latest dialog */
	protected static void confirm() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the company's price table with one band for the current (and next) hour (price, first km, add price, add km) and dearer bands around it */
	protected void priceNow(String companyId, String price, String mileage, String addPrice, String addMileage) {
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		DriverState.Company co = server.state().companies.stream().filter(c -> c.id.equals(companyId)).findFirst().get();
		co.prices.clear();
		// the next hour too, so a run that crosses the hour keeps the band
		for (int hour = 0; hour < 24; hour++) {
			// Example: at hour 23, the rows for 23 and for 0 ((23 + 1) % 24) get the given values.
			// Every other row gets 10 first km at 99 and 99 for each further 1 km.
			boolean now = hour == h || hour == (h + 1) % 24;
			co.prices.add(row(String.valueOf(hour), String.valueOf(hour + 1), now ? mileage : "10", now ? price : "99",
					now ? addPrice : "99", now ? addMileage : "1"));
		}
	}

	private static DriverState.PriceRow row(String from, String to, String mileage, String price, String addPrice, String addMileage) {
		DriverState.PriceRow r = new DriverState.PriceRow();
		r.startTime = from; r.endTime = to; r.mileage = mileage; r.price = price; r.addPrice = addPrice; r.addMileage = addMileage;
		return r;
	}
}
