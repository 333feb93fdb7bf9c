package com.selrerex.daijia.driver.util;

import android.app.AlertDialog;

/**
 * 全局共用的对象.
 */
public class Constants {
	/**
	 * 新订单提示框 (同一时间只显示一个)
	 */
	public static AlertDialog alertDialog;
}
