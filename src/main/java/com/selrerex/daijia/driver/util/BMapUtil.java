/*
 * Builds a Baidu map text overlay labelled with the driver's position, converting degrees to map
 * micro-degrees through MapUtils.
 */
package com.selrerex.daijia.driver.util;

import com.baidu.mapapi.map.TextItem;

/**
 * 地图文字标注.
 */
public class BMapUtil {

	/**
	 * 在司机所在位置标注文字
	 */
	public static TextItem drawText(double latitude, double longitude) {
		TextItem item = new TextItem();
		item.pt = MapUtils.convertGeoPoint(latitude, longitude);
		item.text = "我的位置";
		item.fontSize = 24;
		return item;
	}
}
