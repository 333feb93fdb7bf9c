/*
 * Provides the shared base for the driver screens: onCreate hides the title bar, opens the private
 * "user_login" preferences, registers the screen with StackConstants, installs a process-wide
 * crash dialog, starts LocationService, listens for battery changes and prepares the
 * "order_finish" storage and an @Expose-only Gson. The getters and savers below read and write
 * that one preferences file with fixed fallbacks, and subclasses call them instead of touching the
 * keys. onResume sends a logged-in driver whose work status is "1" to PunchCardActivity.
 * Subclasses must call super.onCreate before any of these helpers, because userInfo and sdUtil are
 * only set there.
 */
package com.selrerex.daijia.driver.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.baidu.location.LocationClientOption;
import com.selrerex.daijia.driver.entity.OrderFinishEntity;
import com.selrerex.daijia.driver.network.DriverSoftClient;
import com.selrerex.daijia.driver.util.LocationService;
import com.selrerex.daijia.driver.util.NetWorkStatusReceiver;
import com.selrerex.daijia.driver.util.PhonePowerReceiver;
import com.selrerex.daijia.driver.util.SdCardUtil;
import com.selrerex.daijia.driver.util.StackConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MyPost;
import com.infinite.uitls.ProgressDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 公共一些方法的抽取
 */
