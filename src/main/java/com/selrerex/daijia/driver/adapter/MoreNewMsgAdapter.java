/*
 * Feeds a ListView one row per message: it inflates more_list_item, hides the check box and fills
 * tv_push with the message title. A recycled row carries its TextView in the view tag, so each row
 * looks that view up only once.
 */
package com.selrerex.daijia.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.SystemMsgEntity;

import java.util.List;

/**
 * New messages: one title per row, without the check box of the history list. The list is kept
 * by reference, so rows added to or removed from it show after notifyDataSetChanged().
 */
public class MoreNewMsgAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SystemMsgEntity> systemMsgEntitys;

	public MoreNewMsgAdapter(Context context, List<SystemMsgEntity> systemMsgEntitys) {
		mInflater = LayoutInflater.from(context);
		this.systemMsgEntitys = systemMsgEntitys;
	}

	@Override
	public int getCount() {
		// An empty list shows no rows.
		return systemMsgEntitys.size();
	}

	@Override
	public Object getItem(int position) {
		return systemMsgEntitys.get(position);
	}

	/**
	 * The id is the index in the list, which stays right when a list header shifts the positions.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_push;
		if (convertView == null) {
			// A null parent means the layout_ attributes on the row's root are not applied.
			convertView = mInflater.inflate(R.layout.more_list_item, null);
			// Hidden only at creation; recycled rows come from this adapter and so are already
			// hidden.
			convertView.findViewById(R.id.more_check).setVisibility(View.GONE);
			tv_push = (TextView) convertView.findViewById(R.id.tv_push);
			convertView.setTag(tv_push);
		} else {
			tv_push = (TextView) convertView.getTag();
		}
		tv_push.setText(systemMsgEntitys.get(position).getTitle());
		return convertView;
	}
}
