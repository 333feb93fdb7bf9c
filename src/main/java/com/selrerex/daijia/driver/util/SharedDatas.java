/*
 * Stores the latest location fix as two strings in the location_datas preferences and reads them
 * back as a map. saveDatas writes both keys in one committed edit, and getDatas returns null
 * unless both are present, so callers must handle the time before any fix is saved.
 */
package com.selrerex.daijia.driver.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 最近一次定位的位置, 由定位服务保存.
 */
public class SharedDatas {
	public static final String PREFERENCES_NAME = "location_datas";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";

	/**
	 * 保存位置
	 */
	public static void saveDatas(Context context, double latitude, double longitude) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(LATITUDE, String.valueOf(latitude))
				.putString(LONGITUDE, String.valueOf(longitude)).commit();
	}

	/**
	 * @return 含 "longitude", "latitude" 的位置, 还没有定位时返回null
	 */
	public static Map<String, Object> getDatas(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String latitude = sp.getString(LATITUDE, null);
		String longitude = sp.getString(LONGITUDE, null);
		if (latitude == null || longitude == null) {
			return null;
		}
		// Values stay strings; callers parse them to doubles themselves.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(LONGITUDE, longitude);
		map.put(LATITUDE, latitude);
		return map;
	}
}
