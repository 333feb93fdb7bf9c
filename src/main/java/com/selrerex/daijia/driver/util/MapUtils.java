/*
 * Converts degrees to integer micro-degrees for GeoPoint, truncating toward zero; e.g. 39.9151234
 * becomes 39915123.
 */
package com.selrerex.daijia.driver.util;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 地图坐标转换.
 */
public class MapUtils {

	/**
	 * 经纬度 (度) 转为地图点 (微度)
	 */
	public static GeoPoint convertGeoPoint(double latitude, double longitude) {
		return new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
	}
}
