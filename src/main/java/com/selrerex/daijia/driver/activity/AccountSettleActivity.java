/*
 * Lets a driver request a withdrawal and edit the account that receives it. onCreate fills the
 * labels from the driver's stored name, pay type and account number, starts an asynchronous
 * request for the balance, and opens an account-entry dialog when no account number is stored.
 * Confirming the dialog sends the new pay type and number through DriverAccountUpdateClient and
 * updates the labels on success, while the withdraw button validates the amount, sends
 * DriverSettleClient and moves to the history screen. Every network callback does its view work
 * inside MyPost.post, and the progress dialog field `dialog` is shared by both requests.
 */
package com.selrerex.daijia.driver.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.GetRevenueEntity;
import com.selrerex.daijia.driver.network.DriverAccountUpdateClient;
import com.selrerex.daijia.driver.network.DriverSettleClient;
import com.selrerex.daijia.driver.network.GetRevenueClient;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.result.entity.IResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MyPost;
import com.infinite.uitls.ProgressDialog;

public class AccountSettleActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_account_title,tv_account_money,edit_settle_money;
	private Button btn_settle_confirm,btn_update_settle_account,imgbtn_cancel,btn_sure;
	private ProgressDialog dialog;
	private TextView histroy_settle_type,histroy_settle_id;
	private EditText accountNumber;
	private Spinner spinner;
	/**
	 * Order matters: the selected position plus one is sent as the pay type code, and
	 * payTypes[payType - 1] turns that code back into the label shown.
	 */
	private static final String[] payTypes = { "支付宝", "银行卡", "其他" };
	/**
	 * Stays null until checkAccount builds a dialog, which is why onBackPressed checks for null
	 * first.
	 */
	private Dialog update_dialog;
	private View dialog_view;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_settle);
		initView();
		// Runs after initView, so the labels are already filled behind the dialog if it opens.
		checkAccount(getAccountNum());
	}

	/**
	 * A blank account opens a freshly built dialog on each call, and the accountNumber, spinner
	 * and btn_sure fields are replaced by that dialog's views, so onClick always reads the latest
	 * dialog.
	 */
	private void checkAccount(String account) {
		if(ValidateUtil.isNull(account)){
			update_dialog = new Dialog(this, R.style.DialogStyle);
			dialog_view = getLayoutInflater().inflate(R.layout.dialog_driverinfo,null);
			btn_sure = (Button) dialog_view.findViewById(R.id.btn_sure);
			imgbtn_cancel = (Button) dialog_view.findViewById(R.id.imgbtn_cancel);
			accountNumber = (EditText) dialog_view.findViewById(R.id.et_account_number);
			btn_sure.setOnClickListener(this);
			imgbtn_cancel.setOnClickListener(this);
			update_dialog.addContentView(dialog_view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, payTypes);
			adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			spinner = (Spinner)dialog_view.findViewById(R.id.pay_type);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
			// While the dialog is showing, Back closes both the dialog and the activity, so the
			// screen cannot be used without either entering an account or leaving.
			update_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean back = true;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						update_dialog.dismiss();
						finish();
						back = false;
					}
					return back;
				}
				
			});
			update_dialog.show();
		}
	}
	
	/** 初始化View **/
	private void initView() {
		histroy_settle_type = (TextView) findViewById(R.id.histroy_settle_type);
		histroy_settle_id = (TextView) findViewById(R.id.histroy_settle_id);
		
		tv_account_title = (TextView) findViewById(R.id.tv_account_title);
		tv_account_money = (TextView) findViewById(R.id.tv_account_money);
		edit_settle_money = (TextView) findViewById(R.id.edit_settle_money);
		btn_settle_confirm = (Button) findViewById(R.id.btn_settle_confirm);
		btn_update_settle_account = (Button) findViewById(R.id.btn_update_settle_account);
	
		tv_account_title.setText(getDriverName());
		// The balance arrives asynchronously, so tv_account_money keeps its layout text until the
		// response is posted.
		getSumMoney();
		btn_settle_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example "50" goes on to settleMoney, while "0", "12.5" or an empty field
				// shows the alert and sends nothing.
				if (!validateSettleMoney()) {
					showAlertDialog("无法提现！");
				}else{
					settleMoney();
				}
			}
		});

		btn_update_settle_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty string always passes the blank check, so this opens the dialog even
				// when an account is already stored.
				checkAccount("");
			}
		});

		histroy_settle_type.setText(getPayTypeName());
		histroy_settle_id.setText(getAccountNum());
	}

	/** 获取账单总结果 **/
	private void getSumMoney() {
		GetRevenueClient client = new GetRevenueClient(getDriverId(), "0", "0", null);
		Sender sender = new Sender();
		sender.send(client, new RequestListener<GetRevenueEntity>() {
			@Override
			public void onReceived(
					final BaseResultEntity<GetRevenueEntity> result,
					IRequest<?> original) {
				// The label update is posted through MyPost.post rather than done directly inside
				// the callback.
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						tv_account_money.setText(result.getMethod());
					}
				});
			}
			@Override
			public void onError(final Exception e, IRequest<?> original) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						showToast("无法得到余额!");
					}
				});
			}
		});
	}

	/** 验证提现金额是否合法 **/
	private boolean validateSettleMoney() {
		// The amount must be non-empty and parse as an integer greater than zero, so 0, negative
		// values, decimals and other text are refused.
		try {
			return ValidateUtil.isNull(edit_settle_money.getText() + "") == false
					&& Integer.valueOf(edit_settle_money.getText().toString()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * Only emptiness is checked, and a toast explains the refusal before false is returned.
	 */
	private boolean validateAccountInfo(){
		boolean flag = true;
		
		if(ValidateUtil.isNull(accountNumber.getText().toString())){
			showToast("账号不能为空");
			flag = false; 
		}
		return flag;
	}

	/** 提现 **/
	private void settleMoney() {
		// Stored in the shared field so each callback can dismiss it, and the isShowing checks
		// make the dismissal harmless if it was already closed.
		dialog = showDialog();
		dialog.show();
		// The raw field text is sent, which validateSettleMoney has just accepted as a positive
		// integer.
		DriverSettleClient client = new DriverSettleClient(getDriverId(),edit_settle_money.getText().toString());
		Sender sender = new Sender();
		sender.send(client, new RequestListener<IResultEntity>() {

			@Override
			public void onReceived(BaseResultEntity<IResultEntity> original,final IRequest<?> msg ) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						if 
						(dialog != null && dialog.isShowing()) dialog.dismiss();
						showToast("申请提现成功,请等候客服人员审核.");
						Intent intent = new Intent(AccountSettleActivity.this, AccountSettleHistoryActivity.class);
						startActivity(intent);
						// Finishing after opening the history means Back from the history screen
						// does not return to this form.
						finish();
					}
				});

			}

			@Override
			public void onError(final Exception e, IRequest<?> msg) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						showToast(e.getMessage());
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}
				});
			}
		});
	}

	/** 编辑银行账号信息 **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
				if(validateAccountInfo()){
					// Spinner positions are zero-based, so the first entry is sent as "1" and the
					// second as "2".
					final int payType = (spinner.getSelectedItemPosition()+1);
					dialog = showDialog();
					dialog.show();
								
					DriverAccountUpdateClient update = new DriverAccountUpdateClient(getDriverId(),payType+"",accountNumber.getText().toString());
					Sender sender = new Sender();
					sender.send(update, new RequestListener<IResultEntity>() {
								
						@Override
						public void onReceived(BaseResultEntity<IResultEntity> original, IRequest<?> request) {
							MyPost.post(new Runnable() {
								@Override
								public void run() {
									if(dialog != null && dialog.isShowing()){
										dialog.dismiss();
									}
									// For example payType 2 selects index 1, the second label in
									// payTypes.
									histroy_settle_type.setText(payTypes[payType-1]);
									histroy_settle_id.setText(accountNumber.getText().toString());
									// Hands the new number and pay type label to
									// updateAccountInfo, the same pair of values just written to
									// the two labels.
									updateAccountInfo(accountNumber.getText().toString(),payTypes[payType-1]);
									update_dialog.dismiss();
									showToast("账号修改成功");
								}
							});
									
						}
								
						@Override
						public void onError(Exception exception, IRequest<?> request) {
							MyPost.post(new Runnable() {
										
										@Override
										public void run() {
											// On failure the account dialog and the progress
											// dialog both close, and the activity finishes instead
											// of letting the driver retry.
											update_dialog.dismiss();
											if(dialog != null && dialog.isShowing()){
												dialog.dismiss();
											}
											showToast("账号修改失败");
											finish();
										}
									});
						}
					});
				}
			break;
		
		case R.id.imgbtn_cancel:
			// Cancel ends the whole activity, not only the dialog.
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Mirrors the dialog's key listener, so Back leaves the activity whether or not the key
		// reached the dialog.
		if (update_dialog!= null && update_dialog.isShowing()){
			update_dialog.dismiss();
			finish();
		}else{
			super.onBackPressed();
		}
	}
	
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		
		}
		
	}

}
