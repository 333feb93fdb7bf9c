/*
 * Lays out, in code inside a RelativeLayout, a back ImageButton, a centered title and a hidden
 * right button, then applies the XML attributes over those defaults. Callers reach the parts
 * through setTopTitle, setLeftButtonClickListener and setOtherListener, or by the ids btn_back,
 * bar_title_id and btn_other. The back button's default click walks the context chain to find the
 * hosting activity and finishes it.
 */
package com.eays.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;

import java.util.Arrays;

/**
 * Title bar of the screens: a back button on the left (it closes the screen unless a caller sets
 * its own listener), the title in the middle and an optional button on the right. In XML the title
 * comes from the TopTitle attribute and the back button shows unless Backvisible is false.
 */
public class TopLayout extends RelativeLayout {

	private ImageButton btn_back;
	private TextView bar_title_id;
	private Button btn_other;

	public TopLayout(Context context) {
		// With no attributes the bar keeps its defaults: an empty title and a visible back button.
		this(context, null);
	}

	public TopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The views are built before the attributes are read, since the title and back visibility
		// are applied to them.
		initView(context);
		if (attrs != null) {
			// The ids must be sorted for obtainStyledAttributes, so each value is looked up by id.
			int[] ids = { R.attr.TopTitle, R.attr.Backvisible };
			Arrays.sort(ids);
			TypedArray a = context.obtainStyledAttributes(attrs, ids);
			String title = a.getString(Arrays.binarySearch(ids, R.attr.TopTitle));
			// Backvisible defaults to true, so only an explicit false hides the back button.
			boolean backVisible = a.getBoolean(Arrays.binarySearch(ids, R.attr.Backvisible), true);
			a.recycle();
			if (title != null) {
				setTopTitle(title);
			}
			btn_back.setVisibility(backVisible ? View.VISIBLE : View.GONE);
		}
	}

	private void initView(Context context) {
		// The superclass constructor has already applied any XML background, so this drawable is
		// only a fallback.
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.title_background);
		}
		setMinimumHeight(dip(48));
		int padding = dip(8);

		btn_back = new ImageButton(context);
		// Fixed ids let screens find these views with findViewById.
		btn_back.setId(R.id.btn_back);
		btn_back.setImageResource(R.drawable.nav_back);
		btn_back.setBackgroundColor(0);
		btn_back.setPadding(padding, padding, padding, padding);
		btn_back.setContentDescription(context.getString(R.string.back));
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.addRule(CENTER_VERTICAL);
		addView(btn_back, backParams);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
		});

		bar_title_id = new TextView(context);
		bar_title_id.setId(R.id.bar_title_id);
		bar_title_id.setTextColor(getResources().getColor(R.color.white));
		bar_title_id.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		bar_title_id.setSingleLine(true);
		bar_title_id.setGravity(Gravity.CENTER);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(bar_title_id, titleParams);

		btn_other = new Button(context);
		btn_other.setId(R.id.btn_other);
		btn_other.setVisibility(View.GONE);
		LayoutParams otherParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		otherParams.addRule(ALIGN_PARENT_RIGHT);
		otherParams.addRule(CENTER_VERTICAL);
		otherParams.rightMargin = padding;
		addView(btn_other, otherParams);
	}

	/**
	 * Converts dp to pixels and truncates, e.g. 8dp at density 1.33 gives 10.64, cast to 10
	 * pixels.
	 */
	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * A view's context can be a wrapper around the activity, so wrappers are unwrapped until an
	 * Activity appears. A context that is not a wrapper ends the search with null, and the back
	 * click then does nothing.
	 */
	private Activity getActivity() {
		Context context = getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/** 设置标题 */
	public void setTopTitle(String title) {
		bar_title_id.setText(title);
	}

	/** Replaces the default action of the back button, which closes the screen. */
	public void setLeftButtonClickListener(View.OnClickListener listener) {
		btn_back.setOnClickListener(listener);
	}

	/** Shows the right-hand button with the given text and click action. */
	public void setOtherListener(View.OnClickListener listener, String text) {
		btn_other.setText(text);
		btn_other.setOnClickListener(listener);
		btn_other.setVisibility(View.VISIBLE);
	}
}
