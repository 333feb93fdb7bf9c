/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * Common type of everything MapView.getOverlays() holds; overlays draw nothing.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
