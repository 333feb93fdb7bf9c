/*
 * Tracks open activities through weak references, so the list never keeps a closed screen alive;
 * clearAll finishes every live one and empties the list. Both methods lock on the class.
 */
package com.selrerex.daijia.driver.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 已打开的界面, 退出程序时全部关闭.
 */
public class StackConstants {
	private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static synchronized void add(Activity activity) {
		// Scans backwards so removals keep indices valid, pruning collected, finishing and
		// duplicate entries before the activity is appended at the end.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (a == null || a.isFinishing() || a == activity) {
				activities.remove(i);
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}

	public static synchronized void clearAll() {
		for (WeakReference<Activity> ref : activities) {
			Activity a = ref.get();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}
}
