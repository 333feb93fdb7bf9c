// Replacement for the outside library's MyPost, written from its callers:
// runs a Runnable on the main thread; called from network callbacks, timers and receivers.
package com.infinite.uitls;

import android.os.Handler;
import android.os.Looper;

public class MyPost {
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
