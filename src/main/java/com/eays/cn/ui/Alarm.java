/*
 * Holder for one alarm's id and sound, filled and stored by Alarms.
 */
package com.eays.cn.ui;

import android.net.Uri;

/**
 * A stored alert sound. Alarm 1 is the sound for new orders; a null alert means silent.
 */
public class Alarm {

	public int id;
	public Uri alert;

	public Alarm() {
	}
}
