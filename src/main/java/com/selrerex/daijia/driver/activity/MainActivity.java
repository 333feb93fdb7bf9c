/*
 * Home screen for a driver. On creation it asks the server for the driver's punch-card state and
 * sets the duty label, duty button and order button to match. It also starts OrderCountService and
 * LocationService and uploads a leftover order track file named in the distance database. The
 * field isOnline holds "1" (on duty), "0" (off duty) or null (state unknown), and the duty button,
 * the order button and the back key all branch on it. Punching in or out asks the server first,
 * and only the success callback changes isOnline and the screen.
 */
package com.selrerex.daijia.driver.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.FinishOrderDistanceEntity;
import com.selrerex.daijia.driver.entity.PunchCardEntity;
import com.selrerex.daijia.driver.entity.SystemMsgEntity;
import com.selrerex.daijia.driver.network.CheckPunchCardClient;
import com.selrerex.daijia.driver.network.GetSystemMsgClient;
import com.selrerex.daijia.driver.network.PunchCardDownClient;
import com.selrerex.daijia.driver.network.PunchCardUpClient;
import com.selrerex.daijia.driver.network.UploadOrderPositionClient;
import com.selrerex.daijia.driver.service.OrderCountService;
import com.selrerex.daijia.driver.sqlite.FinishOrderDistanceDBService;
import com.selrerex.daijia.driver.sqlite.SystemMsgService;
import com.selrerex.daijia.driver.util.LocationService;
import com.selrerex.daijia.driver.util.LocationUtil;
import com.selrerex.daijia.driver.util.MyPost;
import com.selrerex.daijia.driver.util.StackConstants;
import com.selrerex.daijia.driver.util.UploadFileClient;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.result.entity.IResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.kobjects.base64.Base64;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		RequestListener<BaseResultEntity<?>> {

	private ImageView btn_works_status;
	private ImageView btn_taskpic;
	private ProgressDialog dialog;
	/**
	 * Duty state. It stays null until loadPunchCardStatus or a punch request succeeds, and while
	 * it is null the duty and order buttons do nothing.
	 */
	private String isOnline;
	private TextView driver_name;
	private TextView driver_workstatus;
	private Button btn_message;
	private Button btn_location;
	private Button btn_order;
	private Button btn_account;
	private SystemMsgService service;
	/**
	 * Kept in a field so the retry prompt in onError can resend the same photo upload unchanged.
	 */
	private UploadFileClient request = null;
	/**
	 * The photo file from the last uploadFile call, deleted by onReceived once the upload
	 * succeeds.
	 */
	private File file = null;
	/**
	 * Each row names an order whose track file has not been uploaded yet. A row is removed only
	 * after that order's upload succeeds.
	 */
	private FinishOrderDistanceDBService distancedbService;
	/**
	 * The "user_login" preferences. "stop" is set to "false" on every start and to "true" when the
	 * user confirms exit, which also clears "isLogin".
	 */
	private SharedPreferences userInfo;
	// 订单完成后上传该订单的轨迹文件 (FinishOrderByServiceActivity 发出的广播)
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String orderNumber = intent.getStringExtra("orderNumber");
			try {
				// Builds the same path format as onCreate, getFilesDir() + "/file_distance_" +
				// orderNumber, so order 123 maps to the file "file_distance_123". An exception
				// while reading is only printed, and the file and its row are left for a later
				// try.
				uploadOrderFile(getFilesDir() + "/file_distance_" + orderNumber, "file_distance_" + orderNumber, orderNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this line
		// must stay above the next one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Registers this activity so that StackConstants.clearAll, called on confirmed exit,
		// finishes it along with the others.
		StackConstants.add(this);
		btn_works_status = (ImageView) findViewById(R.id.btn_works_status);
		btn_taskpic = (ImageView) findViewById(R.id.btn_taskpic);
		driver_name = (TextView) findViewById(R.id.driver_name);
		driver_workstatus = (TextView) findViewById(R.id.driver_workstatus);
		btn_order = (Button) findViewById(R.id.btn_order);
		btn_account = (Button) findViewById(R.id.btn_account);
		btn_location = (Button) findViewById(R.id.btn_location);
		btn_message = (Button) findViewById(R.id.btn_message);
		service = new SystemMsgService(this);
		// The dialog must exist before loadPunchCardStatus, which shows it at once.
		dialog = showDialog();
		userInfo = getSharedPreferences("user_login", MODE_PRIVATE);
		userInfo.edit().putString("stop", "false").commit();
		driver_name.setText(getDriverName());
		loadPunchCardStatus();
		btn_message.setOnClickListener(this);
		btn_location.setOnClickListener(this);
		btn_account.setOnClickListener(this);
		btn_order.setOnClickListener(this);
		btn_taskpic.setOnClickListener(this);
		btn_works_status.setOnClickListener(this);
		// Both services start whatever the duty state is. OrderCountService is started again when
		// a punch-in or the status check reports the driver on duty.
		startService(new Intent(MainActivity.this, OrderCountService.class));
		startService(new Intent(MainActivity.this, LocationService.class));
		distancedbService = new FinishOrderDistanceDBService(this);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(uploadReceiver, new IntentFilter("com.easy.cn.upload.order.file"));
		// Only the first row is uploaded here. With rows for orders A and B, this launch sends A,
		// and once that succeeds A's rows are gone, so a later launch sends B.
		List<FinishOrderDistanceEntity> list = distancedbService.getAll();
		if (list != null && list.size() > 0) {
			try {
				String orderNumber = list.get(0).getOrderNumber();
				String name = "file_distance_";
				if (!ValidateUtil.isNull(orderNumber)) {
					uploadOrderFile(getFilesDir() + "/" + name + orderNumber,
							name + orderNumber, orderNumber);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 上传历史没有上传的订单文件
	 */
	private void uploadOrderFile(String dir, final String name,
			final String orderNumber) throws Exception {
		// A missing file makes the method return quietly without touching the database, so the row
		// is found again on the next launch.
		final File file = new File(dir);
		if (file != null && !file.exists())
			return;

		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count = 0;
		String imageBase64 = "";
		// Reads the whole file into memory 1024 bytes at a time until read returns -1. The whole
		// buffer is then Base64-encoded, which makes the text about a third larger than the file.
		while ((count = fis.read(buffer)) >= 0) {
			baos.write(buffer, 0, count);
		}
		imageBase64 = new String(Base64.encode(baos.toByteArray()));
		UploadOrderPositionClient request = new UploadOrderPositionClient(
				imageBase64, name, orderNumber);
		fis.close();
		new Sender().send(request, new RequestListener<IResultEntity>() {

			@Override
			public void onReceived(BaseResultEntity<IResultEntity> result,
					IRequest<?> request) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						// Runs only after the upload succeeds. Only this order's distance
						// records are cleared; the others wait for their own upload.
						file.delete();

						if (distancedbService != null) {
							distancedbService.deleteByOrderNumber(orderNumber);
						}
					}
				});

			}

			// Nothing is deleted on failure, so the file and its row stay in place for onCreate to
			// retry on a later launch.
			@Override
			public void onError(Exception e, IRequest<?> request) {

			}
		});
	}

	// 拍照返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked. The only launch for a result shown here is the camera intent
		// with code 1.
		if (resultCode == RESULT_OK) {
			// 判断是否存在sd卡
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				showDialog("温馨提示", "SD卡不可用", null);
			} else {
				DateFormat df = new DateFormat();
				// The file name is the current time in the China locale plus ".jpg", and it is
				// stored under /sdcard/769daijia/, which is created if missing.
				String name = df.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)).toString();
				name += ".jpg";
				// Without EXTRA_OUTPUT, the camera app returns only a small bitmap in the "data"
				// extra. That small bitmap is what gets saved and uploaded.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileOutputStream fos = null;
				File f = new File("/sdcard/769daijia/");
				if (!f.exists())
					f.mkdirs();
				String localPath = "/sdcard/769daijia/" + name;
				try {
					fos = new FileOutputStream(localPath);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					// Any exception from saving or uploading is only printed, with no message to
					// the user. The finally block still flushes and closes the stream.
					uploadFile(localPath, name);
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.flush();
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	private void uploadFile(String localfile, String name) throws Exception {
		// Stored in the field so the success callback can delete this local copy.
		file = new File(localfile);

		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count = 0;
		String imageBase64 = "";
		while ((count = fis.read(buffer)) >= 0) {
			baos.write(buffer, 0, count);
		}
		imageBase64 = new String(Base64.encode(baos.toByteArray()));
		request = new UploadFileClient(imageBase64, name, getDriverName(), "");
		// Replaces the shared dialog field with a fresh progress dialog. Later callbacks dismiss
		// whichever dialog the field holds at that time.
		dialog = showDialog();
		dialog.show();
		fis.close();
		// This activity is the listener only for photo uploads, here and in the retry. Every other
		// request uses its own anonymous listener.
		new Sender().send(request, this);
	}

	@Override
	public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
			IRequest<?> request) {
		MyPost.post(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
				// The local JPEG is removed only on success. After a failure it stays on the SD
				// card so it can be sent again.
				if (file != null) {
					file.delete();
				}
				showDialog("温馨提示", "上传成功,谢谢配合", null);
			}
		});
	}

	@Override
	public void onError(Exception e, IRequest<?> request) {
		MyPost.post(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
				// Confirming resends the stored request with this activity as listener, so a
				// second failure brings up this prompt again.
				showDialog("温馨提示", "上传失败，是否重新上传",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Sender().send(MainActivity.this.request, MainActivity.this);
							}
						});
			}
		});
	}

	/**
	 * 上班
	 */
	private void punchCardUp() {
		dialog.show();
		// The request carries the driver id and phone. Its other arguments are fixed values.
		PunchCardUpClient request = new PunchCardUpClient(getDriverId(),
				getDriverPhone(), "0", "0", "");
		new Sender().send(request,
				new RequestListener<BaseResultEntity<?>>() {

					@Override
					public void onReceived(
							BaseResultEntity<BaseResultEntity<?>> result,
							IRequest<?> request) {
						MyPost.post(new Runnable() {

							@Override
							public void run() {
								// On success the code marks the driver on duty and asks for a
								// location. It enables order grabbing through setIsRobOrder(true),
								// starts OrderCountService, and switches both buttons to their
								// on-duty images.
								isOnline = "1";
								new LocationUtil(MainActivity.this)
										.getLocation();
								setIsRobOrder(true);
								driver_workstatus
										.setText(R.string.driver_works_up);
								btn_works_status
										.setBackgroundResource(R.drawable.button_btn03_selector);
								dialog.dismiss();
								startService(new Intent(MainActivity.this,
										OrderCountService.class));
								btn_order
										.setBackgroundResource(R.drawable.button_menu01_selector);

							}
						});
					}

					@Override
					public void onError(final Exception e,
							IRequest<?> request) {
						MyPost.post(new Runnable() {

							@Override
							public void run() {
								// The server's low-balance message ("insufficient balance, please
								// top up") gets a dialog that stays until dismissed. Any other
								// error is shown as a toast.
								if (e.getMessage().equals("余额不足，请充值")) {
									showDialog("系统提示", e.getMessage(),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
								} else {
									showToast(e.getMessage());
								}
								dialog.dismiss();
							}
						});
					}
				});
	}

	/**
	 * 下班
	 */
	private void punchCardDown() {
		dialog.show();
		PunchCardDownClient request = new PunchCardDownClient(getDriverId(),
				getDriverPhone(), "0", "0", "");
		new Sender().send(request,
				new RequestListener<BaseResultEntity<?>>() {

					@Override
					public void onReceived(
							BaseResultEntity<BaseResultEntity<?>> result,
							IRequest<?> request) {
						MyPost.post(new Runnable() {

							@Override
							public void run() {
								// Off-duty success reverses the punch-in changes: order grabbing
								// is disabled and both buttons go back to their off-duty images.
								// OrderCountService is not stopped here.
								isOnline = "0";
								driver_workstatus
										.setText(R.string.driver_works_down);
								setIsRobOrder(false);
								btn_order
										.setBackgroundResource(R.drawable.button_menu05_selector);
								btn_works_status
										.setBackgroundResource(R.drawable.button_btn01_selector);
								dialog.dismiss();

							}
						});

					}

					@Override
					public void onError(final Exception e,
							IRequest<?> request) {
						MyPost.post(new Runnable() {

							@Override
							public void run() {
								// On failure isOnline keeps its old value, so the driver stays on
								// duty and can press the button again.
								showToast(e.getMessage());
								dialog.dismiss();

							}
						});

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the message prompt below can appear each time
		// new messages come back.
		loadMessage();
	}

	/**
	 * 加载最新信息
	 */
	private void loadMessage() {
		// Asks for the driver's system messages. The numeric arguments are fixed values.
		GetSystemMsgClient request = new GetSystemMsgClient(getDriverId(), "",
				0, 5);
		new Sender().send(request, new RequestListener<SystemMsgEntity>() {

			@Override
			public void onReceived(final BaseResultEntity<SystemMsgEntity> result,
					IRequest<?> request) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						String text = "";
						// An empty result does nothing. Otherwise the messages are saved locally
						// and their titles listed, numbered from 1: titles "A" and "B" give
						// "1、A\n2、B\n".
						if (result.getRespResult().size() > 0) {
							service.save(result.getRespResult());
							for (int i = 0; i < result.getRespResult().size(); i++) {
								SystemMsgEntity msg = result
										.getRespResult().get(i);
								text += (i + 1) + "、" + msg.getTitle() + "\n";
							}
							showDialog("温馨提示", text,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Confirming the prompt runs the message button's
											// handler, which opens HomeActivity on "PAGE_4".
											btn_message.performClick();
										}
									});
						}
					}
				});
			}

			@Override
			public void onError(Exception e, IRequest<?> request) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {

					}
				});
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_works_status:
			// A null isOnline, before the status check answers or after it fails, makes this
			// button do nothing. Any value other than "0" or "1" is also ignored.
			if (!ValidateUtil.isNull(isOnline)) {
				if (isOnline.equals("0")) {
					punchCardUp();
				} else if (isOnline.equals("1")) {
					punchCardDown();
				}
			}

			break;
		case R.id.btn_taskpic:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Request code 1 leads to onActivityResult, which saves and uploads the photo.
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_order:
			// While off duty, this button punches in instead of opening the order page. While
			// isOnline is null, it does nothing, like the duty button.
			if("0".equals(isOnline)){
				punchCardUp();
			}else if("1".equals(isOnline)){
				intent = new Intent(MainActivity.this, HomeActivity.class);
				intent.putExtra("PAGE", "PAGE_0");
				startActivity(intent);
			}
			break;
		case R.id.btn_account:
			// The HomeActivity pages chosen here are PAGE_0 for orders, PAGE_1 for location,
			// PAGE_2 for account and PAGE_4 for messages.
			intent = new Intent(MainActivity.this, HomeActivity.class);
			intent.putExtra("PAGE", "PAGE_2");
			startActivity(intent);
			break;
		case R.id.btn_location:
			intent = new Intent(MainActivity.this, HomeActivity.class);
			intent.putExtra("PAGE", "PAGE_1");
			startActivity(intent);
			break;
		case R.id.btn_message:
			intent = new Intent(MainActivity.this, HomeActivity.class);
			intent.putExtra("PAGE", "PAGE_4");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取签到状态
	 */
	private void loadPunchCardStatus() {
		dialog.show();
		CheckPunchCardClient request = new CheckPunchCardClient(getDriverId(),
				"");
		new Sender().send(request, new RequestListener<PunchCardEntity>() {

			@Override
			public void onReceived(final BaseResultEntity<PunchCardEntity> result,
					IRequest<?> request) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						// The server code is the reverse of isOnline. Server "1" means off duty
						// and sets isOnline to "0", and server "0" means on duty and sets it to
						// "1". Any other non-empty value changes nothing except dismissing the
						// dialog.
						String serverStatus = result.getMethod();
						if (!ValidateUtil.isNull(serverStatus)) {
							if (serverStatus.equals("1")) {
								isOnline = "0";
								setIsRobOrder(false);
								driver_workstatus
										.setText(R.string.driver_works_down);
								btn_works_status
										.setBackgroundResource(R.drawable.button_btn01_selector);
								btn_order
										.setBackgroundResource(R.drawable.button_menu05_selector);

							} else if (serverStatus.equals("0")) {
								isOnline = "1";
								setIsRobOrder(true);
								startService(new Intent(MainActivity.this,
										OrderCountService.class));
								driver_workstatus
										.setText(R.string.driver_works_up);
								btn_works_status
										.setBackgroundResource(R.drawable.button_btn03_selector);
								btn_order
										.setBackgroundResource(R.drawable.button_menu01_selector);

							}
						} else {
							// An empty status hides the duty button, keeps isOnline null and opens
							// PunchCardActivity.
							driver_workstatus.setText("服务器异常");
							btn_works_status.setVisibility(View.GONE);
							startActivity(new Intent(MainActivity.this,
									PunchCardActivity.class));
						}
						dialog.dismiss();

					}
				});
			}

			@Override
			public void onError(Exception e, IRequest<?> request) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						// A network error does the same as an empty status and also hides the
						// driver name.
						driver_name.setVisibility(View.GONE);
						driver_workstatus.setText("服务器异常");
						startActivity(new Intent(MainActivity.this,
								PunchCardActivity.class));
						btn_works_status.setVisibility(View.GONE);
					}
				});
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Exit is refused while the driver is on duty. A null or "0" state goes to the exit
		// confirmation instead.
		if (!ValidateUtil.isNull(isOnline) && isOnline.equals("1")) {
			showDialog("系统提示", "您还没有打卡下班，不能退出程序!",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.prompt));
			builder.setMessage(getResources().getString(R.string.exit_msg));
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Gets the preferences again if the field is null, so the two writes
							// below always have a target. Each write is committed separately.
							if (ValidateUtil.isNull(userInfo)) {
								userInfo = getSharedPreferences("user_login",
										MODE_PRIVATE);
							}
							userInfo.edit().putString("stop", "true").commit();
							userInfo.edit().putBoolean("isLogin", false)
									.commit();
							// Finishes every registered activity before this one finishes.
							StackConstants.clearAll();
							finish();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate.
		unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}
}
