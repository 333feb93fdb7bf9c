/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * One label of a TextOverlay (util.BMapUtil.drawText builds it); nothing draws it.
 */
package com.baidu.mapapi.map;

import android.graphics.Typeface;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class TextItem {

	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_TOP = 1;
	public static final int ALIGN_BOTTOM = 2;

	public GeoPoint pt;
	public String text;
	public int fontSize;
	public Symbol.Color fontColor;
	public Symbol.Color bgColor;
	public Typeface typeface;
	public int align;
}
