/*
 * Plain stand-in for the Baidu location SDK (a device), written from the app's callers.
 * LocationClient calls onReceiveLocation on the main thread; onReceivePoi is never called.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
