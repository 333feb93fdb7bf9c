/*
 * Checks the alarm-sound choice in SetAlarmActivity using Robolectric's media and activity
 * shadows. Every MediaPlayer created during a test is recorded, so playing can pick out the one
 * started player. Opening the screen plays the current alarm sound, and choosing a list row starts
 * the system ringtone picker. The returned URI is stored in the AlarmPreference and shown in its
 * summary; after the save button, it is shown and played on the next open.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.eays.cn.ui.AlarmPreference;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** SetAlarmActivity: the sound picked there is saved as alarm 1, shown again and played by Utils.play. */
@RunWith(RobolectricTestRunner.class)
public class SetAlarmActivityTest {
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void media() {
		// Gives every media source a 1000 ms duration and no preparation delay so players can
		// prepare and start; the listener records each player's shadow as it is created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void stopSound() {
		// Stops the sound Utils started so it does not carry over into the next test.
		Utils.stop(RuntimeEnvironment.getApplication());
	}

	/** the one sound playing (the picker's preview players are only prepared) */
	ShadowMediaPlayer playing() {
		List<ShadowMediaPlayer> started = new ArrayList<>();
		for (ShadowMediaPlayer p : players) if (p.getState() == ShadowMediaPlayer.State.STARTED) started.add(p);
		// Exactly one started player is required; none, or a second one, fails the test.
		assertEquals(1, started.size());
		return started.get(0);
	}

	@Test
	public void aPickedSoundIsSavedAsAlarmOneShownOnTheNextOpenAndPlayed() {
		SetAlarmActivity screen = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
		// nothing chosen yet: the default sound plays
		assertEquals(R.raw.anyi_new_order, playing().getSourceResId());
		AlarmPreference alarm = (AlarmPreference) screen.findPreference("alarm");
		String silent = screen.getString(R.string.silent_alarm_summary);
		assertEquals(silent, alarm.getSummary().toString());

		ListView rows = screen.findViewById(android.R.id.list);
		// Clicks the first row through the adapter's own view and id, as a tap would.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		Uri picked = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		assertEquals(picked, alarm.getAlert());
		assertNotEquals(silent, alarm.getSummary().toString());
		screen.findViewById(R.id.btn_create_order).performClick();

		// the first sound ends; on the next open the saved sound is shown and played
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		SetAlarmActivity again = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
		Preference shown = again.findPreference("alarm");
		assertEquals(picked, ((AlarmPreference) shown).getAlert());
		assertEquals(alarm.getSummary().toString(), shown.getSummary().toString());
		assertEquals(picked, playing().getSourceUri());
	}
}
