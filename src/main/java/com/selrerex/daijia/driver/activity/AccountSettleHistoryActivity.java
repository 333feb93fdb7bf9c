/*
 * Shows the driver's withdrawal history in a list. onCreate binds the ListView and immediately
 * requests the records while a progress dialog is shown. A received list is stored in a field,
 * then the adapter is attached in a posted runnable only when the list has entries. The progress
 * dialog is dismissed after both a successful response and an error.
 */
package com.selrerex.daijia.driver.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.adapter.SettleHistoryAdapter;
import com.selrerex.daijia.driver.entity.AccountEntity;
import com.selrerex.daijia.driver.network.DriverSettleHistoryClient;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.uitls.MyPost;
import com.infinite.uitls.ProgressDialog;

import java.util.ArrayList;

public class AccountSettleHistoryActivity extends BaseActivity {

	private ProgressDialog dialog;
	private ListView settle_history;
	private SettleHistoryAdapter adapter;
	private ArrayList<AccountEntity> accountEntities;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_settle_history);
		settle_history = (ListView) findViewById(R.id.settle_history);
		settleHistory();
	}
	/** 访问提现历史记录 **/
	private void settleHistory() {
		dialog = showDialog();
		dialog.show();
		
		DriverSettleHistoryClient client = new DriverSettleHistoryClient(
				getDriverId(), "0", "0");
		Sender sender = new Sender();
		sender.send(client, new RequestListener<AccountEntity>() {
			@Override
			public void onReceived(BaseResultEntity<AccountEntity> result,
					IRequest<?> msg) {
				// The cast runs inside the callback before posting, so getRespResult must return
				// an ArrayList or null for it to succeed.
				accountEntities = (ArrayList<AccountEntity>) result
						.getRespResult();
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// A null or empty result leaves the list with no adapter and shows no
						// message.
						if (accountEntities != null
								&& accountEntities.size() > 0) {
							adapter = new SettleHistoryAdapter(
									AccountSettleHistoryActivity.this,
									accountEntities);
							settle_history.setAdapter(adapter);
						}
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}
				});
			}
			@Override
			public void onError(final Exception e, IRequest<?> msg) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// The exception's own message is appended to the fixed failure text.
						showToast("查询历史失败 " + e.getMessage());
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}
				});
			}
		});
	}
}
