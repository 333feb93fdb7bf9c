/*
 * Maps each alarm id to a key such as alarm_1 in one private preferences file, and converts
 * between the stored text and Alarm objects; getAlarm reads, addAlarm writes and deleteAlarm
 * removes one entry.
 */
package com.eays.cn.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.selrerex.daijia.driver.activity.EasyApplication;

/**
 * Keeps the alarms in the SharedPreferences "AlarmClock", one entry per id holding the alert
 * Uri (an empty text for a silent alarm). An alarm keeps the id it is added with.
 */
public class Alarms {

	private static final String PREFERENCES = "AlarmClock";
	private static final String KEY = "alarm_";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The stored alarm with this id, or null when there is none. The alarms live in the
	 * application's preferences, which the resolver does not reach, so they are read through it.
	 */
	public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
		// The contentResolver argument is not used; the file is opened on the application
		// instance, so EasyApplication.onCreate must have run first.
		SharedPreferences preferences = getPreferences(EasyApplication.getInstance());
		if (!preferences.contains(KEY + alarmId)) {
			return null;
		}
		String alert = preferences.getString(KEY + alarmId, "");
		Alarm alarm = new Alarm();
		alarm.id = alarmId;
		// An empty stored text means silent, so the alert comes back null rather than as an empty
		// Uri.
		alarm.alert = alert.length() == 0 ? null : Uri.parse(alert);
		return alarm;
	}

	/** Stores the alarm under its own id, replacing any alarm with that id. */
	public static void addAlarm(Context context, Alarm alarm) {
		// commit writes the file before returning, so a getAlarm right after sees the new alert.
		getPreferences(context).edit()
				.putString(KEY + alarm.id, alarm.alert == null ? "" : alarm.alert.toString())
				.commit();
	}

	public static void deleteAlarm(Context context, int alarmId) {
		getPreferences(context).edit().remove(KEY + alarmId).commit();
	}
}
