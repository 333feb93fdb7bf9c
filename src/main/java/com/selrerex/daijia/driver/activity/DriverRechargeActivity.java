/*
 * Shows a recharge amount that starts at 100 and changes in 50-yuan steps through the minus and
 * plus buttons, refreshing the amount text after each press. Both pay buttons lead to the same
 * toast, and no amount is sent anywhere.
 */
package com.selrerex.daijia.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.eays.cn.ui.TopLayout;

/**
 * 在线充值: the driver sets the amount with minus and plus and picks a way to pay. Payment is a
 * billing service outside the app; without it no payment completes, so the balance stays as it is.
 */
public class DriverRechargeActivity extends BaseActivity implements View.OnClickListener {

	/** The amount moves in steps of 50 yuan and never goes below one step. */
	private static final int STEP = 50;
	/**
	 * Held only in this activity, so it starts again at 100 when the screen is recreated.
	 */
	private int money = 100;
	private TopLayout toplayout;
	private TextView online_order_money;
	private Button btn_money_jian, btn_money_add, btn_recharge, btn_recharge_unionpay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_recharge);
		toplayout = (TopLayout) findViewById(R.id.toplayout);
		toplayout.setTopTitle(getString(R.string.online_recharge));
		online_order_money = (TextView) findViewById(R.id.online_order_money);
		btn_money_jian = (Button) findViewById(R.id.btn_money_jian);
		btn_money_add = (Button) findViewById(R.id.btn_money_add);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		btn_recharge_unionpay = (Button) findViewById(R.id.btn_recharge_unionpay);
		btn_money_jian.setOnClickListener(this);
		btn_money_add.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);
		btn_recharge_unionpay.setOnClickListener(this);
		online_order_money.setText(String.valueOf(money));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_money_jian:
			// Strictly greater, so 100 drops to 50, and a press at 50 shows the minimum toast and
			// leaves 50.
			if (money > STEP) {
				money -= STEP;
			} else {
				showToast("充值金额最少" + STEP + "元");
			}
			// Rewritten in both branches, so the text always matches money.
			online_order_money.setText(String.valueOf(money));
			break;
		case R.id.btn_money_add:
			// Each press adds one step, e.g. 100 becomes 150.
			money += STEP;
			online_order_money.setText(String.valueOf(money));
			break;
		case R.id.btn_recharge:
		case R.id.btn_recharge_unionpay:
			// The billing service answers unpaid, so nothing is charged and the balance stays.
			showToast("支付未完成，余额未变");
			break;
		}
	}
}
