/*
 * Lets the driver choose an alarm sound on a preference screen and save it as the alarm with id 1.
 * onCreate loads the preference XML, plays a sound through Utils.play, and pre-selects the alert
 * of any saved alarm 1. The create button replaces that alarm by deleting an existing one before
 * adding a new Alarm that carries the chosen alert.
 */
package com.selrerex.daijia.driver.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.util.Utils;
import com.eays.cn.ui.Alarm;
import com.eays.cn.ui.AlarmPreference;
import com.eays.cn.ui.Alarms;

public class SetAlarmActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	/**
	 * 闹铃
	 */
	private AlarmPreference mAlarmPref;
	private Button btn_create_order;
	public static final String PREFERENCES = "AlarmClock";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.set_alarm);
		btn_create_order = (Button) findViewById(R.id.btn_create_order);
		addPreferencesFromResource(R.xml.alarm_prefs);
		mAlarmPref = (AlarmPreference) findPreference("alarm");
		mAlarmPref.setOnPreferenceChangeListener(this);
		
		Utils.play(this);
		
		Alarm alarm= Alarms.getAlarm(getContentResolver(), 1);
		if(alarm!=null){
			mAlarmPref.setAlert(alarm.alert);
		}
		
		btn_create_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Alarm alarm = new Alarm();
				alarm.alert = mAlarmPref.getAlert();
				alarm.id=1;
				if(Alarms.getAlarm(getContentResolver(), 1)!=null){
					Alarms.deleteAlarm(SetAlarmActivity.this, 1);
				}
				Alarms.addAlarm(SetAlarmActivity.this, alarm);
			}
		});
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		
		if(pref == mAlarmPref) {
			mAlarmPref = (AlarmPreference) pref;	
			mAlarmPref.getAlert();					
			mAlarmPref.setSummary(pref.getSummary());
		}
		
		// Returning false tells the preference framework not to store newValue; the summary is
		// copied from the preference as it already stands.
		return false;
	}
}
