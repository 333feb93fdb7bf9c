/*
 * Picks an alarm ringtone on AccountMoreActivity and checks two things: the chosen URI is stored
 * under the "aralm" pref, and OrderCountService then plays it. ShadowMediaPlayer is given media
 * info so that players can be prepared and started. Every created player is recorded so the test
 * can wait for the last one to start. stopAlert() tears down the service, the sound and the shared
 * alert dialog.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.service.OrderCountService;
import com.selrerex.daijia.driver.util.Constants;
import com.selrerex.daijia.driver.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** AccountMoreActivity's sound button: the ringtone picked there is the new-order alert. */
@RunWith(RobolectricTestRunner.class)
public class AccountMoreSoundTest extends ServerTestBase {
	private ServiceController<OrderCountService> service;

	@After
	public void stopAlert() {
		if (service != null) service.destroy();
		// Utils.stop and the Constants.alertDialog cleanup act on static state that outlives the
		// test instance; the field is set back to null so the next test starts with no dialog.
		Utils.stop(RuntimeEnvironment.getApplication());
		if (Constants.alertDialog != null) Constants.alertDialog.dismiss();
		Constants.alertDialog = null;
	}

	@Test
	public void thePickedSoundIsKeptAndPlaysForNewOrders() {
		loggedIn("driver1");
		AccountMoreActivity screen = Robolectric.buildActivity(AccountMoreActivity.class).setup().get();
		screen.findViewById(R.id.btn_setalarm).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		assertEquals(RingtoneManager.TYPE_ALARM, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
		// the picker's "default" entry
		Uri picked = Settings.System.DEFAULT_ALARM_ALERT_URI;
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		assertEquals(picked.toString(), prefs().getString("aralm", null));

		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every source reports a 3000 ms duration, so any URI can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		prefs().edit().putBoolean("isroborder", true).commit();
		service = Robolectric.buildService(OrderCountService.class).create();
		// The newest player is the one checked, and the wait ends only once it reaches STARTED.
		waitUntil(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(picked, players.get(players.size() - 1).getSourceUri());
	}
}
