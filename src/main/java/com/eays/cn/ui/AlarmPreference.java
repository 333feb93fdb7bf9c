/*
 * Lets the user pick an alert sound and keeps it in memory only. A picker result reaches setAlert
 * through onActivityResult or through the framework's onSaveRingtone. onRestoreRingtone hands the
 * current value back, so the picker opens on it.
 */
package com.eays.cn.ui;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import com.selrerex.daijia.driver.R;

/**
 * A ringtone picker preference that holds the chosen alert Uri itself instead of persisting it;
 * the screen reads it with getAlert() and stores it as an alarm. The summary shows the sound's
 * title, or that it is silent.
 */
public class AlarmPreference extends RingtonePreference {

	private Uri mAlert;
	/**
	 * Set when the picker intent is built and cleared on the next result, so a result that arrives
	 * before any pick leaves the alert alone.
	 */
	private boolean picking;

	public AlarmPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSummary(R.string.silent_alarm_summary);
	}

	@Override
	protected void onPrepareRingtonePickerIntent(Intent ringtonePickerIntent) {
		super.onPrepareRingtonePickerIntent(ringtonePickerIntent);
		picking = true;
	}

	/**
	 * The pick is recorded whatever the change listener answers: the screen's listener returns
	 * false, which would keep the framework from calling onSaveRingtone.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (picking) {
			picking = false;
			// A cancelled picker returns no data, so the alert stays; choosing silent returns the
			// extra with a null Uri, which setAlert shows as silent.
			if (data != null && data.hasExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)) {
				setAlert((Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
			}
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveRingtone(Uri ringtoneUri) {
		setAlert(ringtoneUri);
	}

	@Override
	protected Uri onRestoreRingtone() {
		return mAlert;
	}

	public void setAlert(Uri alert) {
		mAlert = alert;
		if (alert != null) {
			Ringtone r = RingtoneManager.getRingtone(getContext(), alert);
			// When no ringtone can be made for the Uri, the summary keeps its previous text,
			// though mAlert already holds the new Uri.
			if (r != null) {
				setSummary(r.getTitle(getContext()));
			}
		} else {
			setSummary(R.string.silent_alarm_summary);
		}
	}

	public Uri getAlert() {
		return mAlert;
	}
}
