/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * Keeps the labels added to it; draws nothing.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class TextOverlay extends Overlay {

	private final List<TextItem> items = new ArrayList<TextItem>();

	public TextOverlay(MapView mapView) {
	}

	public void addText(TextItem item) {
		items.add(item);
	}

	public List<TextItem> getAllText() {
		return items;
	}
}
