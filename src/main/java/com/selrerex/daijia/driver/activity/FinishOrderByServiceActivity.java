/*
 * Meters one chauffeur order on the driver's screen, from arrival at the customer through waiting,
 * driving and mid-trip waits to final submission. loadDatas sends the arrival request and stores
 * the returned price list, coupons, balance and wait-fee rules. It then uses any saved wait-time
 * and distance records for the order to resume waiting, a paused trip or driving. A time service
 * and a location service are started, and their progress arrives as broadcasts with the actions
 * "time_receiver" and "location_receiver"; each update feeds countFee, which combines base fare,
 * per-step distance charge, wait charges, coupons, balance and free mileage into the shown totals.
 * The flags isFinish, firstzhongtuwait, isWaitTime, isStarts and isStartOrder decide what the main
 * button and back key do and whether the base fare is computed again.
 */
package com.selrerex.daijia.driver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDNotifyListener;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.BaseEntity;
import com.selrerex.daijia.driver.entity.CouponEntity;
import com.selrerex.daijia.driver.entity.FinishOrderDistanceEntity;
import com.selrerex.daijia.driver.entity.FinishOrderWaitTimeEntity;
import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.entity.OrderFinishEntity;
import com.selrerex.daijia.driver.entity.PriceListEntity;
import com.selrerex.daijia.driver.entity.WaitPriceEntity;
import com.selrerex.daijia.driver.network.CancelOrderClient;
import com.selrerex.daijia.driver.network.DriverReachClient;
import com.selrerex.daijia.driver.network.FinishOrderClient;
import com.selrerex.daijia.driver.network.StartOrderClient;
import com.selrerex.daijia.driver.network.UploadOrderPositionClient;
import com.selrerex.daijia.driver.service.FinishOrderLocationService;
import com.selrerex.daijia.driver.service.FinishOrderTimeService;
import com.selrerex.daijia.driver.sqlite.FinishOrderDistanceDBService;
import com.selrerex.daijia.driver.sqlite.FinishOrderWaitTimeDBService;
import com.selrerex.daijia.driver.sqlite.PriceListService;
import com.selrerex.daijia.driver.util.DateUtil;
import com.selrerex.daijia.driver.util.HomeKeyReceiver;
import com.eays.cn.ui.FinishOrderCouponLayout;
import com.eays.cn.ui.MarqueeTextView;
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
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.kobjects.base64.Base64;

/***
 * 代驾计费页面（通过服务计时、计程）
 */
