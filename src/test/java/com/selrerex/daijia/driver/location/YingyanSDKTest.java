/*
 * Checks that the login screen's exit button sends an order's stored track points to a trace
 * service. The test points the driver.trace.url system property at the test server, writes a JSON
 * track file for the order under /sdcard/769daijia, and reads back what the server received. The
 * After method clears the property, deletes the file and removes any directories the test made.
 */
package com.selrerex.daijia.driver.location;

import static org.junit.Assert.assertEquals;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.activity.LoginActivity;
import com.selrerex.daijia.driver.server.DriverState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YingyanSDKTest extends ServerTestBase {

	private static final String ORDER = "20151024000011";
	private final File dir = new File("/sdcard/769daijia");
	private final File track = new File(dir, ORDER + ".txt");
	/**
	 * True only when this test created the directory, so cleanup never removes a directory that
	 * was already there.
	 */
	private boolean madeDir;

	@After
	public void removeTheTrack() {
		System.clearProperty("driver.trace.url");
		track.delete();
		if (madeDir) {
			dir.delete();
			// File.delete fails and returns false on a non-empty directory, so only directories
			// left empty are removed.
			dir.getParentFile().delete();
		}
	}

	@Test
	public void theExitButtonAddsTheOrdersTrackPointsToTheTraceService() throws Exception {
		System.setProperty("driver.trace.url", server.traceUrl());
		madeDir = !dir.exists() && dir.mkdirs();
		// the second point repeats the first and is skipped
		Files.write(track.toPath(), ("[{\"orderNumber\":\"" + ORDER + "\",\"lat\":\"39.9151\",\"lon\":\"116.4040\",\"createTime\":\"1445650000000\",\"distance\":\"0\"},"
				+ "{\"orderNumber\":\"" + ORDER + "\",\"lat\":\"39.9151\",\"lon\":\"116.4040\",\"createTime\":\"1445650010000\",\"distance\":\"0\"},"
				+ "{\"orderNumber\":\"" + ORDER + "\",\"lat\":\"39.9160\",\"lon\":\"116.4052\",\"createTime\":\"1445650020000\",\"distance\":\"145\"}]")
				.getBytes(StandardCharsets.UTF_8));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		login.findViewById(R.id.btn_exit).performClick();
		waitUntil(() -> server.tracePoints(ORDER).size() == 2);
		Thread.sleep(200); // no third point follows
		List<DriverState.TracePoint> points = server.tracePoints(ORDER);
		assertEquals(2, points.size());
		DriverState.TracePoint first = points.get(0), second = points.get(1);
		assertEquals(39.9151, first.latitude, 0);
		assertEquals(116.4040, first.longitude, 0);
		assertEquals("1445650000000", first.locTime);
		// seq counts only the points that were sent, so the skipped duplicate takes no number and
		// the third point in the file goes out as seq 2.
		assertEquals("1", first.seq);
		assertEquals("3", first.coordType);
		assertEquals("not", first.dispatchState);
		assertEquals(39.9160, second.latitude, 0);
		assertEquals("1445650020000", second.locTime);
		assertEquals("2", second.seq);
	}
}