public class BaseActivity extends Activity {
	public static final String PREFERENCES_NAME = "user_login";
	public static final String IS_LOGIN = "isLogin";
	public static final String DRIVER_ID = "driverId";
	public static final String DRIVER_CITY = "addressId";
	public static final String DRIVER_PHONE = "driver_phone";
	public static final String USER_NAME = "userName";
	public static final String LOGIN_NAME = "loginName";
	public static final String WORK_STATUS = "workStatus";
	public static final String ORDERNUMBER = "OrderNumber";
	public static final String ISROBORDER = "isroborder";
	public static final String PHONEPOWER = "phone_power";
	public static final String STATUS = "Status";
	public static final String ALARM = "aralm";
	/**
	 * Assigned in onCreate; every accessor below reads it, so calling one before super.onCreate
	 * throws a NullPointerException.
	 */
	private SharedPreferences userInfo;
	private LocationManager manager;
	private NetWorkStatusReceiver network;
	private GsonBuilder builder;
	private Gson json;
	private PhonePowerReceiver power;
	/**
	 * Created in onCreate for the "order_finish" file; saveOrderInfo, getOrderInfo and deleteFile
	 * all go through it.
	 */
	private SdCardUtil sdUtil;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Activity去除标题栏
		userInfo = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		// Registered before anything else so the screen is tracked even if a later setup step
		// throws.
		StackConstants.add(BaseActivity.this);
		// 以下为上传崩溃信息-----------------------------------
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, final Throwable ex) {
				// 获取信息
				final Writer info = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(info);
				ex.printStackTrace(printWriter); // 打印信息
				Throwable cause = ex.getCause();
				// Walks the whole cause chain, appending each nested trace to the same buffer that
				// the feedback button sends.
				while (cause != null) { // 获取cause不为空的信息
					cause.printStackTrace(printWriter);
					cause = cause.getCause();
				}
				// 记录程序崩溃信息
				Log.d("test", "程序异常" + info.toString());
				final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				builder.setTitle("系统提示");
				builder.setMessage("发现程序异常,将退出程序!");
				builder.setPositiveButton("反馈", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The report is the exception's localized message, a colon, then the
						// collected traces; send() finishes the screen again once the request
						// completes.
						send(ex.getLocalizedMessage() + ":" + info.toString());
						finish();
					}
				});
				builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				// The dialog is shown from a new thread that has its own Looper, since the
				// crashing thread cannot be counted on to run UI. Looper.prepare must come before
				// show(), and Looper.loop() keeps the thread alive so the button clicks are
				// handled.
				new Thread() {
					public void run() {
						Looper.prepare();
						builder.create().show();
						Looper.loop();
					}
				}.start();
			}
		});
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Runs on every screen creation; starting a service that is already running delivers a new
		// start to it rather than creating a second instance.
		startService(new Intent(this, LocationService.class));
		// Must always run here, because onDestroy unregisters the power receiver without checking
		// that it exists.
		power();
		sdUtil = new SdCardUtil(this, "order_finish");
		builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		json = builder.create();

	}

	/**
	 * Uploads the crash text under the current driver id, or "1" if none is saved. Both callbacks
	 * go through MyPost.post and finish the screen, whether the server accepted the report or not.
	 */
	private void send(String content) {
		DriverSoftClient request = new DriverSoftClient(getDriverId(), content, "");
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result, IRequest<?> message) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						showToast("已经接收到您的反馈,谢谢支持!");
						if (dialog != null) dialog.dismiss();
						finish();
					}
				});
			}

			@Override
			public void onError(Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						if (dialog != null) dialog.dismiss();
						finish();
					}
				});
			}
		});
	}

	// 网络监听方法,在哪里需要监听就调用此方法开启网络监听
	public void network() {
		// Each call builds and registers a new receiver and keeps only the latest one in the
		// field.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		network = new NetWorkStatusReceiver();
		registerReceiver(network, intentFilter);
	}

	// 手机电量监听方法
	private void power() {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state as soon as it is registered.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// 系统定义好的广播,不是自己定义的
		power = new PhonePowerReceiver();

		registerReceiver(power, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: a logged-in driver with no saved status gets the default "1" from getWorkStatus
		// and is redirected. A saved status of "0" leaves the screen as it is.
		if (isLogin()) {
			if (!(ValidateUtil.isNull(getWorkStatus()))) {
				if (getWorkStatus().equals("1")) {
					startActivity(new Intent(this, PunchCardActivity.class));
					finish();
				}
			} else return;
		} else return;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in power(); unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(power);
		super.onDestroy();
	}

	// 判断是否登录的方法
	/**
	 * @Description 判断是否登录的方法, true表示已经登录,false表示未登录
	 */
	public boolean isLogin() {
		return userInfo.getBoolean(IS_LOGIN, false);
	}

	/**
	 * @Description 获取司机ID
	 * @return 司机ID,未保存时返回1
	 */
	public String getDriverId() {
		// A driver id that was never saved falls back to "1", so requests still carry an id before
		// login.
		return userInfo.getString(DRIVER_ID, "1");

	}

	/**
	 * 获取司机状态
	 * @return
	 */
	public String getWorkStatus() {
		return userInfo.getString(WORK_STATUS, "1");
	}

	/**
	 * 保存语音
	 * @param uri
	 */
	public void saveAlarm(String uri) {
		// commit() writes synchronously; its boolean result is not checked by any of the savers
		// here.
		userInfo.edit().putString(ALARM, uri).commit();
	}

	/**
	 * 保存司机状态
	 * @param workStatus
	 */
	public void saveWorkStatus(String workStatus) {
		userInfo.edit().putString(WORK_STATUS, workStatus).commit();
	}

	/**
	 * 获取订单号
	 * @return
	 */
	public String getOrderNumber() {
		return userInfo.getString(ORDERNUMBER, "");
	}

	/**
	 * 保存订单号
	 * @param orderNumber
	 */
	public void saveOrderNumber(String orderNumber) {
		userInfo.edit().putString(ORDERNUMBER, orderNumber).commit();
	}

	/**
	 * @Description 获取司机手机号
	 * @return 未登录时为空
	 */
	public String getDriverPhone() {
		return userInfo.getString(DRIVER_PHONE, "");
	}

	/**
	 * @Description 获取登录的用户名,该用户名是司机名
	 * @return 未保存时返回默认名
	 */
	public String getDriverName() {
		return userInfo.getString(USER_NAME, "张三");
	}

	/**
	 * 获取登录时输入的登录名 (登录名为司机名)
	 * @return
	 */
	public String getLoginName() {
		return userInfo.getString(LOGIN_NAME, "hh");
	}

	/**
	 * @Description 获取电量
	 * @return 0-100,未保存时返回-1
	 */
	public int getPhonePower() {
		return userInfo.getInt(PHONEPOWER, -1);
	}

	// 获取城市Id
	public String getAddressId() {
		return userInfo.getString(DRIVER_CITY, "0000004");
	}

	/**
	 * @Description 清除司机信息,退出登录时调用
	 */
	public void cleanDriverInfo() {
		// Removes every key in "user_login", including the alarm, order number, account number and
		// pay type, not only the login fields.
		userInfo.edit().clear().commit();
	}

	// 用于显示Toast
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取账户号码
	 * @return
	 */
	public String getAccountNum() {
		return userInfo.getString("AccountNumber", "");
	}

	/**
	 * 获取号码类型
	 * @return
	 */
	public String getPayTypeName() {
		return userInfo.getString("PayTypeName", "");

	}

	// 更新号码以及其类型
	public void updateAccountInfo(String accountNum, String typeName) {
		// These keys are string literals, not constants, so they must match getAccountNum and
		// getPayTypeName exactly. The two values are written in two separate commits.
		userInfo.edit().putString("AccountNumber", accountNum).commit(); // 账户号码
		userInfo.edit().putString("PayTypeName", typeName).commit(); // 绑定账户名称
	}

	/**
	 * 显示一个对化框
	 * @param title
	 *            对话框的标题
	 * @param msg
	 *            提示消息
	 * @param onclick
	 *            回掉函数
	 * @return
	 */
	public boolean showDialog(String title, String msg, DialogInterface.OnClickListener onclick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title is set only when ValidateUtil.isNull(title) is false; the message and both
		// buttons are always added.
		if (!ValidateUtil.isNull(title)) builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", onclick);
		// A null listener means the cancel button only closes the dialog.
		builder.setNegativeButton("取消", null);
		builder.create().show();
		return false;
	}

	/**
	 * 显示一个简易的Alert对话框
	 * @param msg
	 *            对话框的提醒消息
	 * @return
	 */
	public boolean showAlertDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", null);
		builder.create().show();
		return false;
	}

	/**
	 * 显示一个简易的Alert对话框
	 * @param msg
	 *            对话框的提醒消息
	 * @param listener
	 *            对话框按钮的回掉函数对象
	 * @return
	 */
	public boolean showAlertDialog(String msg, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", listener);
		builder.create().show();
		return false;
	}

	/**
	 * 保存抢单状态
	 * @param isRobOrder
	 */
	public void setIsRobOrder(boolean isRobOrder) {
		userInfo.edit().putBoolean(ISROBORDER, isRobOrder).commit();
	}

	/**
	 * Reads "isUp", a key that none of the savers in this class write, so it stays false unless
	 * something else stores it.
	 */
	public boolean getisup() {
		return userInfo.getBoolean("isUp", false);
	}

	/**
	 * 显示一个进度对话框
	 * @return
	 */
	public ProgressDialog showDialog() {
		return ProgressDialog.showDialog(this);
	}

	/**
	 * 显示一个进度对话框
	 * @param content
	 *            对话框的内容
	 * @return
	 */
	public ProgressDialog showDialog(String content) {
		return ProgressDialog.showDialog(this, content);
	}

	/**
	 * 获取手机imei号
	 * @return
	 */
	public String getPhoneImei() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
		return tm.getDeviceId();
	}

	/**
	 * 保存订单信息
	 * @param info
	 */
	public String saveOrderInfo(OrderFinishEntity info) {
		String tips = null;
		// A null entity returns the "信息错误" text without writing anything; otherwise the result is
		// whatever sdUtil.write returns.
		if (ValidateUtil.isNull(info)) {
			tips = "信息错误";
		} else {
			// Serializes with a plain Gson, so every field of the entity is written, not only the
			// @Expose ones.
			Gson json = new Gson();
			String jsonString = json.toJson(info);
			tips = sdUtil.write(jsonString);
		}
		return tips;
	}

	/**
	 * 读取订单信息
	 * @return
	 */
	public OrderFinishEntity getOrderInfo() {
		OrderFinishEntity info = null;

		Type type = new TypeToken<OrderFinishEntity>() {
		}.getType();
		String jsonString = sdUtil.read();
		// Returns null when the stored text is empty. Parsing uses the json field, so only fields
		// marked @Expose in OrderFinishEntity are filled in.
		if (!ValidateUtil.isNull(jsonString)) {
			info = json.fromJson(jsonString, type);
		}
		return info;
	}

	/**
	 * @Description 百度定位参数设置
	 */
	public LocationClientOption setLocationOption() {
		LocationClientOption option = new LocationClientOption(); // 百度定位参数设置类对象
		option.setPoiExtraInfo(true); // 使用于地址信息
		option.setOpenGps(true); // 使用GPS
		option.setAddrType("all"); // 返回详细地址信息
		option.setCoorType("bd09ll");// 返回经纬数据的坐标系
		option.setScanSpan(0);
		option.setPriority(LocationClientOption.NetWorkFirst);// 网络定位优先
		option.setPoiNumber(10); // 最多返回POI个数
		option.disableCache(true); // 禁用缓存定位
		return option;
	}

	/**
	 * 检测网络是否连接
	 * @return
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conManager.getActiveNetworkInfo();
		boolean status = false;
		// With no active network, getActiveNetworkInfo returns null and the result stays false.
		if (!ValidateUtil.isNull(net)) status = net.isAvailable();
		return status;
	}

	/**
	 * 服务是否运行
	 * @return
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so the match cannot be missed because
		// of a size limit.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (serviceList.size() <= 0) { return false; }
		for (int i = 0; i < serviceList.size(); i++) {
			// Matches the fully qualified class name exactly; a simple class name never matches.
			if (serviceList.get(i).service.getClassName().equals(className))
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 删除文件
	 */
	public void deleteFile() {
		sdUtil.deleteFile();
	}
}
