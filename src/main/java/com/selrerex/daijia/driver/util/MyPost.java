/*
 * One shared main-looper Handler lets code on any thread queue work onto the UI thread.
 */
package com.selrerex.daijia.driver.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务交给主线程执行 (网络回调, 定时器, 服务中使用).
 */
public class MyPost {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void post(Runnable runnable) {
		handler.post(runnable);
	}
}
