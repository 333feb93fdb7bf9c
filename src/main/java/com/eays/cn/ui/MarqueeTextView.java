/*
 * Turns a TextView built in code or from XML into a single-line marquee that repeats forever, by
 * running the same setup from every constructor.
 */
package com.eays.cn.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView that scrolls text too long for it (marquee) without needing the focus, so
 * several of them can scroll at once in a row or a list.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The marquee needs a single line; on several lines the text wraps and never scrolls.
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 makes the marquee repeat without end.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * The marquee only runs in a focused view, so this view always says it has the focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
