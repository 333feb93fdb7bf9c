/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * A plain container: it keeps its overlays, its controller's state and the views placed on
 * it (each with the GeoPoint of its LayoutParams), and draws no map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Null until animateTo or onRestoreInstanceState sets a centre, while the SDK's map always has
	 * one.
	 */
	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public float getZoomLevel() {
		return controller.zoom;
	}

	/**
	 * No zoom buttons appear here, unlike the SDK.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat("mapview_zoom", controller.zoom);
		if (controller.center != null) {
			outState.putIntArray("mapview_center", new int[] { controller.center.getLatitudeE6(),
					controller.center.getLongitudeE6() });
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		controller.zoom = savedInstanceState.getFloat("mapview_zoom", controller.zoom);
		int[] center = savedInstanceState.getIntArray("mapview_center");
		if (center != null) {
			controller.center = new GeoPoint(center[0], center[1]);
		}
	}

	/** Places a child view at a point of the map; align is a Gravity value. */
	public static class LayoutParams extends FrameLayout.LayoutParams {

		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height, align);
			this.point = point;
			this.align = align;
		}
	}
}
