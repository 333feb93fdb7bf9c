// Replacement for the outside library's CommonAdapter, written from its one caller:
// a BaseAdapter over a list whose subclasses build each row from the list.
package com.infinite.uitls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
	protected List<T> list;

	public CommonAdapter(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, list);
	}

	public abstract View getView(int position, View convertView, List<T> list);
}
