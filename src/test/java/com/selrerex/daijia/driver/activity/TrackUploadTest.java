/*
 * Checks how a finished order's recorded track leaves the device. The meter is opened and started
 * with openMeter and confirm, and GPS fixes are fed in with gps and scan. Ending the drive then
 * uploads the file_distance_ file for the order through the server's UploadOrderPosition function,
 * and clears both the file and the FinishOrderDistanceDBService rows. The second test seeds two
 * leftover orders and shows that each MainActivity launch uploads just one of them.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrerex.daijia.driver.MeterTestBase;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.FinishOrderDistanceEntity;
import com.selrerex.daijia.driver.server.DriverState;
import com.selrerex.daijia.driver.sqlite.FinishOrderDistanceDBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TrackUploadTest extends MeterTestBase {
	private static final String ORDER = "20151024000013";

	/**
	 * Returns the first recorded call to UploadOrderPosition, or null while none has arrived, so
	 * tests can wait on it turning non-null.
	 */
	private DriverState.Upload upload() {
		return server.uploads().stream().filter(u -> "UploadOrderPosition".equals(u.function)).findFirst().orElse(null);
	}

	@Test
	public void theFinishedOrdersTrackIsUploadedAndTheLocalRecordsCleared() {
		loggedIn("driver1");
		Robolectric.buildActivity(MainActivity.class).setup();
		FinishOrderByServiceActivity meter = openMeter(ORDER);
		// The first press of btn_finish starts the drive; the same button pressed again further
		// down ends it, and ending it is what leads to the upload.
		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		gps(39.935, 116.455);
		runServices();
		scan();
		gps(39.945, 116.455);
		scan();
		// The two fixes differ by 0.01 degrees of latitude, about 1.1 km, which the meter shows as
		// "1.1"; the track file is checked only after points have been recorded.
		waitUntil(() -> "1.1".equals(text(meter, R.id.mileage)));
		File track = new File(app().getFilesDir(), "file_distance_" + ORDER);
		assertTrue(track.exists());

		meter.findViewById(R.id.btn_finish).performClick();
		confirm();
		runServices();
		waitUntil(() -> upload() != null && !track.exists());
		DriverState.Upload u = upload();
		assertEquals(ORDER, u.orderNumber);
		assertEquals("file_distance_" + ORDER, u.fileName);
		assertTrue(new String(u.bytes, StandardCharsets.UTF_8).contains("39.945"));
		assertEquals("5", server.order(ORDER).status);
		waitUntil(() -> new FinishOrderDistanceDBService(app()).getAll().isEmpty());
	}

	@Test
	public void tracksLeftFromEarlierRunsAreUploadedOneEachTimeMainActivityOpens() throws Exception {
		FinishOrderDistanceDBService db = new FinishOrderDistanceDBService(app());
		String[] orders = { "20151020000001", "20151020000002" };
		File[] tracks = new File[orders.length];
		// Each seeded order gets both a table row and a track file with one JSON point, under the
		// same file_distance_ naming the first test sees the app produce.
		for (int i = 0; i < orders.length; i++) {
			FinishOrderDistanceEntity e = new FinishOrderDistanceEntity();
			e.setOrderNumber(orders[i]);
			e.setLat("39.913");
			e.setLon("116.418");
			e.setDistance("14200.0");
			db.insert(e);
			tracks[i] = new File(app().getFilesDir(), "file_distance_" + orders[i]);
			try (FileOutputStream out = new FileOutputStream(tracks[i])) {
				out.write("[{\"lat\":\"39.913\",\"lon\":\"116.418\",\"distance\":\"14200.0\"}]".getBytes(StandardCharsets.UTF_8));
			}
		}
		loggedIn("driver1");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> upload() != null && !tracks[0].exists());
		assertEquals(orders[0], upload().orderNumber);
		assertTrue(new String(upload().bytes, StandardCharsets.UTF_8).contains("14200.0"));
		// the other order's records stay for its own upload, the next time the screen opens
		assertEquals(1, db.getAll().size());
		assertEquals(orders[1], db.getAll().get(0).getOrderNumber());
		assertTrue(tracks[1].exists());

		// A second MainActivity launch takes the remaining order, leaving no rows and no file.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> !tracks[1].exists());
		assertTrue(db.getAll().isEmpty());
	}
}
