/*
 * Starts a DriverServer before each test and publishes its URL in the driver.service.url system
 * property for the app to use. waitUntil() is the polling loop every test uses to let background
 * replies reach the main looper. loggedIn() writes the login prefs, so screens open as a logged-in
 * driver.
 */
package com.selrerex.daijia.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.selrerex.daijia.driver.server.DriverServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the replacement driver service on a free port and points the app at it.
 */
public abstract class ServerTestBase {
	protected DriverServer server;

	@Before
	public void startServer() throws Exception {
		server = DriverServer.start(0, null);
		System.setProperty("driver.service.url", server.url());
	}

	@After
	public void stopServer() {
		// replies still on their way are handled in this test, not posted into the next one's looper
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Sender-")));
		System.clearProperty("driver.service.url");
		server.stop();
	}

	/** idles the main looper until the condition holds (replies arrive on a background thread) */
	protected static void waitUntil(BooleanSupplier condition) {
		// The condition is tried after each looper idle, every 20 ms for up to 10 s; a condition
		// that never holds fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** the prefs LoginActivity saves after a successful login */
	protected static SharedPreferences prefs() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getSharedPreferences("user_login", Context.MODE_PRIVATE);
	}

	/** a driver logged in as LoginActivity leaves him (workStatus "0": on the main screen) */
	protected void loggedIn(String loginName) {
		prefs().edit().putBoolean("isLogin", true).putString("loginName", loginName)
				.putString("driverId", server.driver(loginName).id).putString("userName", server.driver(loginName).name)
				.putString("workStatus", "0").commit();
	}
}
