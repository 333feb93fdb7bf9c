/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * The position MyLocationOverlay shows.
 */
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
	/** Accuracy circle in metres. */
	public float accuracy;
	/** Heading in degrees. */
	public float direction;
}
