/*
 * Presents the account's extra options: picking an alarm ringtone, opening the recharge,
 * settlement and settlement-history screens, and changing the password in a dialog. The dialog and
 * its fields are built once in onCreate and reused. The confirm handler validates the three fields
 * before sending UpdatePasswordClient. A successful change clears the stored driver info and the
 * isLogin flag, then opens LoginActivity and closes this screen. The ringtone pick comes back
 * through onActivityResult under request code 2 and is stored with saveAlarm.
 */
package com.selrerex.daijia.driver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.DriverLoginEntity;
import com.selrerex.daijia.driver.network.UpdatePasswordClient;
import com.selrerex.daijia.driver.util.MyPost;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.uitls.ProgressDialog;

public class AccountMoreActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout btn_setalarm, online_recharge, driver_settle,
			settle_history, btn_update_password;
	private SharedPreferences userInfo;

	// 修改密码弹出框
	private View dialog_view;
	private Button imgbtn_cancel;
	private Button btn_sure;
	private Dialog update_dialog;
	private EditText et_oldpassword;
	private EditText et_userpassword;
	private EditText et_passwordsure;

	// 进度条
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_more);

		// Its isLogin flag is cleared after a successful password change.
		userInfo = this.getSharedPreferences("user_login", MODE_PRIVATE);

		btn_setalarm = (RelativeLayout) findViewById(R.id.btn_setalarm);
		online_recharge = (RelativeLayout) findViewById(R.id.online_recharge);
		driver_settle = (RelativeLayout) findViewById(R.id.driver_settle);
		settle_history = (RelativeLayout) findViewById(R.id.settle_history);
		btn_update_password = (RelativeLayout) findViewById(R.id.btn_update_password);

		// 弹出框
		dialog_view = this.getLayoutInflater().inflate(R.layout.accountdialog,
				null);
		btn_sure = (Button) dialog_view.findViewById(R.id.btn_sure);
		imgbtn_cancel = (Button) dialog_view.findViewById(R.id.imgbtn_cancel);

		// One dialog instance is kept for the whole activity, so cancelling and reopening it shows
		// whatever was typed before, because dismissing does not clear the fields.
		update_dialog = new Dialog(this, R.style.DialogStyle);
		update_dialog.addContentView(dialog_view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 输入框
		et_oldpassword = (EditText) dialog_view
				.findViewById(R.id.et_oldpassword);
		et_userpassword = (EditText) dialog_view
				.findViewById(R.id.et_userpassword);
		et_passwordsure = (EditText) dialog_view
				.findViewById(R.id.et_passwordsure);

		// 各个按钮添加监听
		btn_setalarm.setOnClickListener(this);
		online_recharge.setOnClickListener(this);
		driver_settle.setOnClickListener(this);
		settle_history.setOnClickListener(this);
		btn_update_password.setOnClickListener(this);

		// 弹出框内的按键
		imgbtn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_setalarm:// 设置闹钟

			// 系统过滤的只是闹铃的铃声
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			// 设置类型
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_ALARM);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置闹铃铃声");
			// 返回到当前界面
			startActivityForResult(intent, 2);
			break;
		case R.id.online_recharge:// 在线充值
			startActivity(new Intent(this, DriverRechargeActivity.class));
			break;
		case R.id.driver_settle:// 申请结算
			Intent settleIntent = new Intent(this, AccountSettleActivity.class);
			startActivity(settleIntent);

			break;
		case R.id.settle_history:// 历史结算
			Intent historyIntent = new Intent(this, AccountSettleHistoryActivity.class);
			startActivity(historyIntent);

			break;
		case R.id.btn_update_password:// 修改密码
			update_dialog.show();
			break;

		case R.id.btn_sure://确定修改
			// A progress dialog is fetched on every confirm tap, before the checks run, but it is
			// shown only once all of them pass.
			progressDialog = showDialog();
			// Checks run in order on trimmed text and stop at the first failure, so blank input
			// counts as empty. With old a, new a and confirm b, the user sees the same-password
			// message, not the mismatch one.
			if (et_oldpassword.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "原密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (et_userpassword.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "新密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (et_passwordsure.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "确认密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (et_userpassword.getText().toString().trim()
					.equals(et_oldpassword.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "新旧密码不能一样",
						Toast.LENGTH_SHORT).show();
			} else if (!et_userpassword.getText().toString().trim()
					.equals(et_passwordsure.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "新密码与确认密码不一致",
						Toast.LENGTH_SHORT).show();
			} else {
				progressDialog.show();

				// The trimmed old and new passwords are sent with the login name, and null goes in
				// the third argument.
				UpdatePasswordClient request = new UpdatePasswordClient(this.getLoginName(),et_oldpassword.getText().toString().trim(), null, et_userpassword.getText().toString().trim());
				Sender sender = new Sender();
				sender.send(request,new RequestListener<DriverLoginEntity>() {
					@Override
					public void onReceived(BaseResultEntity<DriverLoginEntity> result,IRequest<?> message) {
						// The result body is not read here; any received response goes down the
						// success path.
						MyPost.post(new Runnable() {
							public void run() {
								// Driver info and the isLogin flag are both cleared before
								// LoginActivity is started.
								AccountMoreActivity.this.cleanDriverInfo();
								update_dialog.dismiss();
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(), "修改成功",Toast.LENGTH_SHORT).show();
								// commit writes synchronously, so the flag is stored by the time
								// LoginActivity starts.
								userInfo.edit().putBoolean("isLogin", false).commit();

								Intent intent = new Intent(AccountMoreActivity.this, LoginActivity.class);
								startActivity(intent);
								// Finishing removes this screen from the back stack, so pressing
								// back from the login screen does not return here.
								AccountMoreActivity.this.finish();
							}
						});
					}
					@Override
					public void onError(Exception e, IRequest<?> message) {
						MyPost.post(new Runnable() {
							@Override
							public void run() {
								// On failure the password dialog stays open with its fields
								// intact, so the driver can correct them and confirm again.
								Toast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
							}
						});
					}
				});
			}

			break;
		case R.id.imgbtn_cancel:// 取消修改

			update_dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles only replies under request code 2 that carry data; every reply still reaches the
	 * superclass afterwards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 相应返回结果
		if (requestCode == 2 && data != null) {
			// 获取设置的铃声
			Uri uri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// The picker can return no URI, for example when silent is chosen, and then nothing is
			// saved; otherwise the URI is stored as its string form.
			if (uri != null) {
				saveAlarm(uri.toString());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
