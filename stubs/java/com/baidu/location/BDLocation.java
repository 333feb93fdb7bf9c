/*
 * Plain stand-in for the Baidu location SDK (a device), written from the app's callers.
 * One position fix. LocationClient fills it from Android's LocationManager.
 */
package com.baidu.location;

public class BDLocation {

	/** No fix yet (the default of a hand-built location). */
	public static final int TypeNone = 0;
	/** A fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No usable fix: latitude and longitude hold Double.MIN_VALUE (4.9E-324). */
	public static final int TypeCriteriaException = 62;
	/** A fix from the network provider. */
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeNone;
	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private float radius;
	private float derect;

	public BDLocation() {
	}

	BDLocation(int locType, double latitude, double longitude, float radius, float derect) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.derect = derect;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** Direction of travel in degrees (the SDK's spelling). */
	public float getDerect() {
		return derect;
	}

	public int getLocType() {
		return locType;
	}
}
