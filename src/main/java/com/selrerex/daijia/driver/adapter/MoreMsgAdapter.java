/*
 * Lists system messages, each with a checkbox, and tracks which ones the user has ticked. Checked
 * state is kept per position in isSelected, seeded false for every message at construction. It is
 * mirrored as a list of the selected entities in checkBoxList, which callers read through
 * getCheckBoxList.
 */
package com.selrerex.daijia.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.SystemMsgEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreMsgAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	int count = 10;

	ViewHolder holder;
	/**
	 * Maps position to checked flag, with entries only for positions present at construction.
	 * getView unboxes the lookup, so a position missing from the map fails there.
	 */
	HashMap<Integer, Boolean> isSelected;
	private List<SystemMsgEntity> systemMsgEntitys;
	List<SystemMsgEntity> checkBoxList = new ArrayList<SystemMsgEntity>();


	public MoreMsgAdapter(Context context, List<SystemMsgEntity> systemMsgEntitys) {
		mContext = context;
		this.systemMsgEntitys = systemMsgEntitys;
		mInflater = LayoutInflater.from(mContext);
		if (count > systemMsgEntitys.size()) {
			count = systemMsgEntitys.size();
		}
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < systemMsgEntitys.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return systemMsgEntitys.size();
	}

	@Override
	public Object getItem(int position) {
		return systemMsgEntitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.more_list_item, null);
			holder = new ViewHolder();
			holder.tv_push = (TextView) convertView.findViewById(R.id.tv_push);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.more_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_push.setText(systemMsgEntitys.get(position).getTitle());

		// The recycled checkbox is reset from the map and its listener rebound, so it reflects and
		// toggles this position rather than the one it last showed.
		holder.checkBox.setChecked(isSelected.get(position));

		// A click toggles the flag. A newly checked message is appended to checkBoxList once;
		// unchecking takes it out again.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelected.get(position)) {
					isSelected.put(position, false);
					checkBoxList.remove(systemMsgEntitys.get(position));
				} else {
					isSelected.put(position, true);
					if (!checkBoxList.contains(systemMsgEntitys.get(position))) {
						checkBoxList.add(systemMsgEntitys.get(position));
						setCheckBoxList(checkBoxList);
					}
				}
				// Redraws the rows so every checkbox is set again from isSelected.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_push;
		CheckBox checkBox;
	}

	/**
	 * Returns the adapter's own list, so callers see later toggles.
	 */
	public List<SystemMsgEntity> getCheckBoxList() {
		return checkBoxList;
	}

	public void setCheckBoxList(List<SystemMsgEntity> checkBoxList) {
		this.checkBoxList = checkBoxList;
	}
}
