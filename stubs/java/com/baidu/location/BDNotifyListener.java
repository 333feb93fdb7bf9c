/*
 * Plain stand-in for the Baidu location SDK (a device), written from the app's callers.
 * The app only subclasses it and never registers one, so nothing calls onNotify.
 */
package com.baidu.location;

public abstract class BDNotifyListener {

	public void onNotify(BDLocation location, float distance) {
	}
}
