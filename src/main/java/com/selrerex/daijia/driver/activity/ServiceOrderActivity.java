/*
 * Shows the driver's current service order and lets the driver call the customer or mark the order
 * finished. onCreate binds the views, wires both buttons to onClick and starts loadDatas, which
 * fetches one OrderEntity into the entity field and either fills the text views or switches to the
 * no-data view. Each button first asks for confirmation. Calling uses the loaded entity's phone
 * number. Finishing passes the order number to submitOrder, which sends it with the typed price
 * and closes the screen on success. Each request replaces the dialog field, and that request's
 * callback dismisses it.
 */
package com.selrerex.daijia.driver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.network.FinishServiceOrderClient;
import com.selrerex.daijia.driver.network.GetNotServicefinshOrderClient;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MyPost;
import com.infinite.uitls.ProgressDialog;

public class ServiceOrderActivity extends BaseActivity implements View.OnClickListener{
	// 拨打电话
	private Button btn_call;
	
	/**
	 * Asks for confirmation and then submits the loaded order as finished.
	 */
	private Button btn_finishorder;
	
	/**
	 * Price typed by the driver; it is sent with the finish request, or "0" is sent when its text
	 * passes the isNull check.
	 */
	private EditText et_orderprice;
	//公司名称
	private TextView company_name;
	//服务类型
	private TextView service_content;
	
	//订单号码
	private TextView order_number;
	// 用车地点
	private TextView start_address;
	// 用车时间
	private TextView start_time;
	// 顾客姓名
	private TextView user_name;
	// 用户电话
	private TextView user_phone_number;
	// 订单状态
	private TextView order_status;
	
	private TextView order_remark;
	
	

	// 显示内容层
	private LinearLayout layout_center;
	// 显示内容的订单
	private OrderEntity entity;
	/**
	 * Loading indicator, recreated by showDialog() at the start of each request, so a callback
	 * dismisses whichever dialog was created last.
	 */
	private ProgressDialog dialog;
	//暂无数据
	private TextView no_datas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_order);
		initView();
		// Listeners are attached before loadDatas starts, so both buttons can be pressed while
		// entity is still null; the confirm handlers check for that.
		btn_call.setOnClickListener(this);
		btn_finishorder.setOnClickListener(this);
		loadDatas();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btn_call = (Button) findViewById(R.id.btn_call);
		et_orderprice=(EditText)findViewById(R.id.et_orderprice);
		btn_finishorder=(Button)findViewById(R.id.btn_finishorder);
		order_number = (TextView) findViewById(R.id.order_number);
		start_address = (TextView) findViewById(R.id.start_address);
		start_time = (TextView) findViewById(R.id.start_time);
		user_name = (TextView) findViewById(R.id.user_name);
		order_status = (TextView) findViewById(R.id.order_status);
		order_remark=(TextView)findViewById(R.id.order_remark);
		no_datas=(TextView)findViewById(R.id.no_datas);
		company_name=(TextView)findViewById(R.id.company_name);
		service_content=(TextView)findViewById(R.id.service_content);
		user_phone_number=(TextView)findViewById(R.id.user_phone_number);
		layout_center=(LinearLayout)findViewById(R.id.layout_center);
	}
	/**
	 * 加载数据
	 */
	private void loadDatas() {
		dialog = showDialog();
		dialog.show();
		GetNotServicefinshOrderClient request = new GetNotServicefinshOrderClient(
				getDriverId(),"", 0, 0);
		new Sender().send(request, new RequestListener<OrderEntity>() {
			@Override
			public void onReceived(final BaseResultEntity<OrderEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// The entity field is set inside the posted runnable, so the click
						// handlers see the latest loaded order.
						entity = result.getRespSingResult();
						if(!ValidateUtil.isNull(entity)){
							order_number.setText(entity.getOrderNumber());
							start_address.setText(entity.getStartAddress());
							start_time.setText(entity.getStartDate());
							user_name.setText(entity.getUserName());
							order_status.setText(entity.getStatusName());
							user_phone_number.setText(entity.getUserPhoneNumber());
							company_name.setText(entity.getCompanyName());
							service_content.setText(entity.getServiceContent());
							order_remark.setText(entity.getRemark());
							no_datas.setVisibility(View.GONE);
							layout_center.setVisibility(View.VISIBLE);
						}
						// This check runs after the entity block, so a sum count of 0 or less
						// hides the details even when an entity was filled in. For example, a
						// result with an entity and sumCount "0" ends on the no-data view. When
						// the entity fails the check and the sum count is missing, both views keep
						// their current visibility.
						if (!ValidateUtil.isNull(result.getSumCount())
								&& Integer.parseInt(result.getSumCount()) <= 0) {
							no_datas.setVisibility(View.VISIBLE);
							layout_center.setVisibility(View.GONE);
						}
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// A failed load shows the error text and leaves only the no-data view
						// visible.
						showToast(e.getMessage());
						no_datas.setVisibility(View.VISIBLE);
						layout_center.setVisibility(View.GONE);
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});

			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_call:
			showDialog("系统提示", "是否拨打用户电话？", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog2, int which) {
					// No call is placed unless both the order and its phone number pass the check.
					// ACTION_CALL dials at once instead of opening the dialer, which requires the
					// CALL_PHONE permission.
					if(!ValidateUtil.isNull(entity)&&!ValidateUtil.isNull(entity.getUserPhoneNumber())){
						Intent intent = new Intent(Intent.ACTION_CALL, Uri    
				                .parse("tel:" + entity.getUserPhoneNumber()));    
				        startActivity(intent);  
					}
				}
			});
			break;
		case R.id.btn_finishorder:
			showDialog("系統提示", "是否完成订单？", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog2, int which) {
					// The order number is read when the driver confirms, not when the button was
					// clicked. If no order has loaded, confirming does nothing.
					if(!ValidateUtil.isNull(entity)){
						submitOrder(entity.getOrderNumber());
					}
				}
			});
			break;
		default:
			break;
		}
	}
	private void submitOrder(String orderNumber) {
		String orderPrice;
		// A blank price field sends "0"; "120" is sent as "120".
		if(ValidateUtil.isNull(et_orderprice.getText().toString())){
			orderPrice="0";
		}else{
			orderPrice=et_orderprice.getText().toString();
		}
		dialog = showDialog();
		dialog.show();
		FinishServiceOrderClient request = new FinishServiceOrderClient(getDriverId(), orderNumber, orderPrice, "");
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						// The toast and finish() run for any received result; its contents are not
						// read here.
						showToast("成功完成该订单！");
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						// Closing this screen returns the driver to whichever screen started it.
						finish();
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// On error the screen stays open, so the driver can confirm again.
						showToast(e.getMessage());
						if(dialog.isShowing()){
							dialog.dismiss();
						}
					}
				});
			}
		});
	}
	
}
