/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * The map engine draws nothing, so there is nothing to start or stop, and there is no key
 * check: init succeeds and the general listener is never called.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
