/*
 * Formats an epoch timestamp as a date-time string, and a duration as hours, minutes and seconds.
 */
package com.selrerex.daijia.driver.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化.
 */
public class DateUtil {

	/**
	 * @param millis 时间戳 (毫秒)
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime(long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return sdf.format(new Date(millis));
	}

	/**
	 * 时长显示
	 * @param ms 时长 (毫秒)
	 * @return HH:mm:ss
	 */
	public static String getFormatTime(long ms) {
		// The sign is dropped here and restored as a leading minus; e.g. -3723000 ms gives 3723 s,
		// printed as -01:02:03. Hours are not capped at 24.
		long seconds = Math.abs(ms) / 1000;
		long hour = seconds / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		return String.format(Locale.CHINA, "%s%02d:%02d:%02d", ms < 0 ? "-" : "", hour, minute, second);
	}
}
