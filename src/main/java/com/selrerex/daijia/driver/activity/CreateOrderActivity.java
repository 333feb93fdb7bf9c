/*
 * Lets the driver enter a customer's phone, name, start address and start time and create an order
 * for them. onCreate binds the views, wires the two buttons and puts the current time in the start
 * field. The time button opens a custom date and time picker that rewrites that field, and the
 * create button asks for confirmation before createOrder sends a CreateOrderClient request through
 * Sender while a progress dialog is shown.
 */
package com.selrerex.daijia.driver.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.network.CreateOrderClient;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.uitls.MyPost;
import com.infinite.uitls.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateOrderActivity extends BaseActivity implements View.OnClickListener {
	private EditText client_phone, start_address, client_name;
	private TextView start_time;
	private Button btn_edittime, btn_sure, btn_cancel, btn_create_order;
	private DatePicker date;
	private TimePicker time;
	/**
	 * This activity's own progress dialog, set by createOrder and dismissed in both request
	 * callbacks; it is separate from the private field in BaseActivity.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_order);
		initView();
		setListener();
		setData();

	}

	private void initView() {
		client_phone = (EditText) findViewById(R.id.client_phone);
		client_name = (EditText) findViewById(R.id.client_name);
		start_address = (EditText) findViewById(R.id.start_address);
		start_time = (TextView) findViewById(R.id.start_time);
		btn_edittime = (Button) findViewById(R.id.btn_edittime);
		btn_create_order = (Button) findViewById(R.id.btn_create_order);
	}

	private void setListener() {
		btn_edittime.setOnClickListener(this);
		btn_create_order.setOnClickListener(this);
	}

	private void setData() {
		Date date = new Date();
		// The initial value includes seconds, while the picker writes the time without seconds, so
		// the server can receive either form.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		start_time.setText(mSimpleDateFormat.format(date));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_edittime:
				createDialog();
				break;
			case R.id.btn_create_order:
				// Uses BaseActivity's confirm dialog: only the positive button calls createOrder,
				// and the cancel button just closes the dialog.
				showDialog("系统提示", "是否创建订单？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						createOrder();
					}
				});

				break;

			default:
				break;
		}
	}

	public void createDialog() {
		// 自定义日期选择对话框
		final Dialog dateDialog = new Dialog(this, R.style.DialogStyle);

		// The layout is inflated again on every call, so date, time, btn_sure and btn_cancel
		// always point at the dialog currently on screen.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
		date = (DatePicker) view.findViewById(R.id.date);
		time = (TimePicker) view.findViewById(R.id.time);
		btn_sure = (Button) view.findViewById(R.id.btn_sure);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateDialog.dismiss();
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String getmonth;
				String getday;
				String gethour;
				String getminute;
				// DatePicker的月份从0开始
				int month = date.getMonth() + 1;
				if (month > 9) {
					getmonth = month + "";
				} else {
					getmonth = "0" + month;
				}
				if (date.getDayOfMonth() > 9) {
					getday = date.getDayOfMonth() + "";
				} else {
					getday = "0" + date.getDayOfMonth();
				}
				if (time.getCurrentHour() > 9) {
					gethour = "" + time.getCurrentHour();
				} else {
					gethour = "0" + time.getCurrentHour();
				}
				if (time.getCurrentMinute() > 9) {
					getminute = "" + time.getCurrentMinute();
				} else {
					getminute = "0" + time.getCurrentMinute();
				}
				// Produces "year-MM-dd HH:mm", for example a year followed by "-03-05 09:07".
				start_time.setText(date.getYear() + "-" + getmonth + "-" + getday + " " + gethour + ":" + getminute);
				dateDialog.dismiss();
			}
		});
		dateDialog.setContentView(view);
		dateDialog.show();
	}

	public void createOrder() {
		// Shown before the request is built so the screen is covered while the call is in flight.
		dialog = showDialog();
		dialog.show();
		// Sends the driver id, the three text fields, the start time text as shown and the city id
		// from preferences, with an empty final argument.
		CreateOrderClient request = new CreateOrderClient(getDriverId(), client_phone.getText().toString(), client_name.getText().toString(),start_time.getText().toString(), start_address
				.getText().toString(), getAddressId(), "");
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						showToast("创建订单成功");
						finish();
					}
				});
			}
			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					
					@Override
					public void run() {
						dialog.dismiss();
						showToast(e.getMessage());
					}
				});
				
			}});

	}
}
