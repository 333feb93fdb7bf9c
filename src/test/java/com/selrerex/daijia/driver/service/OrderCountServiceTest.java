/*
 * Tests the new-order alert end to end. Before each test driver1 is logged in with isroborder on,
 * media players report a length of 3000 ms, and each created player is recorded. poll creates an
 * OrderCountService and returns the first com.easy.cn.newOrder broadcast, whose orderCount extra
 * carries the server's waiting count. After each test the created services are destroyed,
 * Utils.stop runs, and the shared Constants.alertDialog is dismissed and nulled so no prompt
 * carries into the next test.
 */
package com.selrerex.daijia.driver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.activity.WaitOrderActivity;
import com.selrerex.daijia.driver.util.Constants;
import com.selrerex.daijia.driver.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** The new-order alert: OrderCountService polls getNotice, OrderNotificationReceiver shows the prompt. */
@RunWith(RobolectricTestRunner.class)
public class OrderCountServiceTest extends ServerTestBase {
	static final String NEW_ORDER = "com.easy.cn.newOrder";
	/**
	 * Every service created is kept so the After method can destroy it even when a test fails
	 * midway.
	 */
	private final List<ServiceController<OrderCountService>> services = new ArrayList<>();
	/**
	 * Filled by the create listener with one entry per MediaPlayer the app builds, in creation
	 * order.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private Application app;

	@Before
	public void grabOrderOn() {
		app = RuntimeEnvironment.getApplication();
		loggedIn("driver1");
		prefs().edit().putBoolean("isroborder", true).commit();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void stopServices() {
		for (ServiceController<OrderCountService> s : services) s.destroy();
		Utils.stop(app);
		if (Constants.alertDialog != null) Constants.alertDialog.dismiss();
		Constants.alertDialog = null;
	}

	/** starts the service and waits for its first poll's broadcast */
	Intent poll() {
		// Broadcasts from earlier polls are cleared first so that the intent returned belongs to
		// this poll.
		shadowOf(app).clearBroadcastIntents();
		services.add(Robolectric.buildService(OrderCountService.class).create());
		waitUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> NEW_ORDER.equals(i.getAction())));
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> NEW_ORDER.equals(i.getAction())).findFirst().get();
	}

	@Test
	public void waitingOrdersPlayTheAlertAndThePromptsOkOpensTheWaitingList() {
		assertEquals("3", poll().getStringExtra("orderCount"));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("示例出行提醒：您有3订单可接!", shadowOf(prompt).getMessage().toString());
		assertEquals(1, players.size());
		assertEquals(R.raw.anyi_new_order, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WaitOrderActivity.class.getName(), next.getComponent().getClassName());
		// The activity is started from outside any activity, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK set.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void aCountOfZeroStopsTheSoundAndClosesThePrompt() {
		poll();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The first service is destroyed before the second poll, so only one service is polling
		// when the count drops to 0.
		services.remove(0).destroy();
		// the driver takes an order: with one in hand he may take no other
		server.call("RobOrder2", Map.of("OrderNumber", "20151024000011", "DriverID", "1001", "pageIndex", "0", "pageSize", "0"));

		assertEquals("0", poll().getStringExtra("orderCount"));
		waitUntil(() -> !prompt.isShowing());
		assertEquals(1, players.size());
		// No new player is created; the same one is no longer in the started state.
		assertFalse(players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
	}

	@Test
	public void aDestroyedServiceStopsPolling() {
		// The Timer threads alive beforehand are recorded, and after destroy the live set must
		// shrink back within them, which shows the service's Timer thread has ended.
		Set<Thread> before = timers();
		Robolectric.buildService(OrderCountService.class).create().destroy();
		waitUntil(() -> before.containsAll(timers()));
	}

	/** the live threads of java.util.Timer */
	private static Set<Thread> timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}
}
