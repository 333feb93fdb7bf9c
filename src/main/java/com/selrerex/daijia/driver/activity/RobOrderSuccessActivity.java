/*
 * Shows the driver's accepted order and lets the driver call the customer, open route guidance,
 * mark arrival, cancel the order, or photograph and upload the car. The order comes from the
 * "order" intent extra. When that extra is absent, loadDatas fetches it from the server, and it
 * fetches again on later resumes. Both paths fill the same views and choose which buttons are
 * enabled from the order status string. The fields entity, uploadPicture, flag, dialog and file
 * are shared by the lifecycle callbacks, the click handlers and the network callbacks, which apply
 * their changes through MyPost.post.
 */
package com.selrerex.daijia.driver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.network.CancelOrderClient;
import com.selrerex.daijia.driver.network.GetNotfinshOrderClient;
import com.selrerex.daijia.driver.util.UploadFileClient;
import com.eays.cn.ui.TopLayout;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.result.entity.IResultEntity;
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

import org.kobjects.base64.Base64;

/**
 * Holds one order at a time in entity. Each reload replaces it, and the call, route and cancel
 * handlers check it for null before using it.
 */
public class RobOrderSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private TopLayout top_layout;             //顶部视图
	private TextView order_number;            //订单号
	private TextView order_remark;            //订单备注
	private TextView start_address;           //起始地址
	private TextView start_time;              //起始时间
	private TextView user_name;               //用户名
	private TextView order_status;            //订单状态
	private TextView no_datas;                //无数据
	private TextView company_name;            //公司名称
	private TextView user_phone_number;       //用户电话
	private TextView order_upload;            //订单提示
	private LinearLayout layout_center;       //中间数据
	private LinearLayout order_remark_layout; //订单备注视图
	private Button btn_call;					//拨打电话
	private Button btn_route_guidance;			//路线引导
	private Button btn_reach;					//到达
	private Button btn_cancelorder;			//取消订单
	private OrderEntity entity;			    //订单对象
	private ProgressDialog dialog;
	private SharedPreferences userInfo;
	private Button btn_upload;				//上传照片
	/**
	 * Decides whether onResume reloads. Any non-empty value skips the reload, and onPause sets it
	 * to empty. So the first onResume after onCreate does not call loadDatas, but every resume
	 * after a pause does.
	 */
	private String flag = "dasf";
	/**
	 * The photo written by onActivityResult. uploadFile sets it, and the upload success callback
	 * deletes it.
	 */
	private File file;
	/**
	 * Compared to "true" ignoring case; any other value, or null, lets arrival go ahead without
	 * the photo warning. It is set from the intent extra, from the server result's method field,
	 * and by the upload callbacks.
	 */
	private String uploadPicture = "false"; //订单是否需要上传照片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robordersuccess);
		initView();
		// The same preferences are read in onResume for isFinishOrder and written with OrderNumber
		// below.
		userInfo = getSharedPreferences("user_login", MODE_PRIVATE);
		entity = (OrderEntity) getIntent().getSerializableExtra("order");
		// A passed-in order is shown directly with no server call; otherwise the order is fetched.
		if (!ValidateUtil.isNull(entity)) {
			top_layout.setTopTitle("接单成功");
			// Read only when an order was passed in, so on the fetch path uploadPicture stays
			// "false" until loadDatas sets it.
			uploadPicture = getIntent().getStringExtra("uploadPicture");
			if(!ValidateUtil.isNull(uploadPicture) && uploadPicture.equalsIgnoreCase("true")){
				order_upload.setText("该订单需上传照片,否则无法结算");
			}
			order_number.setText(entity.getOrderNumber());
			start_address.setText(entity.getStartAddress());
			start_time.setText(entity.getStartDate());
			user_name.setText(entity.getUserName());
			user_phone_number.setText(entity.getUserPhoneNumber());
			order_status.setText(entity.getStatusName());
			company_name.setText(entity.getCompanyName());
			no_datas.setVisibility(View.GONE);
			// Stores this order's number only when none is stored yet, so an earlier stored number
			// is kept rather than overwritten.
			if(ValidateUtil.isNull(getOrderNumber())){
				userInfo.edit().putString("OrderNumber",entity.getOrderNumber()).commit();
			}
			if (!ValidateUtil.isNull(entity.getNote())) {
				order_remark.setText(entity.getNote());
				order_remark_layout.setVisibility(View.VISIBLE);
			}else{
				order_remark_layout.setVisibility(View.GONE);
			}
			layout_center.setVisibility(View.VISIBLE);
			// Status "2" and "3" leave only call and cancel usable. Status "7" disables all four
			// buttons and shows the cancel-pending text. Any other status leaves the buttons as
			// the layout sets them.
			if (!ValidateUtil.isNull(entity.getOrderstatus())) {
				if (entity.getOrderstatus().equals("2")) {
					btn_reach.setEnabled(false);
					btn_reach.setBackgroundResource(R.drawable.unbutton_bg);
					btn_route_guidance.setEnabled(false);
					btn_route_guidance.setBackgroundResource(R.drawable.unbutton_bg);
					btn_cancelorder.setEnabled(true);
					btn_cancelorder.setBackgroundResource(R.drawable.button);
				} else if (entity.getOrderstatus().equals("3")) {
					btn_reach.setEnabled(false);
					btn_reach.setBackgroundResource(R.drawable.unbutton_bg);
					btn_route_guidance.setEnabled(false);
					btn_route_guidance.setBackgroundResource(R.drawable.unbutton_bg);
					btn_cancelorder.setEnabled(true);
					btn_cancelorder.setBackgroundResource(R.drawable.button);
				}else if (entity.getOrderstatus().equals("7")) {
					btn_call.setEnabled(false);
					btn_route_guidance.setEnabled(false);
					btn_reach.setEnabled(false);
					btn_cancelorder.setEnabled(false);
					btn_call.setBackgroundResource(R.drawable.unbutton_bg);
					btn_reach.setBackgroundResource(R.drawable.unbutton_bg);
					btn_route_guidance.setBackgroundResource(R.drawable.unbutton_bg);
					btn_cancelorder.setBackgroundResource(R.drawable.unbutton_bg);
					order_status.setText("订单取消申请中");
				}
			}
		} else {
			top_layout.setTopTitle("订单详情");
			// The non-empty argument lets loadDatas switch to the finish screen for status "4".
			// The flag field is then set so the first onResume does not fetch again.
			loadDatas("falg");
			flag = "dafasfsa";
		}

		btn_call.setOnClickListener(this);
		btn_route_guidance.setOnClickListener(this);
		btn_cancelorder.setOnClickListener(this);
		btn_reach.setOnClickListener(this);
		btn_upload.setOnClickListener(this);

	}

	protected void onResume() {
		super.onResume();
		// reach() opens the finish screen without finishing this one, so this preference check is
		// what closes this screen once the preference is true.
		if(userInfo.getBoolean("isFinishOrder", false)){
			this.finish();
		}
		// Reloads with an empty argument, so a status of "4" is shown here instead of redirecting
		// to the finish screen.
		if(ValidateUtil.isNull(flag)){
			loadDatas("");
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		flag = "";
	}
	/**
	 * 获取司机当前订单
	 * 
	 * @param flag
	 */
	private void loadDatas(final String flag) {
		// Replaces the shared dialog field; the callbacks dismiss whichever dialog the field holds
		// when they run.
		dialog = showDialog();
		dialog.show();
		// Requests the order for the id from getDriverId(); the other three arguments are passed
		// as an empty string and two zeros.
		GetNotfinshOrderClient request = new GetNotfinshOrderClient(getDriverId(),"",0,0);
		new Sender().send(request,
				new RequestListener<OrderEntity>() {

					@Override
					public void onReceived(
							BaseResultEntity<OrderEntity> result,
							IRequest<?> message) {
						MyPost.post(new Runnable() {
							public void run() {
								// The result's single entity replaces the shown order. A null
								// result leaves the views as they were but still clears entity, so
								// later clicks find no order.
								entity = result.getRespSingResult();
								if (!ValidateUtil.isNull(entity)) {
									// The server reports whether a photo is required through the
									// result's method field.
									uploadPicture = result.getMethod();
									if(!ValidateUtil.isNull(uploadPicture) && uploadPicture.equalsIgnoreCase("true")){
										order_upload.setText("该订单需上传照片,否则无法结算");
									}
									// With a non-empty flag, which is the first load from
									// onCreate, status "4" skips the detail view. The order goes
									// to the finish screen with Orderstatus "4", and this screen
									// closes.
									if(entity.getOrderstatus().equals("4") && !ValidateUtil.isNull(flag)){
										Intent intent = new Intent(RobOrderSuccessActivity.this, FinishOrderByServiceActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("OrderNumber", entity);
										intent.putExtras(bundle);
										intent.putExtra("Orderstatus", "4");
										startActivity(intent);
										finish();
										return;
									}
									if(ValidateUtil.isNull(getOrderNumber())){
										userInfo.edit().putString("OrderNumber",entity.getOrderNumber()).commit();
									}
									order_number.setText(entity.getOrderNumber());
									start_address
											.setText(entity.getStartAddress());
									start_time.setText(entity.getStartDate());
									user_name.setText(entity.getUserName());
									order_status.setText(entity
											.getStatusName());
									user_phone_number.setText(entity
											.getUserPhoneNumber());
									company_name.setText(entity.getCompanyName());
									no_datas.setVisibility(View.GONE);
									layout_center.setVisibility(View.VISIBLE);
									if (!ValidateUtil
											.isNull(entity.getNote())) {
										order_remark.setText(entity.getNote());
										order_remark_layout.setVisibility(View.VISIBLE);
									}else{
										order_remark_layout.setVisibility(View.GONE);
									}
									// Unlike in onCreate, these checks are separate ifs. "7" and
									// "5" disable all four buttons, "2" and "4" disable all of
									// them and then re-enable cancel, and "8" opens the finish
									// screen without an Orderstatus extra and closes this one.
									// Status "3" changes no button here.
									if (entity.getOrderstatus().equals("7")) {
										disableButtons();
										order_status.setText("订单取消申请中");
									}
									if(entity.getOrderstatus().equals("5")){
										disableButtons();
										order_status.setText("订单已完成");
									}
									if(entity.getOrderstatus().equals("2")){
										disableButtons();
										btn_cancelorder.setEnabled(true);
										btn_cancelorder.setBackgroundResource(R.drawable.button);
									}
									if(entity.getOrderstatus().equals("4")){
										disableButtons();
										btn_cancelorder.setEnabled(true);
										btn_cancelorder.setBackgroundResource(R.drawable.button);
									}
									if(entity.getOrderstatus().equals("8")){
										Intent intent = new Intent(RobOrderSuccessActivity.this, FinishOrderByServiceActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("OrderNumber", entity);
										intent.putExtras(bundle);
										startActivity(intent);
										finish();
									}
								} 
								// A sumCount of zero or less means there is no order: the detail
								// block is hidden and the empty message is shown, even if entity
								// was filled above.
								if (!ValidateUtil.isNull(result
										.getSumCount())
										&& Integer.parseInt(result.getSumCount()) <= 0) {

										no_datas.setVisibility(View.VISIBLE);
										layout_center.setVisibility(View.GONE);
								}
								if (dialog != null && dialog.isShowing())
									dialog.dismiss();
							}
							// Greys out and disables the call, route, arrival and cancel buttons;
							// callers re-enable cancel where a status allows it.
							private void disableButtons() {
								btn_call.setEnabled(false);
								btn_route_guidance.setEnabled(false);
								btn_reach.setEnabled(false);
								btn_cancelorder.setEnabled(false);
								btn_call.setBackgroundResource(R.drawable.unbutton_bg);
								btn_reach.setBackgroundResource(R.drawable.unbutton_bg);
								btn_route_guidance.setBackgroundResource(R.drawable.unbutton_bg);
								btn_cancelorder.setBackgroundResource(R.drawable.unbutton_bg);
							}
						});
					}

					@Override
					public void onError(Exception e, IRequest<?> message) {
						MyPost.post(new Runnable() {
							public void run() {
								// Any request failure hides the detail block and shows the empty
								// message instead.
								showToast(e.getMessage());
								no_datas.setVisibility(View.VISIBLE);
								layout_center.setVisibility(View.GONE);
								if (dialog.isShowing())
									dialog.dismiss();
							}
						});

					}

				});

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		btn_upload = (Button) findViewById(R.id.btn_upload);
		btn_call = (Button) findViewById(R.id.btn_call);
		btn_route_guidance = (Button) findViewById(R.id.btn_route_guidance);
		btn_reach = (Button) findViewById(R.id.btn_reach);
		btn_cancelorder = (Button) findViewById(R.id.btn_cancelorder);
		order_number = (TextView) findViewById(R.id.order_number);
		start_address = (TextView) findViewById(R.id.start_address);
		start_time = (TextView) findViewById(R.id.start_time);
		user_name = (TextView) findViewById(R.id.user_name);
		top_layout = (TopLayout) findViewById(R.id.top_layout);
		order_status = (TextView) findViewById(R.id.order_status);
		order_remark = (TextView) findViewById(R.id.order_remark);
		no_datas = (TextView) findViewById(R.id.no_datas);
		company_name = (TextView) findViewById(R.id.company_name);
		user_phone_number = (TextView) findViewById(R.id.user_phone_number);
		order_upload = (TextView) findViewById(R.id.order_upload);
		layout_center = (LinearLayout) findViewById(R.id.layout_center);
		order_remark_layout = (LinearLayout) findViewById(R.id.order_remark_layout);
		// Created early so the dialog field already holds a dialog before the first request; each
		// request still creates its own.
		dialog = showDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:
			// The call intent fires only after the driver confirms, and only when a loaded order
			// has a phone number.
			showDialog("系统提示", "是否拨打用户电话？",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							if (!ValidateUtil.isNull(entity)
									&& !ValidateUtil.isNull(entity
											.getUserPhoneNumber())) {
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:"
														+ entity.getUserPhoneNumber()));
								startActivity(intent);
							}

						}
					});
			break;
		//点击此按钮进行拍照上传操作
		case R.id.btn_upload:
			// The captured picture comes back through onActivityResult, which handles any
			// successful result as this photo.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_route_guidance:
			//导航路径
			if (!ValidateUtil.isNull(entity)) {
				Intent guide = new Intent(this, LineGuideActivity.class);
				guide.putExtra("longitude", entity.getStartLongitude());
				guide.putExtra("latitude", entity.getStartLatitude());
				startActivity(guide);
			}
			break;
		case R.id.btn_reach:
			// When a photo is still required, confirming the warning still goes on to reach(), so
			// the warning does not block arrival.
			if(!ValidateUtil.isNull(uploadPicture) && uploadPicture.equalsIgnoreCase("true")){
				showDialog("温馨提示", "该订单需要上传当前车辆的照片，未上传车辆照片可能会导致该订单无法结算.请点击拍照按钮进行上传!",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								reach();
							}
						});
			}else{
				reach();
			}
			break;
		case R.id.btn_cancelorder:
			showDialog("系統提示", "是否取消订单？",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// A reload while the question showed may have found no order.
							if (!ValidateUtil.isNull(entity)) {
								cancelOrder(entity.getOrderNumber());
							}
						}

					});
			break;

		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture is handled; a cancelled camera writes nothing.
		if (resultCode == RESULT_OK) {
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				showDialog("温馨提示","SD卡不可用",null);
				return;
			}
			// Names the file by capture time. hh is the 12-hour hour field, so the name carries no
			// am/pm.
			String name = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
            Toast.makeText(RobOrderSuccessActivity.this, name, Toast.LENGTH_LONG).show();
			// With no output file given to the capture intent, the camera returns only a small
			// bitmap in the data extra.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data"); // 缩略图
			FileOutputStream out = null;
			File dir = new File("/sdcard/769daijia/");
			if (!dir.exists()) {
				dir.mkdirs();// 创建文件夹
			}
			String fileName = "/sdcard/769daijia/"+ name;
			try {
			    out = new FileOutputStream(fileName);
				// JPEG at quality 100, the highest setting.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
                //文件上传
				uploadFile(fileName,name);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 文件上传
	 * @param fileName
	 * @param name
	 * @throws Exception
	 */
	private void uploadFile(String fileName, String name) throws Exception {
		// Kept in the field so the success callback can delete the file after the upload.
		file = new File(fileName);
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count = 0;
		// read returns -1 at end of file, which ends the loop; the whole file is gathered in
		// memory before it is encoded.
		while ((count = fis.read(buffer)) >= 0) {
			baos.write(buffer, 0, count);
		}
		// The image is sent as Base64 text along with the file name, the driver name, and the
		// order number, or an empty string when no order is loaded.
		String imageBuffer = new String(Base64.encode(baos.toByteArray()));
		UploadFileClient request = new UploadFileClient(imageBuffer,name,getDriverName(),entity!=null ? entity.getOrderNumber() : "");
		dialog = showDialog();
		dialog.show();
		fis.close();
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
			
			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> response,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					
					@Override
					public void run() {
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						if(file != null){
							file.delete();
						}
						showAlertDialog("上传成功,谢谢配合",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Continues the arrival flow once the driver confirms the upload
								// message; the photo is no longer asked for.
								uploadPicture = "false";
								btn_reach.performClick();
							}
						});
					}
				});
			}
			
			@Override
			public void onError(Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					
					@Override
					public void run() {
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						showAlertDialog("上传失败，请重新上传");
						// Turns the photo requirement back on, so the arrival button shows the
						// warning again.
						uploadPicture = "true";
					}
				});
			}
		});
	}

	private void reach() {
		try {
			// If the GPS check throws, the method ends here with a toast and no arrival dialog.
			LocationManager locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					
			// With GPS off, the location settings screen opens but the flow does not stop; the
			// arrival dialog below is still shown.
			if (!gps) {
				showToast("需要开启GPS定位设置");
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}

		} catch (Exception e) {
			showToast("初始化GPS定位设置错误！" + e.getMessage());
			return;
		}

		showDialog("系统提示", "您确定已经到达？", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hands the whole order to the finish screen under the key OrderNumber; this
				// activity stays open underneath.
				Intent intent = new Intent(RobOrderSuccessActivity.this, FinishOrderByServiceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("OrderNumber", entity);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
	}
	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
	}
	/**
	 * 取消訂單
	 * 
	 * @param orderNumber
	 */
	public void cancelOrder(String orderNumber) {
		dialog = showDialog();
		dialog.show();
		CancelOrderClient request = new CancelOrderClient(orderNumber, "");
		new Sender().send(request,
				new RequestListener<IResultEntity>() {

					@Override
					public void onReceived(
							BaseResultEntity<IResultEntity> response,
							IRequest<?> message) {
						MyPost.post(new Runnable() {
							public void run() {
								// Success matches status "7": all four buttons are disabled and
								// the cancel-pending text stays until a reload reports another
								// status.
								showToast("正在申请取消订单！");
								btn_call.setEnabled(false);
								btn_route_guidance.setEnabled(false);
								btn_reach.setEnabled(false);
								btn_cancelorder.setEnabled(false);
								btn_call.setBackgroundResource(R.drawable.unbutton_bg);
								btn_reach.setBackgroundResource(R.drawable.unbutton_bg);
								btn_route_guidance.setBackgroundResource(R.drawable.unbutton_bg);
								btn_cancelorder.setBackgroundResource(R.drawable.unbutton_bg);
								order_status.setText("订单取消申请中");
								if (dialog.isShowing())
									dialog.dismiss();
							}
						});

					}

					@Override
					public void onError(Exception e, IRequest<?> message) {
						MyPost.post(new Runnable() {
							public void run() {
								showToast(e.getMessage());
								if (dialog.isShowing())
									dialog.dismiss();
							}
						});

					}

				});
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	boolean ret = false;
	    	switch (keyCode) {
			// Back always finishes this screen and consumes the key; other keys go to the default
			// handling.
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				ret = true;
				break;

			default:
				ret = super.onKeyDown(keyCode, event);
				break;
	    	}
	    	return ret;
	    }
}
