/*
 * Shows one order's details and lets the driver submit its completion, ask the customer to pay in
 * the app, photograph and upload a picture, or open the invoice screen. A non-empty "Orderstatus"
 * intent extra selects finishing mode: the order comes from getOrderInfo() and is converted for
 * display, the main button submits it, and the back key is refused. Without that extra the
 * serialized "order" extra is shown, and both the main button and back simply close the screen.
 * Every handler reads the shared entity, each request reuses the dialog field, and a Timer polls
 * payment status once an app payment request is accepted. Network callbacks hand their UI work to
 * MyPost.post.
 */
package com.selrerex.daijia.driver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.entity.OrderFinishEntity;
import com.selrerex.daijia.driver.network.AppPayOrderClient;
import com.selrerex.daijia.driver.network.FinishOrderClient;
import com.selrerex.daijia.driver.network.SelectPayOrderStatusClient;
import com.selrerex.daijia.driver.util.UploadFileClient;
import com.eays.cn.ui.TopLayout;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MyPost;
import com.infinite.uitls.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.kobjects.base64.Base64;

/**
 * 完成订单界面
 */

public class FinishOrderActivity extends BaseActivity implements
		RequestListener<BaseResultEntity<?>> {

	private TextView order_number,order_status, start_address, end_address, start_time,
			end_time, user_name, user_phone_number, no_datas, tv_wait_price,
			tv_total_price, tv_pay_type,tv_pay_price,balance_price,tv_wait;
			
			
	private TextView tv_mileage,tv_discount_amount;// 公里数
	private LinearLayout end_addr_layout;
	private ImageView iv_state;
	/**
	 * Order whose fields fill the screen and feed the pay, upload, invoice and status-poll
	 * requests; in finishing mode it is a converted copy of orderFinishEntity.
	 */
	private OrderEntity entity;
	/**
	 * Completion data that submitOrder sends; it stays null in view mode.
	 */
	private OrderFinishEntity orderFinishEntity;
	private LinearLayout ll_content;
	private Button btn_sure, btn_task, btn_pay;
	private LinearLayout order_status_layout;
	/**
	 * A non-empty value marks finishing mode; the main button, the back key and the status label
	 * in setData all branch on it.
	 */
	private String orderStatus;
	/**
	 * Payment-status poll, created by initTimer and cancelled on a paid or closed status, on a
	 * second accepted pay request, or in onDestroy.
	 */
	private Timer timer;
	/**
	 * Held in a field so that the retry button in onError can resend the same upload without
	 * reading the photo again.
	 */
	private UploadFileClient request = null;// 上传图片请求类
	private File file = null;// 保存照片文件
	/**
	 * The single progress dialog; each new request overwrites it, and its callbacks dismiss
	 * whichever dialog is current at that time.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finishorder);
		initView();
		// The mode is decided here, before setData, because setData also reads orderStatus to
		// choose the status label.
		if (getIntent() != null) {
			if (!ValidateUtil.isNull(getIntent().getStringExtra("Orderstatus"))) {

				orderStatus = getIntent().getStringExtra("Orderstatus");
				btn_sure.setText("提交完成订单");
				/** 保存订单对象 */
				orderFinishEntity = getOrderInfo();// 获取订单
				entity = finish2OrderEntity(orderFinishEntity);

			} else {
				entity = (OrderEntity) getIntent().getSerializableExtra("order");
			}
		}

		// Runs after either branch; a null entity shows the no-data view instead of the content.
		setData();

	}

	private void initView() {
		tv_mileage = (TextView) findViewById(R.id.tv_mileage);
		tv_wait=(TextView) findViewById(R.id.tv_wait);
		tv_wait_price = (TextView) findViewById(R.id.tv_wait_price);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		order_number = (TextView) findViewById(R.id.order_number);
		order_status = (TextView) findViewById(R.id.order_status);
		start_address = (TextView) findViewById(R.id.start_address);
		end_address = (TextView) findViewById(R.id.end_address);
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone_number = (TextView) findViewById(R.id.user_phone_number);
		no_datas = (TextView) findViewById(R.id.no_datas);
		tv_discount_amount=(TextView) findViewById(R.id.tv_discount_amount);//优惠金额
		tv_pay_type=(TextView) findViewById(R.id.tv_pay_type);//支付方式 
		tv_pay_price=(TextView) findViewById(R.id.tv_pay_price);//需支付现金金额
		balance_price=(TextView) findViewById(R.id.tv_balance_price);//余额
		
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		order_status_layout = (LinearLayout) findViewById(R.id.order_status_layout);
		end_addr_layout = (LinearLayout) findViewById(R.id.end_addr_layout);
		iv_state = (ImageView) findViewById(R.id.iv_state);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_pay = (Button)findViewById(R.id.btn_pay);
		btn_task = (Button)findViewById(R.id.btn_task);
		// In finishing mode this button submits the order; in view mode it only closes the screen.
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!ValidateUtil.isNull(orderStatus)) {
					submitOrder();
				} else {
					finish();
				}
			}
		});
		
		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Builds a dialog for the amount the customer should pay in the app, prefilled
				// with the order price.
				View view = LayoutInflater.from(FinishOrderActivity.this).inflate(
						R.layout.app_paymoney, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FinishOrderActivity.this);
				builder.setView(view);
				final EditText pay_money = (EditText) view
						.findViewById(R.id.pay_money);
				pay_money.setText(entity.getOrderprice() + "");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (!ValidateUtil.isNull(pay_money.getText().toString())) {
									// An amount below the order price needs a second confirmation
									// before the APP payment request is sent. An equal or higher
									// amount, or any amount for an order without a price, is sent
									// at once.
									if (!ValidateUtil.isNull(entity.getOrderprice()) && Double
											.parseDouble(pay_money.getText().toString()) < Double
											.parseDouble(entity.getOrderprice())) {
										// For an order price of 100, typing 80 opens this
										// confirmation and only its OK button calls appPayOrder;
										// typing 100 or 120 takes the else branch and sends at
										// once.
										showDialog(
												"温馨提示",
												"当前输入金额小于订单金额，确定要申请APP支付吗？",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();

														appPayOrder(pay_money.getText()
																.toString());
													}
												});
									} else {
										appPayOrder(pay_money.getText().toString());
									}
								} else {
									showAlertDialog("请输入金额");
								}

							}
						});
				// A null listener makes Cancel just close the dialog without sending anything.
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
		btn_task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without EXTRA_OUTPUT the camera returns only a small bitmap in the result extras
				// under "data", which onActivityResult reads and saves.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);				//调用系统Camera 描述出要做的工作
				startActivityForResult(intent, 1);										//我需要Camera拍摄完成以后，结果回来，调用startActivityForResult	

			}
		});
		
		TopLayout topLayout = (TopLayout) findViewById(R.id.top_layout);
		// Adds a "发票" action to the top bar that passes the user and order identifiers to
		// InvoiceActivity.
		topLayout.setOtherListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FinishOrderActivity.this,
						InvoiceActivity.class);
				intent.putExtra("userName", entity.getUserName());
				intent.putExtra("userId", entity.getUserID());
				intent.putExtra("orderNumber", entity.getOrderNumber());
				intent.putExtra("phoneNumber", entity.getUserPhoneNumber());
				startActivity(intent);
			}
		}, "发票");
	}
	
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  
        // Only a RESULT_OK return is handled; a cancelled capture leaves no file and sends
        // nothing.
        if (resultCode == RESULT_OK) {
            
              // 判断SD卡是否可用
              String storage = Environment.getExternalStorageState();
              if (storage.equals(Environment.MEDIA_MOUNTED)) {
                  //取得时间，并产生String
                  // The name is an 8-digit date, an underscore and a 12-hour time (hh), plus
                  // ".jpg".
                  String photoName = DateFormat.format("yyyyMMdd_hhmmss",
                          Calendar.getInstance(Locale.CHINA)) + ".jpg";
                  
                //从Camera返回的结果之中取出拍摄后的照片
                  Bitmap bitmap = (Bitmap) data.getExtras().get("data");  
                  
                  // The folder is created if it is absent; fileName below builds the same folder
                  // path by string concatenation.
                  File dir = new File(Environment.getExternalStorageDirectory(), "769daijia/");
                  if(!dir.exists()){
                	  dir.mkdirs();
                  }
                  String fileName = Environment.getExternalStorageDirectory() + "/769daijia/" + photoName;
                  FileOutputStream out = null;
                  // The inner catch handles failures while writing or uploading; the outer one
                  // handles IOException from flush and close in the finally block.
                  try {
                      try {
                          out = new FileOutputStream(fileName);
                          // Quality 100 writes the JPEG at the highest setting; uploadFile then
                          // reads this same path back from disk.
                          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                          uploadFile(fileName,photoName);
                      } catch (Exception e) {
                          e.printStackTrace();
                      } finally {
                          if (out != null) {
                              out.flush();
                              out.close();
                          }
                      }

                  } catch (IOException ioe) {
                      ioe.printStackTrace();
                  }
            
                  
              } else{
            	  // With no mounted external storage the photo is dropped and only a notice is
            	  // shown.
            	  showDialog("温馨提示", "SD卡不可用", null);
              }
       
            
        }
      
    }
	
	/**
	 * Reads the whole saved photo into memory, Base64-encodes it and sends it with the photo name,
	 * driver name and order number. This activity is the listener, so its own onReceived and
	 * onError handle upload results only.
	 */
	private void uploadFile(String fileName,String photoName) throws Exception{
    	 // Kept in the field so that onReceived can delete the local copy once the server accepts
    	 // it.
    	 file = new File(fileName);
        FileInputStream in = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
   	 	
        byte[] bytes = new byte[1024];
        int c;
        // read returns -1 at end of file; a return of 0 just writes nothing and loops again.
        while ((c = in.read(bytes)) >= 0)
            bos.write(bytes, 0, c);
         String imageBuffer = new String(Base64.encode(bos.toByteArray()));
         request = new UploadFileClient(imageBuffer, photoName, getDriverName(), entity.getOrderNumber());
         dialog = showDialog();
         dialog.show();
         in.close();
        // 发送请求
        new Sender().send(request, this);
    }

	@Override
	public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
			IRequest<?> message) {
		MyPost.post(new Runnable() {
			@Override
			public void run() {
				// On upload success the saved photo is deleted, so a file remains on the device
				// only after a failed upload.
				dialog.dismiss();
				if(file !=null){
					file.delete();
				}
				showDialog("温馨提示", "上传成功,谢谢配合", null);
			}
		});
	}

	@Override
	public void onError(Exception e, IRequest<?> message) {
		MyPost.post(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				// The retry resends the stored request object and shows no new progress dialog.
				showDialog("温馨提示", "上传失败，是否重新上传", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Sender().send(request,FinishOrderActivity.this);
					}
				});
			}
		});
	}
	
	/**
	 * Asks the server to have the customer pay paymoney for this order in the app. On acceptance
	 * the driver is told to have the customer pay and polling starts; on failure the driver is
	 * told to collect cash.
	 */
	private void appPayOrder(String paymoney) {
		dialog = showDialog();
		dialog.show();
		// This local request shadows the field, so the stored upload request is left unchanged for
		// its retry.
		AppPayOrderClient request = new AppPayOrderClient(
				entity.getOrderNumber(), paymoney, "");
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						showDialog("温馨提示", "请提醒客户打开APP客户端，进入当前订单，选择对应订单进行支付。客户未支付该订单，您将无法继续执行下一个订单",
								null);
						initTimer();
					}
				});
			}

			@Override
			public void onError(Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						showDialog("温馨提示", "申请APP支付失败，提醒客户使用现金进行支付.", null);
					}
				});
			}
		});
	}

	// 开启计时器，查询支付状态
	private void initTimer() {
		// A second accepted request replaces the first poll instead of adding another.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first poll runs after 1000*60*2 = 120000 ms (two minutes), then every 1000*10 =
		// 10000 ms, on the Timer's own thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				selectPayOrderStatus();
			}
		}, 1000 * 60 * 2, 1000 * 10);
	}

	// 查询支付状态
	private void selectPayOrderStatus() {

		// Called from the Timer thread; results come back through the listener below.
		SelectPayOrderStatusClient request = new SelectPayOrderStatusClient(
				getDriverId(), "", entity.getOrderNumber(), "");

		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {

						if (entity != null) {
							// The result's sign carries the payment status and its version carries
							// the amount paid, as the message below uses it.
							String payStatus = result.getSign();
							StringBuilder sb = new StringBuilder();
							// Status "2" reports the paid amount and stops polling; "5" or "3"
							// stop polling silently; any other or empty status leaves the timer
							// running.
							if (!ValidateUtil.isNull(payStatus)
									&& payStatus.equals("2")) {
								sb.append("订单号:" + entity.getOrderNumber()
										+ "的客户已成功支付" + result.getVersion() + "元.");
								showAlertDialog(sb.toString());
								if (timer != null) {
									timer.cancel();
								}
							} else if (!ValidateUtil.isNull(payStatus)
									&& (payStatus.equals("5") || payStatus
											.equals("3"))) {
								if (timer != null) {
									timer.cancel();
								}
							}
						}

					}
				});
			}

			@Override
			public void onError(Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// A failed poll only shows a toast and the timer keeps going, so repeated
						// failures toast every ten seconds.
						showToast(e.getMessage());
					}
				});
			}
		});

	}

	private void submitOrder() {
		dialog = showDialog();
		dialog.show();
		// orderFinishEntity is only set in finishing mode. The request sends it with the device IMEI.
		if (!ValidateUtil.isNull(orderFinishEntity)) {
			FinishOrderClient request = new FinishOrderClient(orderFinishEntity,
					getPhoneImei(), "");
			new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

				@Override
				public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
						IRequest<?> message) {
					deleteFile();
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							showToast("成功！");
							// Closing after success is the way out of finishing mode, since back
							// is refused while orderStatus is set.
							finish();
						}
					});
				}

				@Override
				public void onError(Exception e, IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							showToast("失败！" + e.getMessage());
						}
					});
				}
			});
		}

	}

	private void setData() {

		if (entity != null) {

			ll_content.setVisibility(View.VISIBLE);
			no_datas.setVisibility(View.GONE);
			// Distances up to one kilometre show as "1公里": 0.6 shows 1 and 3.2 shows 3.2. An empty
			// mileage takes the else branch.
			if (!ValidateUtil.isNull(entity.getMileage())
					&& Double.parseDouble(entity.getMileage()) <= 1) {
				tv_mileage.setText("1公里");
			} else {
				tv_mileage.setText(entity.getMileage() + "公里");
			}
			
			// The wait row is hidden only when the wait time is null.
			if(entity.getWaitTime()!=null){
				tv_wait.setText(entity.getWaitTime()+"分钟");
			}else{
				findViewById(R.id.ll_wait).setVisibility(View.GONE);
			}
			
			tv_wait_price.setText(entity.getWaitpice() + "元");
			tv_total_price.setText(entity.getMoney() + "元");
			order_number.setText(entity.getOrderNumber());
			// 显示加单的订单状态
			String status = entity.getOrderstatus();
			// Finishing mode with a null status shows state_2 in orange; view mode with "1" shows
			// state_1 in black, "3" shows state_3 in red with the state icon, and no status in
			// either mode hides the row.
			if (!ValidateUtil.isNull(status) || !ValidateUtil.isNull(orderStatus)) {
				if ("1".equals(status)) {
					order_status.setText(R.string.state_1);
					order_status.setTextColor(getResources().getColor(R.color.black));
				} else if ("2".equals(status) || !ValidateUtil.isNull(orderStatus)) {
					order_status.setText(R.string.state_2);
					order_status.setTextColor(getResources().getColor(R.color.orange));
				} else {
					order_status.setText(R.string.state_3);
					order_status.setTextColor(getResources().getColor(R.color.red));
					iv_state.setVisibility(View.VISIBLE);
				}
			} else {
				order_status_layout.setVisibility(View.GONE);
			}

			if (!ValidateUtil.isNull(entity.getStartAddress())) {
				start_address.setText(entity.getStartAddress() + "附近");
			} else {
				findViewById(R.id.ll_star).setVisibility(View.GONE);
			}

			if (!ValidateUtil.isNull(entity.getEndAddress())) {
				end_address.setText(entity.getEndAddress() + "附近");
			} else {
				end_addr_layout.setVisibility(View.GONE);
			}

			start_time.setText(entity.getStartDate());
			end_time.setText(entity.getEndDate());
			user_name.setText(entity.getUserName());
			if (!ValidateUtil.isNull(entity.getUserPhoneNumber())) {
				user_phone_number.setText(entity.getUserPhoneNumber());
			} else {
				user_phone_number.setVisibility(View.GONE);
			}
			
			if(!ValidateUtil.isNull(entity.getCouponPrice())){
				tv_discount_amount.setText(entity.getCouponPrice()+"元");
			}else{
				findViewById(R.id.ll_discount).setVisibility(View.GONE);
			}
			
			 // A missing pay type is shown as "现金".
			 if(!ValidateUtil.isNull(entity.getPayType())){
				 tv_pay_type.setText(entity.getPayType());
			 }else{
				 tv_pay_type.setText("现金");
			 }
			 // The amount to collect is 0 when the order has no price or the pay type is "记账";
			 // otherwise it is the order price.
			 if(!ValidateUtil.isNull(entity.getOrderprice())){
				 if(!ValidateUtil.isNull(entity.getPayType())&&entity.getPayType().equals("记账")){
					 tv_pay_price.setText("0元"); 
				 }else{
					 tv_pay_price.setText(entity.getOrderprice()+"元");
				 }
			 }else{
				 tv_pay_price.setText("0元"); 
			 }
			 
			 // A missing balance is shown as 0.
			 if(!ValidateUtil.isNull(entity.getUserBalance())){
				 balance_price.setText(entity.getUserBalance()+"元");
			 }else{
				 balance_price.setText("0元");
			 }

		} else {
			ll_content.setVisibility(View.GONE);
			no_datas.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 将完成订单对象转成订单对象
	 */
	private OrderEntity finish2OrderEntity(OrderFinishEntity orderFinishEntity) {
		// Only the fields set below are copied. User name, phone, start address and order status
		// stay unset, so in finishing mode the start row and phone are hidden and the status label
		// comes from orderStatus. A null input returns null, which makes setData show the no-data
		// view.
		OrderEntity entity = null;
		if (!ValidateUtil.isNull(orderFinishEntity)) {
			entity = new OrderEntity();
			entity.setMileage(orderFinishEntity.getMileage());
			entity.setCouponNumber(orderFinishEntity.getCouponNumber());
			entity.setStartDate(orderFinishEntity.getStartDate());
			entity.setEndDate(orderFinishEntity.getEndDate());
			// The finishing money becomes the order price, which prefills the pay dialog and the
			// amount to collect, while payMoney below becomes the total shown on screen.
			entity.setOrderprice(orderFinishEntity.getMoney());
			entity.setWaitTime(orderFinishEntity.getWaitDate());
			entity.setWaitpice(orderFinishEntity.getWaitMoney());
			entity.setOrderNumber(orderFinishEntity.getOrderNumber());
			entity.setPayType(orderFinishEntity.getPayType());
			entity.setEndAddress(orderFinishEntity.getEndAddress());
			entity.setMoney(orderFinishEntity.getPayMoney());

			entity.setUserBalance(orderFinishEntity.getUserBalance());
			entity.setOrderPayName(orderFinishEntity.getPayTypeName());
			entity.setCouponPrice(orderFinishEntity.getCouponMoney());
		}

		return entity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: in finishing mode it only shows a reminder, otherwise it closes
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!ValidateUtil.isNull(orderStatus)) {
				showToast("请先完成订单!");
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the payment poll once the screen is gone.
		if(timer!=null){
			timer.cancel();
		}
	}
}
