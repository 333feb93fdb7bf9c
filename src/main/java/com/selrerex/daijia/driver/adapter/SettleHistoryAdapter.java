/*
 * Shows a driver's settlement history, one account record per row, with name, amount, account id,
 * pay type, date and a review status. Rows are recycled through a ViewHolder kept in the row's
 * tag, so views are looked up only when a row is first inflated.
 */
package com.selrerex.daijia.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.AccountEntity;

import java.util.List;

public class SettleHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<AccountEntity> accountEntities;

	public SettleHistoryAdapter(Context context, List<AccountEntity> accountEntities) {
		this.context = context;
		this.accountEntities = accountEntities;
	}

	@Override
	public int getCount() {
		return accountEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return accountEntities.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.account_settle_history_item, null);
			holder.tv_account_title = (TextView) convertView.findViewById(R.id.tv_account_title);
			holder.tv_histroy_settle_money = (TextView) convertView.findViewById(R.id.tv_histroy_settle_money);
			holder.tv_histroy_settle_id = (TextView) convertView.findViewById(R.id.tv_histroy_settle_id);
			holder.tv_histroy_settle_type = (TextView) convertView.findViewById(R.id.tv_histroy_settle_type);
			holder.tv_histroy_settle_time = (TextView) convertView.findViewById(R.id.tv_histroy_settle_time);
			holder.tv_histroy_settle_status = (TextView) convertView.findViewById(R.id.tv_histroy_settle_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, so a recycled row never keeps text from its previous
		// record.
		AccountEntity accountEntity = accountEntities.get(position);
		holder.tv_account_title.setText(accountEntity.getDriverName());
		holder.tv_histroy_settle_money.setText(accountEntity.getSettleMoney());
		holder.tv_histroy_settle_id.setText(accountEntity.getAccountID());
		holder.tv_histroy_settle_type.setText(accountEntity.getPayType());
		holder.tv_histroy_settle_time.setText(accountEntity.getCreateDate());
		// The literal is on the left, so a null checkStatus does not throw. "3" maps to the fail
		// text, "0" to the pass text, and anything else, null included, to
		// histroy_settle_check_value.
		if ("3".equals(accountEntity.getCheckStatus())) {
			holder.tv_histroy_settle_status.setText(R.string.histroy_settle_fail_value);
		} else {
			if ("0".equals(accountEntity.getCheckStatus())) {
				holder.tv_histroy_settle_status.setText(R.string.histroy_settle_pass_value);
			} else {
				holder.tv_histroy_settle_status.setText(R.string.histroy_settle_check_value);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_account_title;
		TextView tv_histroy_settle_money;
		TextView tv_histroy_settle_id;
		TextView tv_histroy_settle_type;
		TextView tv_histroy_settle_time;
		TextView tv_histroy_settle_status;
	}

}
