/*
 * Plain stand-in for the Baidu location SDK (a device), written from the app's callers.
 * Only the scan span, GPS use and priority change what LocationClient does; the other
 * options are accepted and have no effect here.
 */
package com.baidu.location;

public class LocationClientOption {

	public static final int GpsFirst = 1;
	public static final int NetWorkFirst = 2;

	public enum LocationMode {
		Hight_Accuracy
	}

	/** Milliseconds between fixes while started; below 1000 means one fix per requestLocation. */
	int scanSpan;
	boolean openGps;
	int priority = GpsFirst;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** High accuracy uses GPS as well as the network. */
	public void setLocationMode(LocationMode mode) {
		if (mode == LocationMode.Hight_Accuracy) {
			openGps = true;
		}
	}

	/**
	 * Ignored here, so fixes keep Android's WGS84 coordinates; the SDK converts to the type named
	 * here, such as bd09ll.
	 */
	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void disableCache(boolean disableCache) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void setServiceName(String serviceName) {
	}
}
