/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * BMapManager keeps it but, with no network check and no key check, never calls it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
