package com.selrerex.daijia.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.CouponEntity;
import com.eays.cn.ui.MarqueeTextView;
import com.infinite.uitls.CommonAdapter;

import java.util.List;

/**
 * Shows the source name of each coupon in a single marquee title.
 */
public class FinishOrderLayoutAdapter extends CommonAdapter<CouponEntity> {
	private Context context;

	public FinishOrderLayoutAdapter(List<CouponEntity> list, Context context) {
		super(list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, List<CouponEntity> list) {
		// A row is inflated once and reused; its title is set for every position.
		// getSourceName() must not be null, since toString() is called on it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.finish_order_layout_item, null);
		}
		MarqueeTextView title = (MarqueeTextView) convertView.findViewById(R.id.title);
		title.setText(list.get(position).getSourceName().toString());
		return convertView;
	}

}
