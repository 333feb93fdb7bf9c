/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * Holds the colours of a TextItem (built as symbol.new Color(), as with the SDK).
 */
package com.baidu.mapapi.map;

public class Symbol {

	public class Color {
		public int alpha;
		public int red;
		public int green;
		public int blue;
	}
}