public class FinishOrderByServiceActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView wait_price;
	private Button btn_finish;
	private TextView current_date;
	private TextView total_money;
	private TextView pay_money;
	private TextView mileage;
	private TextView wait_time;
	private TextView pay_type;
	private TextView start_money;
	private TextView satellite_count;
	private TextView current_balance;
	private MarqueeTextView discount_type;
	private RelativeLayout discount_type_layout;
	private MarqueeTextView tv_notice;
	private MarqueeTextView tv_reah_address;

	/**
	 * Distance last reported by the location broadcast; start() overwrites it with the restored
	 * distance divided by 1000, and btnFinish passes it back into startDriver or pauseStartDriver.
	 */
	private double totaldistance;
	/**
	 * Trip distance in kilometres that countFee charges for; the location broadcast keeps it
	 * rounded to one decimal.
	 */
	private double nowdistance;
	/**
	 * Milliseconds of the first wait at the customer, as reported by the time broadcast; divided
	 * by 60000 to get whole minutes for charging and for the submitted wait fields.
	 */
	private int waitTime = 0;
	/**
	 * Milliseconds of mid-trip waiting from the same broadcast, charged separately into
	 * zhongtuwaitMoney.
	 */
	private int waitTimeTo = 0;
	/**
	 * Replaced on the first start by the order's own start mileage or, failing that, by the price
	 * list's mileage for the current hour.
	 */
	private int daystartdistance = 8; // 起步公里
	/**
	 * Kilometres per charging step beyond the base distance; timePeriod resets it on every
	 * countFee call, to 1 or to the price list's add mileage when that is above 1.
	 */
	private int addDistance = 1;
	/**
	 * Base fare from timeStartpay, promotion price included; set only when the order is first
	 * started on this page.
	 */
	private float distancefee;
	/**
	 * Base fare plus distance charge, without wait charges; wait-time updates pass isWait and
	 * reuse it unchanged.
	 */
	private float totalfee;
	/**
	 * Fee of the chosen coupon; deducted from the payable amount only for orders without free
	 * mileage.
	 */
	private float couponMoney = 0;
	/**
	 * Amount the customer still owes, wait charges included; it can go negative, in which case the
	 * screen and the submission both show 0.
	 */
	private float payMoney;

	private PriceListService service;
	private OrderEntity orderEntity;

	private LocationManager locationManager;

	/**
	 * True while driving: the main button then asks to finish the trip and the back key asks to
	 * finish instead of cancel.
	 */
	private boolean isFinish = false;
	/**
	 * Turns false after the first mid-trip wait, so the main button resumes driving through
	 * pauseStartDriver rather than starting the order again.
	 */
	private boolean firstzhongtuwait = true;
	/**
	 * Last coordinates from the location broadcast, submitted as the end position.
	 */
	private double currentLat;
	private double currentLon;
	private OrderFinishEntity orderFinishEntity;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private List<CouponEntity> couponList = new ArrayList<CouponEntity>();
	private List<WaitPriceEntity> waitPriceList = new ArrayList<WaitPriceEntity>();
	/**
	 * Full date-time pattern used for the start and end dates stored in orderFinishEntity.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Total shown and submitted as the order money: totalfee, rounded to whole yuan when countFee
	 * was called with isRound, plus both wait charges.
	 */
	private float totalPrice = 0;
	/**
	 * Extra discount read from the arrival reply's method field and deducted like a coupon.
	 */
	private float appCoupon = 0;
	/**
	 * Kilometre text shown on screen and submitted as mileage.
	 */
	private String displayDistances = "";

	private int waitMoney = 0; // 等待金额
	private int zhongtuwaitMoney = 0; // 中途等待金额

	/**
	 * These four wait-fee rules start from the defaults below and are replaced by the first entry
	 * of the wait price list in the arrival reply.
	 */
	private int timeoutTime = 30; // 等待超时时间
	private int timeoutAddTime = 1; // 超时后每隔多少时间
	private int timeoutPrice = 20; // 起步时间金额
	private int timeoutUnitPrice = 1; // 每隔多少时间加价金额

	/**
	 * Customer account balance from the arrival reply, deducted from the payable amount when there
	 * is no free mileage.
	 */
	private float balance = 0;

	private Button waitagain;
	private LinearLayout ll_waitagain;

	private String orderNumber;
	private ProgressDialog dialog;

	private HomeKeyReceiver receiver;

	/**
	 * Start time taken from the order, moved forward to the current time when it already lies in
	 * the past.
	 */
	private Date startDate;

	private FinishOrderWaitTimeDBService timedbService;

	/**
	 * Set as soon as the start-order request is sent, so it goes out at most once per page; also
	 * tells startagain whether the base fare is still unset.
	 */
	private boolean isStarts = false;
	/**
	 * Set after the first start(), so later calls keep the base fare and base distance already
	 * found.
	 */
	private boolean isStartOrder = false;
	/**
	 * True while waiting, at the customer or mid-trip; startBtnService then only hands the
	 * distance to the location service instead of starting trip timing.
	 */
	private boolean isWaitTime = false;

	private FinishOrderDistanceDBService distancedbService;
	/**
	 * Vibrated for 100 ms by NotifyLister.
	 */
	public Vibrator mVibrator01;

	/**
	 * Receives the total distance in metres and the current coordinates, then refreshes the fare
	 * and the mileage text.
	 */
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			totaldistance = intent.getDoubleExtra("totaldistance", 0);
			currentLat = intent.getDoubleExtra("lat", 0);
			currentLon = intent.getDoubleExtra("lon", 0);
			// Locale.CHINA uses a dot as decimal point, which Double.parseDouble needs to read the
			// text back; 12345 m becomes 12.345 km and then 12.3.
			NumberFormat nf = NumberFormat.getInstance(Locale.CHINA);
			nf.setMaximumFractionDigits(1);
			nowdistance = Double.parseDouble(nf.format(totaldistance / 1000));
			// Passing isRound makes countFee round the fare to whole yuan before the wait charges
			// are added.
			countFee(nowdistance, new Date(), true);
			displayDistances = nf.format(nowdistance);
			mileage.setText(displayDistances);
			OrderFinishEntity entity = new OrderFinishEntity();
			entity.setOrderNumber(orderNumber);
			entity.setStartDate(DateUtil.getCurrentTime(System
					.currentTimeMillis()));
			entity.setMileage(displayDistances);
			entity.setWaitDate(waitTime + "");
		}
	};

	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both wait durations arrive in milliseconds; isPause tells whether a mid-trip wait is
			// running.
			waitTime = intent.getIntExtra("waitTime", 0);
			waitTimeTo = intent.getIntExtra("waitTimeTo", 0);
			boolean isPause = intent.getBooleanExtra("isPause", false);
			if (waitTime != 0) {
				wait_time.setText(DateUtil.getFormatTime(waitTime));
				// The wait date is submitted as "first+mid" in whole minutes, so 1,500,000 ms and
				// 120,000 ms give "25+2".
				orderFinishEntity.setWaitDate(waitTime / 60000 + "+"
						+ waitTimeTo / 60000);
				orderFinishEntity
						.setStartWaitTime(waitTime / 60000 + "");
				orderFinishEntity.setPauseWaitTime(waitTimeTo / 60000
						+ "");
			}
			// Once a mid-trip wait exists, the display shows both durations, overwriting the
			// single one set above.
			if (waitTimeTo != 0) {
				wait_time.setText(DateUtil.getFormatTime(waitTime) + "+"
						+ DateUtil.getFormatTime(waitTimeTo));
				orderFinishEntity.setWaitDate(waitTime / 60000 + "+"
						+ waitTimeTo / 60000);
				orderFinishEntity
						.setStartWaitTime(waitTime / 60000 + "");
				orderFinishEntity.setPauseWaitTime(waitTimeTo / 60000
						+ "");
			}
			// A wait shorter than timeoutTime minutes adds nothing and leaves its charge at the
			// last value, 0 at first.
			if (isPause) {
				if (waitTime / 60000 >= timeoutTime) {
					// The charge is the fixed timeout price plus the unit price per whole addTime
					// block beyond the limit; with defaults 30, 1, 20 and 1 a 45-minute wait gives
					// (45 - 30) / 1 * 1 + 20 = 35 yuan, and integer division drops partial blocks.
					waitMoney = ((waitTime / 60000 - timeoutTime) / timeoutAddTime)
							* timeoutUnitPrice + timeoutPrice;
					wait_price.setText("(" + waitMoney + " 元)");
				}
				if (waitTimeTo / 60000 >= timeoutTime) {
					zhongtuwaitMoney = ((waitTimeTo / 60000 - timeoutTime) / timeoutAddTime)
							* timeoutUnitPrice + timeoutPrice;
					// Shows the first and mid-trip charges side by side, such as "(35+20 元)".
					wait_price.setText("(" + waitMoney + "+"
							+ zhongtuwaitMoney + " 元)");
				}
			} else {
				if (waitTime / 60000 >= timeoutTime) {
					waitMoney = ((waitTime / 60000 - timeoutTime) / timeoutAddTime)
							* timeoutUnitPrice + timeoutPrice;
					wait_price.setText("(" + waitMoney + " 元)");
				}
				// While driving, waitTimeTo is the last mid-trip total, so this charge stays the
				// same; a page reopened while driving gets it only here.
				if (waitTimeTo / 60000 >= timeoutTime) {
					zhongtuwaitMoney = ((waitTimeTo / 60000 - timeoutTime) / timeoutAddTime)
							* timeoutUnitPrice + timeoutPrice;
					wait_price.setText("(" + waitMoney + "+"
							+ zhongtuwaitMoney + " 元)");
				}
			}
			// isWait skips the distance step, so countFee reuses the last totalfee and only
			// refreshes the totals with the new wait charges.
			countFee(nowdistance, new Date(), false, true);
		}
	};

	/**
	 * Keeps the screen on, fullscreen and landscape, reads the order, prepares the price,
	 * wait-time and distance stores and fixes the start time before the arrival request goes out.
	 * The reply to that request decides whether waiting or driving resumes; the two progress
	 * receivers registered at the end stay registered until stopServices or onDestroy removes
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.finish_order_2);
		// The order arrives as a serialized OrderEntity under the extra "OrderNumber".
		orderEntity = (OrderEntity) getIntent().getSerializableExtra(
				"OrderNumber");

		service = new PriceListService(this);
		orderFinishEntity = new OrderFinishEntity();
		timedbService = new FinishOrderWaitTimeDBService(this);
		distancedbService = new FinishOrderDistanceDBService(this);
		try {
			// The order's start date has minute precision; sdf later stores it with seconds.
			startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.parse(orderEntity.getStartDate());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		long orderTime = startDate.getTime();
		long currentTime = new Date().getTime();
		// A start time already in the past is replaced with now, so the recorded start is never
		// earlier than the moment this page opened.
		if (currentTime > orderTime) {
			startDate = new Date();
		}
		orderFinishEntity.setStartDate(sdf.format(startDate));
		// 电源锁
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// This full wake lock keeps the screen and CPU on while the order runs. It is released
		// from the back-key dialogs and when the page is destroyed.
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
		wakeLock.acquire();

		initView();
		// initView must run first so the wait display exists; it shows the zero wait time until
		// the first broadcast.
		wait_time.setText(DateUtil.getFormatTime(waitTime));
		// Starts the once-a-second clock.
		timer();
		try {
			// Without GPS this only warns and opens the location settings; the page keeps running.
			boolean isOpen = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!isOpen) {
				showToast("需要开启GPS定位设置");
				startActivity(new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		} catch (Exception e) {
			showToast("初始化GPS定位设置错误！" + e.getMessage());
		}
		btn_finish.setOnClickListener(this);
		discount_type_layout.setOnClickListener(this);
		tv_reah_address.setOnClickListener(this);
		// Creates the progress dialog early, so later callbacks have one to dismiss.
		dialog = showDialog();
		orderNumber = orderEntity.getOrderNumber();
		orderFinishEntity.setOrderNumber(orderNumber);
		// The notice line lists the company, plus the start mileage when set and the free mileage
		// only when it is an integer above zero.
		String remark = "集团名称:" + orderEntity.getCompanyName() + "  ";
		if (!ValidateUtil.isNull(orderEntity.getStartMileage())) {
			remark += "起步代驾公里：" + orderEntity.getStartMileage() + "公里";
		}
		if (ValidateUtil.isInt(orderEntity.getFreeMileage())
				&& Integer.parseInt(orderEntity.getFreeMileage()) > 0) {
			remark += ",免费代驾公里：" + orderEntity.getFreeMileage() + "公里";
		}
		tv_notice.setText(remark);
		// The customer line shows the phone and adds plate number and destination when set;
		// tapping it offers to call the customer.
		String orderInfo = "客户电话：" + orderEntity.getUserPhoneNumber();
		if (!ValidateUtil.isNull(orderEntity.getPlateNumber())) {
			orderInfo += getString(R.string.order_platenumer,
					orderEntity.getPlateNumber());
		}
		if (!ValidateUtil.isNull(orderEntity.getReachAddress())) {
			orderInfo += getString(R.string.order_reach_address,
					orderEntity.getReachAddress());
		}
		tv_reah_address.setText(orderInfo);
		pay_type.setText(orderEntity.getPayType());
		orderFinishEntity.setPayTypeName(orderEntity.getPayType());
		orderFinishEntity.setPayType(orderEntity.getPayType());

		// Only the presence of a saved "startDate" is checked; the start date is then parsed again
		// from the order, undoing the move to now made above.
		if (savedInstanceState != null) {
			if (!ValidateUtil.isNull(savedInstanceState.getString("startDate"))) {
				try {
					Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm")
							.parse(orderEntity.getStartDate());
					orderFinishEntity.setStartDate(sdf.format(startDate));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		loadDatas(orderNumber);
		registerAppReceiver(locationReceiver, new IntentFilter(
				"location_receiver"));
		registerAppReceiver(timeReceiver, new IntentFilter("time_receiver"));

	}

	/**
	 * On API 33 and above the receiver is registered as not exported, so other apps cannot send it
	 * these actions; older versions take no flag.
	 */
	private void registerAppReceiver(BroadcastReceiver br, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(br, filter);
		}
	}

	/**
	 * Sends the driver-arrival request with the order number, address id, device IMEI and model,
	 * then on reply sets up pricing and resumes the right phase of the order. A failed request
	 * shows the error and closes the page.
	 */
	public void loadDatas(final String orderNumber) {
		dialog = showDialog();
		dialog.show();
		final String mtype = Build.MODEL;
		DriverReachClient request = new DriverReachClient(orderNumber, "",
				getAddressId(), getPhoneImei(), mtype);
		new Sender().send(request, new RequestListener<BaseEntity>() {

			@Override
			public void onReceived(
					final BaseResultEntity<BaseEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// The reply's method field carries the app coupon amount, parsed as a
						// float.
						if (!ValidateUtil.isNull(result.getMethod())) {
							appCoupon = Float.parseFloat(result.getMethod());
						}
						BaseEntity entity = result.getRespSingResult();
						if (!ValidateUtil.isNull(entity)) {
							current_balance.setText(entity.getBlance());
							// The price list is saved so getPrice can later look up rates by hour
							// and company.
							service.save(entity.getPriceList());
							couponList = entity.getCouponList();
							// When the reply has an entity, a "无优惠" entry is appended last, so the
							// first server coupon, if any, is the default that start() applies.
							if (couponList != null && couponList.size() > 0) {
								couponList.add(
										couponList.size(),
										new CouponEntity("0", "无优惠", ""));
							} else {
								couponList.add(0, new CouponEntity("0", "无优惠",
										""));
							}
							waitPriceList = entity.getWaitPriceList();
							if (!ValidateUtil.isNull(entity.getBlance())) {
								balance = Float.parseFloat(entity.getBlance());
							} else {
								balance = 0;
							}
							// Only the first wait-price entry is used, and any blank field keeps
							// its default.
							if (waitPriceList.size() > 0) {
								String outTime = waitPriceList.get(0).getTime();
								String outPrice = waitPriceList.get(0)
										.getPrice();
								String outAddPrice = waitPriceList.get(0)
										.getAddPrice();
								String outAddTime = waitPriceList.get(0)
										.getAddTime();
								if (!ValidateUtil.isNull(outAddTime)) {
									timeoutAddTime = Integer
											.parseInt(outAddTime);
								}
								if (!ValidateUtil.isNull(outTime)) {
									timeoutTime = Integer.parseInt(outTime);
								}
								if (!ValidateUtil.isNull(outPrice)) {
									timeoutPrice = Integer.parseInt(outPrice);
								}
								if (!ValidateUtil.isNull(outAddPrice)) {
									timeoutUnitPrice = Integer
											.parseInt(outAddPrice);
								}
							}
						}
						// Distance and position saved earlier for this order; blank or
						// non-positive distance, latitude and longitude each become 0 and are
						// passed to the services as the starting point.
						FinishOrderDistanceEntity orderDistance = distancedbService
								.getOrderDistanceByOrderNumber(orderNumber);
						double currentDistance = 0;
						double currentLatitude = 0;
						double currentLongitude = 0;
						if (orderDistance != null) {
							if (!ValidateUtil.isNull(orderDistance
									.getDistance())) {
								if (Double.parseDouble(orderDistance
										.getDistance()) > 0) {
									currentDistance = Double
											.parseDouble(orderDistance
													.getDistance());
								} else {
									currentDistance = 0;
								}

							} else {
								currentDistance = 0;
							}
							if (!ValidateUtil.isNull(orderDistance.getLat())) {
								if (Double.parseDouble(orderDistance.getLat()) > 0) {
									currentLatitude = Double
											.parseDouble(orderDistance.getLat());
								} else {
									currentLatitude = 0;
								}

							} else {
								currentLatitude = 0;
							}
							if (!ValidateUtil.isNull(orderDistance.getLon())) {
								if (Double.parseDouble(orderDistance.getLon()) > 0) {
									currentLongitude = Double
											.parseDouble(orderDistance.getLon());
								} else {
									currentLongitude = 0;
								}

							} else {
								currentLongitude = 0;
							}
						}

						// 获取等待时间数据
						FinishOrderWaitTimeEntity waitTimeEntity = timedbService
								.getWaitTimeByOrderNumber(orderNumber);

						// A wait-time record means the order was already under way when the page
						// was reopened; isRestoreInstance is then passed on to the services.
						if (waitTimeEntity != null) {
							isRestoreInstance = true;
							// 获取等待时间记录
							if (!ValidateUtil.isNull(waitTimeEntity
									.getIsWait())
									&& waitTimeEntity.getIsWait()
											.equalsIgnoreCase("true")) {
								isWaitTime = true;
								// 是否暂停的等待时间记录: only a mid-trip pause stores tempWaitTimeTo
								if (!ValidateUtil.isNull(waitTimeEntity
										.getIsPause())
										&& waitTimeEntity.getIsPause()
												.equalsIgnoreCase("true")
										&& !ValidateUtil.isNull(waitTimeEntity
												.getTempWaitTimeTo())) {
									// A paused mid-trip wait resumes through pauseBtnService from
									// its saved start time, or from the current time when none was
									// saved.
									int waitStartTime = 0;
									if (!ValidateUtil.isNull(waitTimeEntity
											.getWaitStartTime())) {
										waitStartTime = Integer
												.parseInt(waitTimeEntity
														.getWaitStartTime());
									} else {
										waitStartTime = (int) new Date()
												.getTime();
									}
									pauseBtnService(waitStartTime);
								} else {
									// Otherwise the first wait at the customer resumes from its
									// saved start time.
									showToast("您已经成功到达客户所在地，正在计时.");
									int waitStartTime = 0;
									if (!ValidateUtil.isNull(waitTimeEntity
											.getWaitStartTime())) {
										waitStartTime = Integer
												.parseInt(waitTimeEntity
														.getWaitStartTime());
									} else {
										waitStartTime = (int) new Date()
												.getTime();
									}
									initLoadTimeService(waitStartTime);
								}
							} else {
								// Not waiting means the record was left while driving.
								isWaitTime = false;
							}
							// When not waiting, driving resumes. A paused record uses
							// pauseStartDriver, which does not send the start-order request again;
							// it reads the base fare and base distance, as this page has none yet.
							if (!isWaitTime) {// 继续代驾
								if (!ValidateUtil.isNull(waitTimeEntity
										.getIsPause())
										&& waitTimeEntity.getIsPause()
												.equalsIgnoreCase("true")) {
									pauseStartDriver(currentDistance,
											currentLatitude, currentLongitude);
								} else {
									startDriver(currentDistance,
											currentLatitude, currentLongitude);
								}
							} else {
								// While waiting, startBtnService only hands the restored distance
								// and position to the location service.
								startBtnService(currentDistance,
										currentLatitude, currentLongitude);
							}

						} else {
							// No record: a fresh arrival, so the first wait starts timing now.
							showToast("您已经成功到达客户所在地，正在计时.");
							isWaitTime = true;
							int waitStartTime = (int) new Date().getTime();
							initLoadTimeService(waitStartTime);
						}
					}
				});
			}

			@Override
			public void onError(final Exception e,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						showToast(e.getMessage());
						dialog.dismiss();
						finish();
					}
				});
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/***
	 * 位置监听
	 */
	LocationListener locationListener = new LocationListener() {

		// The callbacks of this listener do nothing; fare distance comes from the location
		// broadcast, and the listener is only registered with GPS updates in startGps and removed
		// in onDestroy.
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

	};

	private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();
	/**
	 * 状态监听
	 */
	GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

		@Override
		public void onGpsStatusChanged(int event) {
			// Updates the satellite text on first fix, on satellite changes and when GPS starts; a
			// stop event leaves the text as it was.
			switch (event) {
			// 第一次定位
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				satellite_count.setText("GPS已定位");
				break;
			// 卫星状态改变
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				if (locationManager != null) {
					// 获取当前状态
					GpsStatus gpsStatus = locationManager.getGpsStatus(null);
					// 获取卫星颗数的默认最大值
					int maxSatellites = gpsStatus.getMaxSatellites();
					// 获取所有的卫星
					Iterator<GpsSatellite> it = gpsStatus.getSatellites()
							.iterator();
					// Rebuilds the list on each event, taking at most getMaxSatellites() + 1
					// entries, and shows its size.
					numSatelliteList.clear();
					int count = 0;
					while (it.hasNext() && count <= maxSatellites) {
						GpsSatellite sate = it.next();
						numSatelliteList.add(sate);
						count++;
					}
					satellite_count.setText(numSatelliteList.size() + "颗卫星");
				}
				break;
			// 定位启动
			case GpsStatus.GPS_EVENT_STARTED:
				satellite_count.setText("GPS开始定位");
				break;
			// 定位结束
			case GpsStatus.GPS_EVENT_STOPPED:

				break;
			}
		}
	};

	/**
	 * True when the page resumes an order from saved records or restored state; passed to the
	 * services and cleared once they are started.
	 */
	private boolean isRestoreInstance = false;
	private boolean isFirstLoad = true;

	/**
	 * Marks the page as restored so the next service start passes isRestoreInstance; the isLoad
	 * value is only logged.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		isRestoreInstance = true;
		boolean isLoad = savedInstanceState.getBoolean("isLoad");
		Log.d("test", "isLoad: " + isLoad);
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Nothing extra is saved; a null bundle would be replaced by an empty one before the call.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState == null ? new Bundle()
				: savedInstanceState);
	}

	/**
	 * Finds all views; the main button starts as "开始" and the mid-trip wait row stays hidden until
	 * driving begins.
	 */
	private void initView() {
		wait_price = (TextView) findViewById(R.id.wait_price);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		current_date = (TextView) findViewById(R.id.current_date);
		total_money = (TextView) findViewById(R.id.total_money);
		pay_money = (TextView) findViewById(R.id.pay_money);
		mileage = (TextView) findViewById(R.id.mileage);
		wait_time = (TextView) findViewById(R.id.wait_time);
		pay_type = (TextView) findViewById(R.id.pay_type);
		start_money = (TextView) findViewById(R.id.start_money);
		satellite_count = (TextView) findViewById(R.id.satellite_count);
		tv_notice = (MarqueeTextView) findViewById(R.id.tv_notice);
		tv_reah_address = (MarqueeTextView) findViewById(R.id.tv_reah_address);
		current_balance = (TextView) findViewById(R.id.current_balance);
		discount_type = (MarqueeTextView) findViewById(R.id.discount_type);
		discount_type_layout = (RelativeLayout) findViewById(R.id.discount_type_layout);

		btn_finish.setText("开始");
		ll_waitagain = (LinearLayout) findViewById(R.id.ll_waitagain);
		waitagain = (Button) findViewById(R.id.waitagain);
		waitagain.setOnClickListener(this);
		ll_waitagain.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Routes the coupon row, the mid-trip wait button, the main button and the customer line;
		// the wait and call actions each need confirming in a dialog first.
		switch (v.getId()) {
		case R.id.discount_type_layout:
			showDiscountType();
			break;
		case R.id.waitagain:
			showDialog("提示", "是否开始中途等待?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isWaitTime = true;
							startWaitAgain();
						}
					});

			break;
		case R.id.btn_finish:
			btnFinish();
			break;
		case R.id.tv_reah_address:
			showDialog("系统提示", "是否拨打客户电话？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!ValidateUtil.isNull(orderEntity)
									&& !ValidateUtil.isNull(orderEntity
											.getUserPhoneNumber())) {
								// ACTION_CALL dials at once and needs the CALL_PHONE permission.
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ orderEntity
														.getUserPhoneNumber()));
								startActivity(intent);
							}
						}
					});
			break;
		}
	}

	/**
	 * Picks the main button's action from the flags: before any driving it starts the order, after
	 * a mid-trip wait it resumes without a new start request, and while driving it confirms
	 * arrival and submits.
	 */
	private void btnFinish() {
		if (!isFinish && firstzhongtuwait) {
			showDialog("提示", "开始代驾?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startDriver(totaldistance, 0, 0);
						}
					});
		} else if (!isFinish && !firstzhongtuwait) {
			showDialog("提示", "开始代驾?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pauseStartDriver(totaldistance, 0, 0);
						}
					});
		} else if (isFinish) {
			showDialog("提示", "已经到达目的地?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// When under 1 km is shown, the largest distance stored for the
								// order is used instead, read as metres: 850 becomes "0.85".
								if (!ValidateUtil.isNull(displayDistances)
										&& Double.parseDouble(displayDistances) < 1) {
									FinishOrderDistanceEntity entity = distancedbService
											.getMaxDistanceByOrderNumber(orderNumber);
									if (!ValidateUtil.isNull(entity)) {
										if (!ValidateUtil.isNull(entity
												.getDistance())) {
											displayDistances = (Double
													.parseDouble(entity
															.getDistance()) / 1000)
													+ "";
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// orderEnd stops the services before the totals are sent, so no later
							// broadcast changes them.
							dialog.dismiss();
							orderEnd();
						}
					});
		}
	}

	/**
	 * Switches the page to driving: shows the mid-trip wait button, labels the main button "完成",
	 * watches the home key and restarts the trip clock at now. start() must run before
	 * isStartOrder is set, as it computes the base fare only while that flag is false.
	 */
	private void startDriver(double totaldistance, double latitude,
			double longitude) {
		ll_waitagain.setVisibility(View.VISIBLE);
		btn_finish.setText("完成");
		isFinish = true;
		isWaitTime = false;
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		receiver = new HomeKeyReceiver();
		registerReceiver(receiver, myIntentFilter);
		orderFinishEntity.setStartDate(sdf.format(new Date()));
		start(totaldistance, latitude, longitude);
		isStartOrder = true;
		dialog.dismiss();
	}

	/**
	 * Same switch to driving as startDriver, but through startagain, so no start-order request is
	 * sent and the base fare stays unless the order was never started here.
	 */
	private void pauseStartDriver(double totaldistance, double latitude,
			double longitude) {
		ll_waitagain.setVisibility(View.VISIBLE);
		btn_finish.setText("完成");
		btn_finish.setBackgroundResource(R.drawable.btn_finish_selector);
		isFinish = true;
		isWaitTime = false;
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		receiver = new HomeKeyReceiver();
		registerReceiver(receiver, myIntentFilter);
		orderFinishEntity.setStartDate(sdf.format(new Date()));
		startagain(totaldistance, latitude, longitude);
		dialog.dismiss();
	}

	/**
	 * Applies the default coupon, starts GPS status updates, sets the distance from the restored
	 * value in metres and, on the first start only, the base fare and base distance, then shows
	 * the fare and starts the services.
	 */
	private void start(double currentDistance, double latitude, double longitude) {
		// The first list entry is the default discount; with no list the coupon number is sent
		// empty.
		if (couponList != null && couponList.size() > 0) {
			discount_type.setText(couponList.get(0).getSourceName());
			String money = couponList.get(0).getCouponFee();
			if (!ValidateUtil.isNull(money)) {
				couponMoney = Float.parseFloat(money);
			}
			String couponNumber = couponList.get(0).getCouponNumber();
			if (!ValidateUtil.isNull(couponNumber)) {
				orderFinishEntity
						.setCouponNumber(couponList.get(0).getCouponNumber());
			}
		} else {
			orderFinishEntity.setCouponNumber("");
		}

		try {
			boolean isOpen = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (isOpen) {
				startGps();
			} else {
				showToast("需要开启GPS定位设置");
				startActivity(new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		} catch (Exception e) {
			showToast("初始化GPS定位设置错误！" + e.getMessage());
		}
		startGps();
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
		// Restored metres become kilometres: 3456 gives 3.456, shown as "3.5" by the
		// default-locale formatter.
		if (currentDistance > 0) {
			totaldistance = (currentDistance) / 1000;
			nowdistance = (currentDistance) / 1000;
		} else {
			totaldistance = 0;
			nowdistance = 0;
		}
		displayDistances = nf.format(totaldistance);
		mileage.setText(displayDistances);

		Date date = new Date();
		if (!isStartOrder) {
			distancefee = timeStartpay(date.getHours(), orderEntity
					.getCompanyId());
			// The order's own start mileage wins when it is a positive integer; otherwise the
			// price list's mileage for this hour and company is used when it is an integer.
			if (ValidateUtil.isInt(orderEntity.getStartMileage())
					&& Integer.parseInt(orderEntity.getStartMileage()) > 0) {
				daystartdistance = Integer
						.parseInt(orderEntity.getStartMileage());
			} else {
				PriceListEntity entity = getPrice(date.getHours(),
						orderEntity.getCompanyId());
				if (ValidateUtil.isInt(entity.getMileage())) {
					daystartdistance = Integer.parseInt(entity.getMileage());
				}
			}
		}
		start_money.setText(distancefee + "");

		// The fee is shown unrounded here; the first location update rounds it.
		countFee(nowdistance, new Date(), false);
		wait_price.setText("(" + (waitMoney + zhongtuwaitMoney) + " 元)");
		// isStarts keeps the start-order request to one per page.
		if (!isStarts) {
			startOrder();// 开始订单
		}
		startBtnService(currentDistance, latitude, longitude);
	}

	/**
	 * Tells the server the order has started; only the progress dialog depends on the reply, and
	 * an error does nothing beyond dismissing it.
	 */
	private void startOrder() {
		dialog = showDialog();
		dialog.show();
		isStarts = true;
		StartOrderClient request = new StartOrderClient(
				orderEntity.getOrderNumber(), "");
		new Sender().send(request, new RequestListener<IResultEntity>() {

			@Override
			public void onReceived(BaseResultEntity<IResultEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}

			@Override
			public void onError(Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Stops both services and unregisters their receivers before submitting, so the fare no longer
	 * changes; orderFinish then sends the last coordinates.
	 */
	private void orderEnd() {
		stopServices();
		dialog = showDialog();
		dialog.show();
		OrderFinishEntity entity = new OrderFinishEntity();
		entity.setOrderNumber(orderNumber);
		entity.setEndDate(DateUtil.getCurrentTime(System.currentTimeMillis()));
		entity.setMileage(displayDistances);
		entity.setWaitDate(waitTime + "");
		orderFinish(currentLat, currentLon);
	}

	/**
	 * Leaves driving for a mid-trip wait: the button returns to "开始" with isFinish false, so its
	 * next press calls pauseStartDriver, and the wait clock starts at now.
	 */
	private void startWaitAgain() {
		ll_waitagain.setVisibility(View.INVISIBLE);
		btn_finish.setText("开始");
		isFinish = false;
		if (firstzhongtuwait) {
			firstzhongtuwait = false;
		}
		int waitStartTime = (int) new Date().getTime();
		pauseBtnService(waitStartTime);
	}

	/**
	 * Resumes driving after a mid-trip wait, keeping the base fare and base distance unless the
	 * order was never started on this page.
	 */
	private void startagain(double totaldistance, double latitude,
			double longitude) {
		Date date = new Date();
		// isStarts is false only when this page never sent the start request, as after resuming a
		// paused trip; the base fare and distance are then looked up here.
		if (!isStarts) {
			distancefee = timeStartpay(date.getHours(), orderEntity
					.getCompanyId());
			if (ValidateUtil.isInt(orderEntity.getStartMileage())
					&& Integer.parseInt(orderEntity.getStartMileage()) > 0) {
				daystartdistance = Integer
						.parseInt(orderEntity.getStartMileage());
			} else {
				PriceListEntity entity = getPrice(date.getHours(),
						orderEntity.getCompanyId());
				if (ValidateUtil.isInt(entity.getMileage())) {
					daystartdistance = Integer.parseInt(entity.getMileage());
				}
			}
		}
		// Reshows the fee unrounded and the summed wait charges before the services restart.
		countFee(nowdistance, new Date(), false);
		wait_price.setText("(" + (waitMoney + zhongtuwaitMoney) + " 元)");
		startBtnService(totaldistance, latitude, longitude);
	}

	/**
	 * A Timer thread calls localDate every second, after a one-second delay.
	 */
	private void timer() {
		Timer mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				localDate();
			}
		}, 1000, 1000);
	}

	/**
	 * Runs on the Timer thread, so the clock update is handed to MyPost.post, as every other view
	 * update from a callback here.
	 */
	private void localDate() {
		MyPost.post(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				current_date.setText("当前时间：" + sdf.format(new Date()));

				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					// The stored start date has seconds, but parse(String) reads from the start of
					// the text and ignores what follows, so the minute pattern still parses it.
					Date serviceDate = sdf1
							.parse(orderFinishEntity.getStartDate());
					long serviceTime = serviceDate.getTime();
					long currentTime = new Date().getTime();
					if (serviceTime <= currentTime) {
						current_date.setText("当前时间："
								+ sdf.format(new Date()));
					}
				} catch (ParseException e) {
					e.printStackTrace();
					showToast("时间格式错误，请重新进入当前页面");
				}
			}
		});
	}

	/**
	 * Recomputes the distance charge; wait-only updates use the four-argument form with isWait
	 * true.
	 */
	private void countFee(double nowdistance, Date date, boolean isRound) {
		countFee(nowdistance, date, isRound, false);
	}

	/**
	 * Computes totalfee, totalPrice, payMoney and the remaining balance and writes them to the
	 * screen. With base 35, base distance 8 km, a 1 km step at 2.5 and 10.3 km, the excess of 2.3
	 * gives two full steps, 5.0, plus one step for the 0.3 remainder, so totalfee is 42.5, shown
	 * as 43 when rounded, before wait charges.
	 */
	private void countFee(double nowdistance, Date date, boolean isRound,
			boolean isWait) {
		int freeMileage = 0;
		// timePeriod also resets addDistance, so the step size follows the price list for the
		// current hour.
		float unitPrice = timePeriod(date.getHours(), orderEntity.getCompanyId());
		if (!ValidateUtil.isNull(orderEntity.getFreeMileage())
				&& Integer.parseInt(orderEntity.getFreeMileage()) > 0) {
			freeMileage = Integer.parseInt(orderEntity.getFreeMileage());
		}

		// With isWait true, totalfee is kept from the last distance update.
		if (!isWait) {
			if (nowdistance > daystartdistance) {
				double overDistance = nowdistance - daystartdistance;
				double remainder = overDistance % addDistance;
				float distancePrice = ((int) (overDistance / addDistance))
						* unitPrice;
				// Any partial step is charged as a whole step.
				if (remainder > 0 && remainder < addDistance) {
					distancePrice += unitPrice;
				}
				totalfee = distancefee + distancePrice;
			} else {
				totalfee = distancefee;
			}
		}
		if (isRound) {
			totalPrice = cutfourfloat(totalfee);
		} else {
			totalPrice = totalfee;
		}
		totalPrice = totalPrice + (waitMoney + zhongtuwaitMoney);
		total_money.setText(totalPrice + "元");
		// With free mileage the customer pays only the distance beyond it, with no base fare,
		// coupon or balance: 12.4 km with 10 free and 1 km steps at 2.5 gives two steps plus one
		// partial, 7.5.
		if (freeMileage > 0) {
			if (nowdistance > freeMileage) {
				double freeDistance = nowdistance - freeMileage;
				double freeRemainder = freeDistance % addDistance;
				float freeDistancePrice = ((int) (freeDistance / addDistance))
						* unitPrice;
				if (freeRemainder > 0 && freeRemainder < addDistance) {
					freeDistancePrice += unitPrice;
				}
				payMoney = freeDistancePrice;
			} else {
				payMoney = 0;
			}
		} else {
			// Otherwise the unrounded totalfee minus coupon, balance and app coupon; the wait
			// charges are added next in both cases.
			payMoney = totalfee - couponMoney - balance - appCoupon;
		}
		payMoney = payMoney + (waitMoney + zhongtuwaitMoney);
		if (payMoney <= 0) {
			pay_money.setText("0");
		} else {
			// For the pay type "记账" nothing is shown as payable.
			if (!ValidateUtil.isNull(orderEntity.getPayType())
					&& orderEntity.getPayType().equals("记账")) {
				pay_money.setText("0");
			} else {
				pay_money.setText(payMoney + "");
			}
		}
		// The remaining balance shown is balance plus coupon plus app coupon minus totalfee,
		// floored at 0; orderFinish reads this text back to work out the balance used.
		if (balance > 0 && freeMileage <= 0) {
			float bal = balance + couponMoney - totalfee + appCoupon;
			if (bal < 0) {
				current_balance.setText("0");
			} else {
				current_balance.setText(bal + "");
			}
		} else {
			current_balance.setText("0");
		}
	}

	/**
	 * Rounds half up to a whole number for non-negative values: 12.49 gives 12, 12.5 gives 13.
	 */
	private int cutfourfloat(float f) {
		return f < (int) f + 0.5 ? (int) f : (int) (f + 0.5);
	}

	/**
	 * Requests GPS updates every second with no minimum distance and adds the satellite status
	 * listener; any exception, such as a missing location permission, only shows a toast.
	 */
	private void startGps() {
		try {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager
					.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,
							0, locationListener);
			locationManager.addGpsStatusListener(gpsStatusListener);
		} catch (Exception e) {
			showToast("设定请求定位失败");
		}
	}

	/**
	 * Opens the coupon popup on couponList; on dismiss with a selection it applies that coupon's
	 * fee and number, and recomputes the fare, rounded, only while driving.
	 */
	private void showDiscountType() {
		final FinishOrderCouponLayout layout = new FinishOrderCouponLayout(this,
				couponList, "折扣方式");
		layout.setListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!ValidateUtil.isNull(layout.getSelectItem())) {
					discount_type.setText(layout.getSelectItem()
							.getSourceName());
					String money = layout.getSelectItem().getCouponFee();
					if (!ValidateUtil.isNull(money)) {
						couponMoney = Float.parseFloat(money);
						if (isFinish) {
							countFee(nowdistance, new Date(), isFinish);
						}
					}

					// The picked coupon's number is sent; "无优惠" has none.
					orderFinishEntity.setCouponNumber(layout
							.getSelectItem().getCouponNumber());
				}
			}
		});
		layout.show();
	}

	/**
	 * 提交订单完成信息
	 */
	private void orderFinish(double latitude, double longitude) {
		// Fills the shared orderFinishEntity with end time, position and the last computed
		// amounts, then posts it unless the device is offline.
		orderFinishEntity.setEndDate(sdf.format(new Date()));
		orderFinishEntity.setEndLatitude(latitude + "");
		orderFinishEntity.setEndLongitude(longitude + "");
		// Money is the last totalPrice, which already includes both wait charges.
		orderFinishEntity.setMoney(totalPrice + "");
		if (!ValidateUtil.isNull(displayDistances)) {
			// Submitted mileage is at least 1 km: "0.6" and an empty value both become "1".
			if (Double.parseDouble(displayDistances) < 1) {
				orderFinishEntity.setMileage("1");
			} else {
				orderFinishEntity.setMileage(displayDistances);
			}
		} else {
			orderFinishEntity.setMileage("1");
		}
		orderFinishEntity
				.setWaitMoney((waitMoney + zhongtuwaitMoney) + "");
		orderFinishEntity.setCouponMoney(couponMoney + "");
		if (payMoney < 0) {
			orderFinishEntity.setPayMoney("0");
		} else {
			if (!ValidateUtil.isNull(orderEntity.getPayType())
					&& orderEntity.getPayType().equals("记账")) {
				orderFinishEntity.setPayMoney("0");
			} else {
				orderFinishEntity.setPayMoney(payMoney + "");
			}
		}

		// Balance used is the starting balance minus the remaining balance shown by countFee: 100
		// and "57.5" give 42.5; a non-positive result is sent as 0.
		String bal = current_balance.getText().toString();
		if (!ValidateUtil.isNull(bal)) {
			float usedBalance = balance - Float.parseFloat(bal);
			if (usedBalance > 0) {
				orderFinishEntity.setUserBalance(usedBalance + "");
			} else {
				orderFinishEntity.setUserBalance("0");
			}
		} else {
			orderFinishEntity.setUserBalance("0");
		}
		// Offline, nothing is sent and the page stays in the driving state so the trip can be
		// submitted again.
		if (!isConnectInternet()) {
			dialog.dismiss();
			showToast("网络状态不稳定，请稍后提交订单！");
		} else {
			FinishOrderClient request = new FinishOrderClient(orderFinishEntity,
					getPhoneImei(), "");
			new Sender().send(request, new RequestListener<OrderEntity>() {

				@Override
				public void onReceived(
						final BaseResultEntity<OrderEntity> result,
						IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							try {
								// On success the price list and wait-time records are cleared, a
								// broadcast asks for the order's file upload, and the result page
								// gets the first returned order.
								service.deleteAll();
								timedbService.deleteAll();
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent uploadIntent = new Intent(
									"com.easy.cn.upload.order.file");
							uploadIntent.putExtra("orderNumber", orderNumber);
							sendBroadcast(uploadIntent);
							isRestoreInstance = false;
							dialog.dismiss();
							saveOrderNumber(orderFinishEntity.getOrderNumber());
							showToast("成功完成代驾.");
							Intent intent = new Intent(
									FinishOrderByServiceActivity.this,
									FinishOrderActivity.class);
							intent.putExtra("order", result
									.getRespResult().get(0));
							startActivity(intent);
							finish();
						}
					});
				}

				@Override
				public void onError(final Exception e,
						IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();

							// The exact network-failure message shows an alert asking to resubmit;
							// a message containing "已取消" means the order was cancelled, and
							// confirming clears the records and closes the page.
							if (e.getMessage().equals("网络连接失败")) {
								showAlertDialog("网络连接失败，请重新提交订单!");
							} else {
								if (e.getMessage().contains("已取消")) {
									showAlertDialog(e.getMessage(),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													isRestoreInstance = false;
													service.deleteAll();
													timedbService.deleteAll();
													finish();
												}
											});
								} else {
									showToast(e.getMessage()
											+ ",请重新完成订单");
								}
								// For the other errors isFinish is set true, so the main button
								// and back key offer to finish again.
								btn_finish
										.setBackgroundResource(R.drawable.btn_finish_selector);
								isFinish = true;
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Reads the file fully, Base64-encodes it and sends it with the given name and the order
	 * number; once the server replies, the file is deleted and the distance records cleared, while
	 * errors are ignored.
	 */
	private void uploadFile(final String fileName, final String name)
			throws Exception {
		final File file = new File(fileName);
		if (file == null || file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
			String imageBuffer = new String(Base64.encode(baos.toByteArray()));
			UploadOrderPositionClient request = new UploadOrderPositionClient(
					imageBuffer, name, orderNumber);
			fis.close();
			new Sender().send(request, new RequestListener<IResultEntity>() {
				@Override
				public void onReceived(
						BaseResultEntity<IResultEntity> result,
						IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							file.delete();
							if (distancedbService != null) {
								distancedbService.deleteAll();
							}
						}
					});
				}

				@Override
				public void onError(Exception e, IRequest<?> message) {

				}
			});
		}
	}

	/**
	 * 分时公里计算
	 * 
	 * @param hour
	 * @return
	 */
	private Float timePeriod(int hour, String companyId) {
		// Per-step price for the hour and company from the saved price list, 2.5 by default; as a
		// side effect sets addDistance to the list's add mileage when that is above 1, else 1.
		PriceListEntity entity = getPrice(hour, companyId);
		addDistance = 1;
		if (!ValidateUtil.isNull(entity.getAddMileage())) {
			if (Integer.parseInt(entity.getAddMileage()) > 1) {
				addDistance = Integer.parseInt(entity.getAddMileage());
			}
		}
		Float price = 2.5f;
		if (!ValidateUtil.isNull(entity)) {
			if (!ValidateUtil.isNull(entity.getAddPrice())) {
				price = Float.parseFloat(entity.getAddPrice());
			}
		} else {
			if (hour >= 5 && hour < 22) { // 5-22
				price = 2.5f;
			} else { // 22-5
				price = 2.5f;
			}
		}
		return price;
	}

	/**
	 * 分时起步价
	 * 
	 * @param hour
	 * @return
	 */
	private float timeStartpay(int hour, String companyId) {
		// Base fare for the hour and company from the saved price list; without an entry it is 35
		// from 6 to 22, 65 from 22 to 24 and 95 from 0 to 6. A positive promotion price is added,
		// so at 23 h with no entry and promotion "10" the fare is 75.
		PriceListEntity entity = getPrice(hour, companyId);
		float price = 35;
		if (!ValidateUtil.isNull(entity)) {
			if (!ValidateUtil.isNull(entity.getPrice())) {
				price = Float.parseFloat(entity.getPrice());
			}
		} else {
			if (hour >= 6 && hour < 22) { // 6-22
				price = 35;
			} else if (hour >= 22 && hour < 24) {
				price = 65;
			} else if (hour >= 0 && hour < 6) { // 22-6
				price = 95;
			}
		}

		if (ValidateUtil.isFloat(orderEntity.getPromotionPrice())
				&& Float.parseFloat(orderEntity.getPromotionPrice()) > 0) {
			price += Float.parseFloat(orderEntity.getPromotionPrice());
		}

		return price;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never leaves directly: while driving it confirms finishing and submits, otherwise
		// it confirms cancelling the order; either choice releases the wake lock.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFinish) {
				showDialog("提示", "是否已经完成代驾?",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								orderEnd();
								if (wakeLock != null && wakeLock.isHeld()) {
									wakeLock.release();
								}
							}
						});
			} else {
				showDialog("提示", "确定要取消代驾?",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancelOrder(orderFinishEntity.getOrderNumber());
								if (wakeLock != null && wakeLock.isHeld()) {
									wakeLock.release();
								}
							}
						});
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Sends the cancel request; on success it stops the services, closes the page and clears the
	 * price list, wait-time and distance records, so loadDatas finds nothing to resume for this
	 * order. On error the page stays open.
	 */
	public void cancelOrder(final String OrderNumber) {
		dialog = showDialog();
		dialog.setMessage("订单取消申请中...");
		dialog.show();
		CancelOrderClient request = new CancelOrderClient(OrderNumber, "");
		new Sender().send(request, new RequestListener<IResultEntity>() {

			@Override
			public void onReceived(BaseResultEntity<IResultEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						stopServices();
						finish();
						try {
							service.deleteAll();
							timedbService.deleteAll();
							if (distancedbService != null) {
								distancedbService.deleteAll();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						isRestoreInstance = false;
						showToast("正在申请取消订单！");
						dialog.dismiss();
					}
				});
			}

			@Override
			public void onError(final Exception e,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						showToast(e.getMessage());
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Releases the wake lock, removes the GPS listeners and unregisters the receivers. The try
	 * block also covers receivers already removed by stopServices, since unregistering twice
	 * throws an IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager.removeGpsStatusListener(gpsStatusListener);
		}
		locationManager = null;
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			if (locationReceiver != null) {
				unregisterReceiver(locationReceiver);
			}
			if (timeReceiver != null) {
				unregisterReceiver(timeReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the saved price entry for an hour and company in PriceListService.
	 */
	private PriceListEntity getPrice(int hour, String companyId) {
		return service.getPrice(hour, companyId);
	}

	/**
	 * 初始化加载等待时间
	 * 
	 * @param waitStartTime
	 */
	private void initLoadTimeService(int waitStartTime) {
		// Starts the time service for the first wait only when it is not already running: isPause
		// true with isDistance false, plus the wait start time and the order start date.
		if (!isServiceRunning(this,
				FinishOrderTimeService.class.getName())) {
			Intent timewaitService = new Intent(this,
					FinishOrderTimeService.class);
			isFirstLoad = true;
			timewaitService.putExtra("isFirstLoad", true);
			timewaitService.putExtra("isPause", true);
			timewaitService.putExtra("waitStartTime", waitStartTime);
			timewaitService.putExtra("orderNumber", orderNumber);
			timewaitService.putExtra("isDistance", false);
			timewaitService.putExtra("orderFinishEntityStartDate",
					orderFinishEntity.getStartDate());
			startService(timewaitService);
			isRestoreInstance = false;
		}
	}

	/**
	 * 开始代驾(启动各个服务)
	 * 
	 * @param totaldistance
	 * @param latitude
	 * @param longitude
	 */
	private void startBtnService(double totaldistance, double latitude,
			double longitude) {
		// Driving starts the time service for trip timing and the location service with the
		// starting distance and position; waiting starts only the location service, told that it
		// is a wait.
		if (!isWaitTime) { // true中途等待 false 继续代驾
			isFirstLoad = false;
			// 开启计时服务
			Intent timewaitService = new Intent(this,
					FinishOrderTimeService.class);
			timewaitService.putExtra("isFirstLoad", false);
			timewaitService.putExtra("isPause", false);
			timewaitService.putExtra("isDistance", true);
			timewaitService.putExtra("orderNumber", orderNumber);
			timewaitService.putExtra("isRestoreInstance", isRestoreInstance);

			timewaitService.putExtra("orderFinishEntityStartDate",
					orderFinishEntity.getStartDate());
			startService(timewaitService);
			// 开启位置服务
			Intent locationService = new Intent(this,
					FinishOrderLocationService.class);
			locationService.putExtra("isPause", false);
			locationService.putExtra("isWaitTime", isWaitTime);
			locationService.putExtra("orderNumber", orderNumber);
			locationService.putExtra("totaldistance", totaldistance);
			locationService.putExtra("latitude", latitude);
			locationService.putExtra("longitude", longitude);
			startService(locationService);
			isRestoreInstance = false;
		} else {
			Intent locationService = new Intent(this,
					FinishOrderLocationService.class);
			locationService.putExtra("isWaitTime", isWaitTime);
			locationService.putExtra("orderNumber", orderNumber);
			locationService.putExtra("totaldistance", totaldistance);
			locationService.putExtra("latitude", latitude);
			locationService.putExtra("longitude", longitude);
			startService(locationService);
		}
	}

	/**
	 * 中途等待
	 */
	private void pauseBtnService(int waitStartTime) {
		// Mid-trip wait: tells the location service to pause, then starts the time service in
		// pause mode from waitStartTime.
		isFirstLoad = false;
		// 暂停位置服务
		Intent locationService = new Intent(this,
				FinishOrderLocationService.class);
		locationService.putExtra("isPause", true);
		locationService.putExtra("orderNumber", orderNumber);
		startService(locationService);
		// 中途等待开启计时服务
		Intent timewaitService = new Intent(this,
				FinishOrderTimeService.class);
		timewaitService.putExtra("isFirstLoad", false);
		timewaitService.putExtra("orderNumber", orderNumber);
		timewaitService.putExtra("isPause", true);
		timewaitService.putExtra("isDistance", false);

		timewaitService.putExtra("waitStartTime", waitStartTime);
		timewaitService.putExtra("isRestoreInstance", isRestoreInstance);
		String fTime = DateUtil.getFormatTime(waitStartTime);
		Log.d("FinishOrderByServiceActivity", "pauseBtnService waitStartTime "
				+ fTime);
		timewaitService.putExtra("orderFinishEntityStartDate",
				orderFinishEntity.getStartDate());
		startService(timewaitService);
		isRestoreInstance = false;

	}

	/**
	 * Stops both services and unregisters both progress receivers; any exception is caught and
	 * printed.
	 */
	private void stopServices() {
		Intent timewaitService = new Intent(this,
				FinishOrderTimeService.class);
		Intent locationService = new Intent(this,
				FinishOrderLocationService.class);
		try {
			stopService(timewaitService);
			stopService(locationService);
			if (locationReceiver != null) {
				unregisterReceiver(locationReceiver);
			}
			if (timeReceiver != null) {
				unregisterReceiver(timeReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Vibrates for 100 ms whenever the location library reports a notify event.
	 */
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
			mVibrator01.vibrate(100);
		}
	}
}
