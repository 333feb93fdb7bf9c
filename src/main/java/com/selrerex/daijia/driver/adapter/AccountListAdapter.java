/*
 * Binds a list of revenue records to ListView rows, one record per row, showing date, income,
 * payout, balance and a type line. Rows are recycled. The first getView for a row inflates the
 * layout and caches its views in a ViewHolder stored as the row's tag, and later calls reuse that
 * holder. getCount, getItem and getItemId all read the list passed to the constructor, which the
 * adapter keeps by reference.
 */
package com.selrerex.daijia.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.GetRevenueEntity;
import com.eays.cn.ui.MarqueeTextView;
import com.infinite.network.sender.ValidateUtil;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
	private Context context;
	private List<GetRevenueEntity> getRevenueEntitys;

	public AccountListAdapter(Context context, List<GetRevenueEntity> getRevenueEntitys) {
		this.context = context;
		this.getRevenueEntitys = getRevenueEntitys;
	}

	@Override
	public int getCount() {
		return getRevenueEntitys.size();
	}

	@Override
	public Object getItem(int position) {
		return getRevenueEntitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.account_list_item, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_incom_data = (MarqueeTextView) convertView.findViewById(R.id.tv_incom_data);
			holder.tv_pay_data = (MarqueeTextView) convertView.findViewById(R.id.tv_pay_data);
			holder.tv_blance_data = (MarqueeTextView) convertView.findViewById(R.id.tv_blance_data);
			holder.tv_type_data = (MarqueeTextView) convertView.findViewById(R.id.tv_type_data);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetRevenueEntity getRevenueEntity = getRevenueEntitys.get(position);
		holder.tv_time.setText(getRevenueEntity.getCreateDate());
		// Each amount is the raw getter value after a yuan sign, with no number formatting
		// applied.
		holder.tv_incom_data.setText("￥" + getRevenueEntity.getRevenuePrice());
		holder.tv_pay_data.setText("￥" + getRevenueEntity.getPayPrice());
		holder.tv_blance_data.setText("￥" + getRevenueEntity.getBalance());
		// When isCheck is present, every "0" in it becomes "已入账" and then every "1" becomes "未入账".
		// So "0" shows as 已入账 and "1" as 未入账, appended after the type.
		if (!ValidateUtil.isNull(getRevenueEntity.getIsCheck())) {
			holder.tv_type_data.setText(getRevenueEntity.getType() + "  状态："
					+ getRevenueEntity.getIsCheck().replace("0", "已入账").replace("1", "未入账"));
		} else {
			holder.tv_type_data.setText(getRevenueEntity.getType());
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_time;
		MarqueeTextView tv_incom_data;
		MarqueeTextView tv_pay_data;
		MarqueeTextView tv_blance_data;
		MarqueeTextView tv_type_data;
	}

}
