/*
 * Builds a popup in code, with a colored title bar over a list of coupons, and shows it centered
 * over the activity. The caller sets a dismiss listener, calls show(), and reads getSelectItem()
 * inside that listener. A row tap stores the coupon and then dismisses; back or an outside tap
 * dismisses with the selection still null.
 */
package com.eays.cn.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.adapter.FinishOrderLayoutAdapter;
import com.selrerex.daijia.driver.entity.CouponEntity;

import java.util.List;

/**
 * Popup over the screen that lists the coupons (discount types) under a title. Tapping a row
 * records it as the selection and closes the popup; closing it otherwise (back, a tap outside)
 * leaves the selection null. The dismiss listener runs after either.
 */
public class FinishOrderCouponLayout {

	private Activity activity;
	/**
	 * The same list backs the adapter and the click lookup, so a row's position is its index here.
	 */
	private List<CouponEntity> list;
	private PopupWindow popupWindow;
	private CouponEntity selectItem;

	public FinishOrderCouponLayout(Activity activity, List<CouponEntity> list, String title) {
		this.activity = activity;
		this.list = list;

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundResource(R.color.white);

		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(activity.getResources().getColor(R.color.white));
		titleView.setBackgroundResource(R.color.main_color);
		titleView.setGravity(Gravity.CENTER);
		// 10dp in pixels, e.g. 20 at density 2.0.
		int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
		titleView.setPadding(padding, padding, padding, padding);
		content.addView(titleView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView data_list = new ListView(activity);
		data_list.setAdapter(new FinishOrderLayoutAdapter(list, activity));
		data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The choice is stored before closing, so the dismiss listener can read it.
				selectItem = FinishOrderCouponLayout.this.list.get(position);
				popupWindow.dismiss();
			}
		});
		content.addView(data_list, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Four fifths of the screen width, e.g. 864 pixels on a 1080-pixel screen; the height
		// follows the content.
		int width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		// The last argument makes the popup focusable, which it needs in order to receive the back
		// key.
		popupWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets back and a tap outside close the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Replaces any earlier listener; set it before show() so the dismiss after a tap is seen.
	 */
	public void setListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	public void show() {
		// Clears the last choice, so a popup that is reopened and then dismissed without a tap
		// reports null, not the previous coupon.
		selectItem = null;
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/** The tapped coupon, or null when the popup was closed without a choice. */
	public CouponEntity getSelectItem() {
		return selectItem;
	}
}
