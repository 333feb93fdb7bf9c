/*
 * Runs a chauffeur order on the driver's side, from arrival at the customer through the trip to
 * final submission. onCreate reads the OrderEntity, keeps the screen awake and registers receivers
 * for "location_receiver" and "time_receiver" broadcasts. loadDatas fetches prices, coupons and
 * balance, then either restores a saved wait/trip state from the local databases or starts a fresh
 * wait. FinishOrderTimeService and FinishOrderLocationService are driven through startBtnService,
 * pauseBtnService and initLoadTimeService, and their broadcasts feed waitTime, distance and
 * countFee. The finish button switches between starting or resuming the trip and ending it, and
 * orderFinish submits the shared orderFinishEntity or saves it for later.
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

@SuppressWarnings("deprecation")
public class CopyOfFinishOrderByServiceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Vibrates for 100 ms through mVibrator01 on every notification, whatever location or distance
	 * it is given.
	 */
	public class NotifyLister extends BDNotifyListener{
		public void onNotify(BDLocation mlocation, float distance){
			mVibrator01.vibrate(100);
		}
	}
	private LinearLayout ll_waitagain;
	/**
	 * Milliseconds of the first wait at the pickup point, as broadcast by the time service;
	 * divided by 60 * 1000 wherever minutes are needed.
	 */
	private int waitTime = 0;
	private TextView wait_time, wait_price, total_money, mileage,
			current_balance;
	/**
	 * Milliseconds of the mid-trip wait, also taken from the time broadcast.
	 */
	private int waitTimeTo = 0;// 暂停等待时间
	private Button waitagain;
	/**
	 * nowdistance is the trip distance in kilometres rounded to one decimal; it is the value every
	 * fee calculation uses.
	 */
	private double totaldistance, nowdistance;
	/**
	 * True while the trip is running, so the finish button ends the order; false before the first
	 * start and during a mid-trip wait.
	 */
	private boolean isFinish = false;
	private HomeKeyReceiver receiver;
	private double currentLon, currentLat;
	private TextView current_date, pay_money, pay_type, start_money,
			satellite_count;
	private MarqueeTextView tv_notice, tv_reah_address, discount_type;
	private RelativeLayout discount_type_layout;
	private Button btn_finish;
	private ProgressDialog dialog;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private List<CouponEntity> couponList = new ArrayList<CouponEntity>();
	private List<WaitPriceEntity> waitPriceList = new ArrayList<WaitPriceEntity>();
	private OrderEntity orderEntity;
	/**
	 * distancefee is the start fee, totalfee is the start fee plus distance charges, couponMoney
	 * is the chosen coupon's value, and payMoney is what the customer is shown to pay.
	 */
	private float distancefee, totalfee, couponMoney,payMoney;
	private Date startDate;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private OrderFinishEntity orderFinishEntity;
	private PriceListService service;
	/**
	 * totalfee, optionally rounded, plus both wait fees; this is submitted as the order's money.
	 */
	private float totalPrice = 0;
	private FinishOrderWaitTimeDBService timedbService;
	private FinishOrderDistanceDBService distancedbService;
	/**
	 * Parsed from the method field of the loadDatas response and subtracted from the amount to
	 * pay.
	 */
	private float appCoupon = 0F;
	private String displayDistances = "", orderNumber;
	private int waitMoney = 0, zhongtuwaitMoney = 0;// 超时费用和二次等待超时费用

	private float balance = 0F;
	/**
	 * The four timeout settings below are defaults that loadDatas replaces with the first
	 * wait-price entry. For example, with 30, 1, 20 and 1, the first 30 minutes are free, reaching
	 * 30 minutes costs 20, and each further minute adds 1.
	 */
	private int timeoutTime = 30;
	private int timeoutAddTime = 1;
	private int timeoutPrice = 20;
	private int timeoutUnitPrice = 1;//单位费用
	/**
	 * Kilometres covered by the start fee; start() replaces it with the order's start mileage or
	 * the price list's mileage.
	 */
	private int daystartdistance = 8;// 起步里程
	/**
	 * Kilometres per distance charge step; timePeriod resets it to 1 on every call and raises it
	 * only for price list values above 1.
	 */
	private int addDistance = 1;// 每次加价的里程
	/**
	 * 首次等待超时费用为true，二次为false
	 */
	private boolean firstzhongtuwait = true;
	/**
	 * 震动
	 */
	public Vibrator mVibrator01;
	/**
	 * Set before the first StartOrderClient request so that later calls to start() never send it
	 * again.
	 */
	private boolean isStarts = false;// 是否已发送开始请求

	/**
	 * Decides which service intents startBtnService sends: location only while waiting, or time
	 * and location once driving.
	 */
	private boolean isWaitTime = false;
	/**
	 * Set after the first startDriver so that later calls to start() keep the start fee and start
	 * mileage already chosen.
	 */
	private boolean isStartOrder = false;
	private Timer mTimer;

	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The location service sends the accumulated distance in metres together with the
			// latest position, which orderEnd later uses as the end point.
			totaldistance = intent.getDoubleExtra("totaldistance", 0);
			currentLat = intent.getDoubleExtra("lat", 0);
			currentLon = intent.getDoubleExtra("lon", 0);
			// Formatting to one decimal and parsing back rounds the kilometres. For example, 12345
			// m becomes 12.345, which is formatted as "12.3" and parsed back to 12.3.
			NumberFormat nf = NumberFormat.getInstance(Locale.CHINA);
			nf.setMaximumFractionDigits(1);
			nowdistance = Double.parseDouble(nf.format(totaldistance / 1000));
			// Rounding is requested here so that the live total shown while driving is a whole
			// amount.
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
			// Both wait values arrive in milliseconds; negative values are clamped to 0.
			waitTime = intent.getIntExtra("waitTime", 0);
			waitTimeTo = intent.getIntExtra("waitTimeTo", 0);
			if (waitTime <= 0)
				waitTime = 0;
			if (waitTimeTo <= 0)
				waitTimeTo = 0;
			boolean isPause = intent.getBooleanExtra("isPause", false);
			// Wait date is stored as "first+pause" in whole minutes. For example, 125000 ms and 0
			// ms give "2+0".
			if (waitTime != 0) {
				wait_time.setText(DateUtil.getFormatTime(waitTime));
				orderFinishEntity.setWaitDate(waitTime / (60 * 1000) + "+"
						+ waitTimeTo / (60 * 1000));
				orderFinishEntity.setStartWaitTime(waitTime / (60 * 1000) + "");
				orderFinishEntity
						.setPauseWaitTime(waitTimeTo / (60 * 1000) + "");
			} else {
				orderFinishEntity.setWaitDate("0");
				orderFinishEntity.setStartWaitTime("0");
				orderFinishEntity.setPauseWaitTime("0");
			}

			// When a pause wait exists, both durations are shown. When both are zero, the entity's
			// wait fields are reset to "0".
			if (waitTimeTo != 0) {
				wait_time.setText(DateUtil.getFormatTime(waitTime) + "+"
						+ DateUtil.getFormatTime(waitTimeTo));
				orderFinishEntity.setWaitDate(waitTime / (60 * 1000) + "+"
						+ waitTimeTo / (60 * 1000));
				orderFinishEntity.setStartWaitTime(waitTime / (60 * 1000) + "");
				orderFinishEntity
						.setPauseWaitTime(waitTimeTo / (60 * 1000) + "");
			} else if (waitTime == 0) {
				orderFinishEntity.setWaitDate("0");
				orderFinishEntity.setStartWaitTime("0");
				orderFinishEntity.setPauseWaitTime("0");
			}

			// isPause selects which fee is recomputed. For example, with the defaults and a
			// 45-minute pause wait, the fee is ((45 - 30) / 1) * 1 + 20 = 35. Below the threshold
			// the fee keeps its previous value, which starts at 0.
			if (isPause) {
				if (waitTimeTo / (60 * 1000) >= timeoutTime) {
					zhongtuwaitMoney = (((waitTimeTo / (60 * 1000) - timeoutTime) / 
							timeoutAddTime) * timeoutUnitPrice) + timeoutPrice;
					wait_price.setText("(" + waitMoney + "+"
							+ zhongtuwaitMoney + " 元)");
				}
			} else {
				if (waitTime / (60 * 1000) >= timeoutTime) {
					waitMoney = (((waitTime / (60 * 1000) - timeoutTime) / 
							timeoutAddTime) * timeoutUnitPrice) + timeoutPrice;
					wait_price.setText("(" + waitMoney + " 元)");
				}
			}
		}
	};

	/**
	 * Has no callbacks of its own; registering it through startGps keeps the GPS provider running
	 * so that gpsStatusListener receives satellite events. Distance comes from the location
	 * broadcast instead.
	 */
	LocationListener locationListener = new LocationListener() {
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(Location location) {
		}
	};

	private LocationManager locationManager;

	private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();

	/**
	 * Shows GPS state in satellite_count: a first fix, the number of visible satellites, or the
	 * start of positioning.
	 */
	GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				satellite_count.setText("GPS已定位");
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				if (locationManager != null) {
					GpsStatus gpsStatus = locationManager
							.getGpsStatus(null);
					int maxSatellites = gpsStatus.getMaxSatellites();
					Iterator<GpsSatellite> iters = gpsStatus
							.getSatellites().iterator();
					// The list is cleared on every status event so that the count reflects only
					// the latest snapshot; the loop also stops once count passes maxSatellites.
					numSatelliteList.clear();
					int count = 0;
					while (iters.hasNext() && count <= maxSatellites) {
						GpsSatellite sate = iters.next();
						numSatelliteList.add(sate);
						count++;
					}
					satellite_count.setText(numSatelliteList.size()
							+ "颗卫星");
				}
				break;
			case GpsStatus.GPS_EVENT_STARTED:
				satellite_count.setText("GPS开始定位");
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on and fixes the layout to landscape for the in-car display.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.finish_order_2);

		// The extra named "OrderNumber" carries the whole OrderEntity, not just its number.
		orderEntity = (OrderEntity) getIntent().getSerializableExtra(
				"OrderNumber");
		service = new PriceListService(this);
		orderFinishEntity = new OrderFinishEntity();
		timedbService = new FinishOrderWaitTimeDBService(this);
		distancedbService = new FinishOrderDistanceDBService(this);

		// The order's start date must be in "yyyy-MM-dd HH:mm" format for startDate to be set.
		try {
			startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.parse(orderEntity.getStartDate());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		
		long orderTime = startDate.getTime();
		long currentTime = new Date().getTime();
		// If the booked start time has already passed, the trip's start date becomes the current
		// time; a future booking keeps its booked time.
		if (currentTime > orderTime) {
			startDate = new Date();
		}
		orderFinishEntity.setStartDate(sdf.format(startDate));

		// 屏幕唤醒
		powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// Full wake lock held until onDestroy, or until the back-key dialog is confirmed.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
		wakeLock.acquire();

		initView();
		wait_time.setText(DateUtil.getFormatTime(waitTime));

		// Starts the once-per-second clock shown in current_date.
		timer();
		try {
			LocationManager locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			// Only warns and opens the location settings; the page continues even if GPS stays
			// off.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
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

		// Creates the dialog early so that the dismiss calls in startDriver and pauseStartDriver
		// have a dialog to act on.
		dialog = showDialog();

		orderNumber = orderEntity.getOrderNumber();
		orderFinishEntity.setOrderNumber(orderNumber);

		// Free mileage is added to the notice only when it parses as a positive integer.
		String remark = "集团名称:" + orderEntity.getCompanyName() + "  ";
		if (!ValidateUtil.isNull(orderEntity.getStartMileage())) {
			remark += "起步代驾公里：" + orderEntity.getStartMileage() + "公里";
		}
		if (ValidateUtil.isInt(orderEntity.getFreeMileage())) {
			if (Integer.parseInt(orderEntity.getFreeMileage()) > 0) {
				remark += ",免费代驾公里：" + orderEntity.getFreeMileage() + "公里";
			}
		}
		tv_notice.setText(remark);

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

		// When saved state holds a "startDate", the order's booked start time is written back into
		// orderFinishEntity, replacing the "now" adjustment above. The local startDate shadows the
		// field, so the field is left unchanged.
		if (savedInstanceState != null
				&& !ValidateUtil
						.isNull(savedInstanceState.getString("startDate"))) {
			try {
				Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.parse(orderEntity.getStartDate());
				orderFinishEntity.setStartDate(sdf.format(startDate));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// loadDatas only sends the request, so both receivers are registered before its response
		// is handled.
		loadDatas(orderNumber);
		registerReceiver(locationReceiver, new IntentFilter("location_receiver"));
		registerReceiver(timeReceiver, new IntentFilter("time_receiver"));
	}

	/**
	 * Reports arrival with the device model, address id and IMEI. The response sets pricing and
	 * coupons and then decides whether to restore a stored state or begin a new wait. Any error
	 * closes the page.
	 */
	public void loadDatas(final String orderNumber) {
		dialog = showDialog();
		dialog.show();
		String mtype = Build.MODEL;
		DriverReachClient request = new DriverReachClient(orderNumber,
				"", getAddressId(), getPhoneImei(),
				mtype);
		new Sender().send(request, new RequestListener<BaseEntity>() {
			@Override
			public void onReceived(final BaseResultEntity<BaseEntity> result,
					IRequest<?> message) {
				// Every view update from the response happens inside the Runnable handed to
				// MyPost.post.
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (!ValidateUtil.isNull(result.getMethod())) {
							appCoupon = Float.parseFloat(result.getMethod());
						}
						BaseEntity entity = result.getRespSingResult();
						if (!ValidateUtil.isNull(entity)) {
							current_balance.setText(entity.getBlance());
							// Stores the price list locally; getPrice later looks it up by hour
							// and company.
							service.save(entity.getPriceList());
							couponList = entity.getCouponList();
							// Appends the no-discount entry last. Afterwards the list always has
							// at least one item, so start() picks the first server coupon if there
							// is one, and otherwise the no-discount entry.
							if (couponList != null && couponList.size() > 0) {
								couponList.add(
										couponList.size(),
										new CouponEntity("0", "无优惠", ""));// 默认列表最后一项为无优惠
							} else {
								couponList.add(
										0,
										new CouponEntity("0", "无优惠", ""));// 默认列表最后一项为无优惠
							}
							waitPriceList = entity.getWaitPriceList();
							if (!ValidateUtil.isNull(entity.getBlance())) {
								balance = Float.parseFloat(entity.getBlance());
							} else {
								balance = 0;
							}
							// Only the first wait-price entry is used, and each field replaces its
							// default only when non-empty. For example, a time of "20" lowers the
							// free wait to 20 minutes.
							if (waitPriceList.size() > 0) {
								String outTime = waitPriceList.get(0).getTime();
								String outPrice = waitPriceList.get(0)
										.getPrice();
								String outAddPrice = waitPriceList.get(0)
										.getAddPrice();
								String outAddTime = waitPriceList.get(0)
										.getAddTime();
								if (!ValidateUtil.isNull(outAddTime)) {
									timeoutAddTime = Integer.parseInt(outAddTime);
								}
								if (!ValidateUtil.isNull(outTime)) {
									timeoutTime = Integer.parseInt(outTime);
								}
								if (!ValidateUtil.isNull(outPrice)) {
									timeoutPrice = Integer.parseInt(outPrice);
								}
								if (!ValidateUtil.isNull(outAddPrice)) {
									timeoutUnitPrice = Integer.parseInt(outAddPrice);
								}
							}
						}
						// Distance and coordinates saved by an earlier session are reused only
						// when positive; otherwise they stay 0.
						double currentDistance = 0;
						double currentLatitude = 0;
						double currentLongitude = 0;
						FinishOrderDistanceEntity orderDistance = distancedbService
								.getOrderDistanceByOrderNumber(orderNumber);
						if (orderDistance != null) {
							if (!ValidateUtil.isNull(orderDistance
									.getDistance())) {
								if (Double.parseDouble(orderDistance
										.getDistance()) > 0) {
									currentDistance = Double
											.parseDouble(orderDistance
													.getDistance());
								}
							}
							if (!ValidateUtil.isNull(orderDistance.getLat())) {
								if (Double.parseDouble(orderDistance.getLat()) > 0) {
									currentLatitude = Double
											.parseDouble(orderDistance.getLat());
								}
							}
							if (!ValidateUtil.isNull(orderDistance.getLon())) {
								if (Double.parseDouble(orderDistance.getLon()) > 0) {
									currentLongitude = Double
											.parseDouble(orderDistance.getLon());
								}
							}
						}

						FinishOrderWaitTimeEntity waitTimeEntity = timedbService
								.getWaitTimeByOrderNumber(orderNumber);
						// Restore order: a stored wait resumes either the pause timing (paused and
						// not first load) or the first-wait timing, then sends the location
						// service in waiting mode. A stored trip resumes through pauseStartDriver
						// if paused, otherwise through startDriver.
						if (waitTimeEntity != null) {// 本地已有该订单的等待记录，恢复之前的状态
							isRestoreInstance = true;
							if (!ValidateUtil.isNull(waitTimeEntity
									.getIsWait())
									&& waitTimeEntity.getIsWait()
											.equalsIgnoreCase("true")) {
								isWaitTime = true;
								if (!ValidateUtil.isNull(waitTimeEntity
										.getIsPause())
										&& waitTimeEntity.getIsPause()
												.equalsIgnoreCase("true")
										&& !isFirstLoad) {
									// The stored wait start time is parsed as an int; when it is
									// empty, the current time is used.
									pauseBtnService(!ValidateUtil
											.isNull(waitTimeEntity.getWaitStartTime()) ? Integer.parseInt(waitTimeEntity.getWaitStartTime()) : (int) System.currentTimeMillis());
								} else {
									showToast("您已经成功到达客户所在地，正在计时.");
									initLoadTimeService(!ValidateUtil
											.isNull(waitTimeEntity
													.getWaitStartTime()) ? Integer
											.parseInt(waitTimeEntity
													.getWaitStartTime()) : (int) System.currentTimeMillis());
								}

							} else {
								isWaitTime = false;
							}
							if (!isWaitTime) {
								if (!ValidateUtil
										.isNull(waitTimeEntity.getIsPause())
										&& waitTimeEntity.getIsPause()
												.equalsIgnoreCase("true")) {
									pauseStartDriver(currentDistance,
											currentLatitude, currentLongitude);
								} else {
									startDriver(currentDistance,
											currentLatitude, currentLongitude);
								}
							} else {
								// With isWaitTime true, startBtnService only starts the location
								// service with the restored distance and position.
								startBtnService(currentDistance,
										currentLatitude, currentLongitude);
							}

						} else {
							// No local record means this is a fresh arrival, so the first wait is
							// timed from now.
							showToast("您已经成功到达客户所在地，正在计时.");
							isWaitTime = true;
							initLoadTimeService((int) System
									.currentTimeMillis());
						}
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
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
		// The page opens in pre-trip mode: the button reads "开始" and the wait-again row stays
		// hidden until the trip starts.
		btn_finish.setText("开始");
		ll_waitagain = (LinearLayout) findViewById(R.id.ll_waitagain);
		waitagain = (Button) findViewById(R.id.waitagain);
		waitagain.setOnClickListener(this);
		ll_waitagain.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discount_type_layout:
			showDiscountType();
			break;
		// After confirmation, isWaitTime is set before startWaitAgain so that any later
		// startBtnService call treats the order as waiting.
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
		// ACTION_CALL dials directly and needs the CALL_PHONE permission; nothing happens when
		// there is no phone number.
		case R.id.tv_reah_address:
			showDialog("系统提示", "是否拨打客户电话？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!ValidateUtil.isNull(orderEntity)
									&& !ValidateUtil.isNull(orderEntity
											.getUserPhoneNumber())) {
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
	 * Three states: before the first start, the trip starts through startDriver; after a mid-trip
	 * wait (firstzhongtuwait false), it resumes through pauseStartDriver; while driving, the order
	 * ends.
	 */
	private void btnFinish() {
			if (!isFinish && firstzhongtuwait) {
				showDialog("提示", "开始代驾?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDriver(totaldistance,0,0);
					}
				});
			} else if(!isFinish && !firstzhongtuwait){
				showDialog("提示", "开始代驾?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pauseStartDriver(totaldistance,0,0);
					}
				});
			} else if (isFinish) {
				showDialog("提示", "已经到达目的地?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						orderEnd();
					}
				});
			}
	}
	
	/**
	 * Switches to driving mode, shows the wait-again row and registers a HomeKeyReceiver for
	 * ACTION_CLOSE_SYSTEM_DIALOGS. The trip's start date becomes now, and start() handles pricing,
	 * GPS and the services.
	 */
	private void startDriver(double totaldistance,double latitude ,double longitude ){
		ll_waitagain.setVisibility(View.VISIBLE);
		btn_finish.setText("完成");
		isFinish = true;
		isWaitTime = false;
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		receiver = new HomeKeyReceiver();
		registerReceiver(receiver, myIntentFilter);
		orderFinishEntity.setStartDate(sdf.format(new Date()));
		start(totaldistance,latitude,longitude);
		// Set after start() so that this first start still computes the start fee and start
		// mileage there.
		isStartOrder = true;
		dialog.dismiss();
	}
	
	/**
	 * Resumes driving after a mid-trip wait. It goes through startagain instead of start, so the
	 * coupon and the starting distance are not reapplied.
	 */
	private void pauseStartDriver(double totaldistance,double latitude ,double longitude ){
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
			startagain(totaldistance,latitude,longitude);
			dialog.dismiss();
	}
	

	/**
	 * Applies the first coupon as the default, turns on GPS, turns the restored metres into
	 * kilometres, and computes the start fee once. For example, at hour 23 with no price list
	 * entry, timeStartpay returns 65. It then shows the fees and starts the driving services.
	 */
	private void start(double currentDistance,double latitude,double longitude) {
		if (couponList != null && couponList.size() > 0) {
			discount_type.setText(couponList.get(0).getSourceName());
			String money = couponList.get(0).getCouponFee();
			if (!ValidateUtil.isNull(money)) {
				couponMoney = Float.parseFloat(money);
			}
			String couponNumber = couponList.get(0).getCouponNumber();
			if (!ValidateUtil.isNull(couponNumber)) {
				orderFinishEntity.setCouponNumber(couponList.get(0).getCouponNumber());
			}
		} else {
			orderFinishEntity.setCouponNumber("");
		}
		
		try {
			LocationManager locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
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
		 // currentDistance is in metres; zero or negative values start the trip from 0 km.
		 if(currentDistance>0){
			 totaldistance = (currentDistance)/1000;
			 nowdistance = (currentDistance)/1000;
		 }else{
			 totaldistance = 0;
			 nowdistance = 0;
		 }
		displayDistances = nf.format(totaldistance);
		mileage.setText(displayDistances);
		Date now = new Date();
		if (!isStartOrder) {
			distancefee = timeStartpay(now.getHours(), orderEntity.getCompanyId());
			// The order's own start mileage wins when it is a positive integer; otherwise the
			// price list mileage for the current hour is used.
			if (ValidateUtil.isInt(orderEntity.getStartMileage())
					&& Integer.parseInt(orderEntity.getStartMileage()) > 0) {
				daystartdistance = Integer.parseInt(orderEntity.getStartMileage());
			} else {
				PriceListEntity entity = getPrice(now.getHours(), orderEntity.getCompanyId());
				if (ValidateUtil.isInt(entity.getMileage())) {
					daystartdistance = Integer.parseInt(entity.getMileage());
				}
			}
		}
		start_money.setText(distancefee + "");
		countFee(nowdistance, new Date(),false);

		// Shows the combined wait fees so far, first and mid-trip.
		wait_price.setText("(" + (waitMoney + zhongtuwaitMoney) + " 元)");
		
		if (!isStarts) {
			startOrder();
		}
		
		startBtnService(totaldistance,latitude,longitude);
	}

	/**
	 * Tells the server the trip has started. Both outcomes only dismiss the dialog, and because
	 * isStarts is set first, a failure is not retried.
	 */
	private void startOrder() {
		dialog = showDialog();
		dialog.show();

		isStarts = true;
		StartOrderClient request = new StartOrderClient(
				orderEntity.getOrderNumber(),
				"");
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
	 * Stops both services and unregisters their receivers before submitting, so no late broadcast
	 * changes the fees. It then submits with the last position received.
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
	 * Returns to pre-trip mode for a mid-trip wait. Clearing firstzhongtuwait makes the next
	 * button press resume through pauseStartDriver, and pauseBtnService times the wait from now.
	 */
	private void startWaitAgain() {
		ll_waitagain.setVisibility(View.INVISIBLE);
		btn_finish.setText("开始");

		isFinish = false;
		if (firstzhongtuwait) {
			firstzhongtuwait = false;
		}
		pauseBtnService((int)new Date().getTime());
	}
	
	/**
	 * Recomputes the start fee only if the start request was never sent, then refreshes the totals
	 * and restarts the driving services.
	 */
	private void startagain(double totaldistance,double latitude,double longitude){
		Date now = new Date();
		if (!isStarts) {
			distancefee = timeStartpay(now.getHours(), orderEntity.getCompanyId());
		}
		countFee(nowdistance, new Date(),false);
		
		wait_price.setText("(" + (waitMoney + zhongtuwaitMoney) + " 元)");
		
		startBtnService(totaldistance,latitude,longitude);
	}

	/**
	 * Ticks every second after a one-second delay; onDestroy cancels it.
	 */
	private void timer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				localDate();
			}
		}, 1000, 1000);
	}

	private void localDate() {
		MyPost.post(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
				current_date.setText("当前时间：" + sdf1.format(new Date()));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date orderDate;
				// Parsing only the minute part of the stored start date works because
				// SimpleDateFormat.parse ignores trailing seconds. A parse failure shows a toast
				// on every tick.
				try {
					orderDate = sdf
							.parse(orderFinishEntity.getStartDate());
					long orderTime = orderDate.getTime();
					long currentTime = new Date().getTime();
					if (orderTime <= currentTime) {
						current_date.setText("当前时间：" + sdf1.format(new Date()));
					}
				} catch (ParseException e) {
					e.printStackTrace();
					showToast("时间格式错误，请重新进入当前页面");
				}
			}
		});
	}

	/**
	 * 开始后实时调用计算价格
	 * 
	 * @param nowdistance 当前里程（公里）
	 * @param date 计价时间
	 * @param isRound 是否对总价四舍五入
	 */
	private void countFee(double nowdistance, Date date, boolean isRound) {
		// Distance beyond the start mileage is charged per started step of addDistance km. For
		// example, with start mileage 8, step 1, unit price 2.5, start fee 35 and 10.3 km: the
		// overage is 2.3, giving 2 * 2.5 = 5, plus 2.5 for the partial step, so totalfee is 42.5.
		// Rounding makes this 43 before the wait fees are added.
		float unitPrice = timePeriod(date.getHours(), orderEntity.getCompanyId());
		int freeMileage = 0;
		// A non-positive or empty free mileage leaves freeMileage at 0, which selects the
		// coupon-and-balance path below.
		if (!ValidateUtil.isNull(orderEntity.getFreeMileage())) {
			if (Integer.parseInt(orderEntity.getFreeMileage()) > 0) {
				freeMileage = Integer.parseInt(orderEntity.getFreeMileage());
			}
		}
		if (nowdistance > daystartdistance) {
			double overDistance = nowdistance - daystartdistance;
			double remainder = overDistance % addDistance;
			float distancePrice = (int) (overDistance / addDistance) * unitPrice;
			if (remainder > 0 && remainder < addDistance) {
				distancePrice = distancePrice + unitPrice;
			}
			totalfee = distancefee + distancePrice;
		} else {
			totalfee = distancefee;
		}

		if (isRound) {
			totalPrice = cutfourfloat(totalfee);//四舍五入
		} else {
			totalPrice = totalfee;
		}
		totalPrice += waitMoney + zhongtuwaitMoney;
		total_money.setText(new StringBuilder().append(totalPrice)
				.append("元").toString());
		
		// With free mileage, the customer pays only for distance beyond it, and coupons and
		// balance are ignored. For example, with 20 free km and 21.5 km driven, 1.5 km over at 2.5
		// per started km gives 5.
		if (freeMileage > 0) {
			if (nowdistance > freeMileage) {
				double overDistance = nowdistance - freeMileage;
				double remainder = overDistance % addDistance;
				float distancePrice = (int) (overDistance / addDistance) * unitPrice;
				if (remainder > 0 && remainder < addDistance) {
					distancePrice = distancePrice + unitPrice;
				}
				payMoney = distancePrice;
			} else {
				payMoney = 0;
			}
		} else {
			// Without free mileage, the unrounded totalfee is reduced by the coupon, account
			// balance and app coupon; a negative result is shown as 0 below.
			payMoney = totalfee - couponMoney - balance - appCoupon;
		}
		payMoney += waitMoney + zhongtuwaitMoney;
		if (payMoney <= 0) {
			pay_money.setText("0");
		} else {
			// Orders whose pay type is "记账" always show 0 to pay.
			if (!ValidateUtil.isNull(orderEntity.getPayType())
					&& orderEntity.getPayType().equals("记账")) {
				pay_money.setText("0");
			} else {
				pay_money.setText(payMoney + "");
			}
		}

		// Remaining balance equals balance + coupon + app coupon - totalfee, floored at 0.
		// orderFinish derives the balance used from this text, so the display doubles as state.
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
	 * Rounds half up for non-negative values: 42.5 becomes 43 and 42.4 becomes 42.
	 */
	private int cutfourfloat(float a){
		return a<((int)a)+0.5 ? (int)a:(int)(a+0.5);
	}

	

	/**
	 * Requests GPS updates every 1000 ms with no minimum distance and attaches the satellite
	 * status listener; onDestroy removes both.
	 */
	private void startGps() {
		try {
			locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
			locationManager.addGpsStatusListener(gpsStatusListener);
		} catch (Exception e) {
			showToast("设定请求定位失败");
		}
	}

	/**
	 * Opens the coupon popup. On dismiss, the selection replaces the coupon text and value, and
	 * fees are recomputed only while driving. An empty fee keeps the previous couponMoney, and an
	 * empty coupon number keeps the previous number.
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
					String couponNumber = layout.getSelectItem().getCouponNumber();
					if (!ValidateUtil.isNull(couponNumber)) {
						orderFinishEntity.setCouponNumber(layout.getSelectItem().getCouponNumber());
					}
				}
			}
		});
		layout.show();
	}

	/**
	 * Completes orderFinishEntity with end time, position, money, mileage, wait fees, coupon,
	 * amount to pay and balance used. It then submits it, or stores it locally when offline.
	 */
	private void orderFinish(double latitude, double longitude) {
		orderFinishEntity.setEndDate(sdf.format(new Date()));
		orderFinishEntity.setEndLatitude(latitude + "");
		orderFinishEntity.setEndLongitude(longitude + "");

		orderFinishEntity.setMoney(totalPrice + "");
		if (!ValidateUtil.isNull(displayDistances)) {
			// Trips under one kilometre are submitted as "1". For example, "0.6" is sent as "1".
			if (Double.parseDouble(displayDistances) < 1) {// 不足一公里按一公里提交
				orderFinishEntity.setMileage("1");
			} else {
				orderFinishEntity.setMileage(displayDistances);
			}
		}
		orderFinishEntity.setWaitMoney((waitMoney + zhongtuwaitMoney) + "");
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
		
		// Balance used equals the original balance minus the displayed remainder. For example, 50
		// and "7.5" give 42.5, while 0 or a negative result sends "0".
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
		// Without a connection the order is saved locally for later submission and the page
		// closes.
		if (!isConnectInternet()) {
			dialog.dismiss();
			saveOrderInfo(orderFinishEntity);
			showToast("网络状态不稳定，请稍后提交订单！");
			finish();
		} else {
			FinishOrderClient request = new FinishOrderClient(
					orderFinishEntity, getPhoneImei(),
					"");
			new Sender().send(request, new RequestListener<OrderEntity>() {
				@Override
				public void onReceived(
						final BaseResultEntity<OrderEntity> result,
						IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							// On success the local price list and wait-time records are cleared,
							// and the first returned order opens FinishOrderActivity.
							service.deleteAll();
							timedbService.deleteAll();
							dialog.dismiss();

							saveOrderNumber(orderFinishEntity
									.getOrderNumber());

							showToast("成功完成代驾.");
							Intent intent = new Intent(
									CopyOfFinishOrderByServiceActivity.this, FinishOrderActivity.class);
							intent.putExtra("order", result.getRespResult()
									.get(0));
							startActivity(intent);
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
							// The "网络连接失败" message is treated as being offline, so the order is
							// saved for later. Other errors keep isFinish true so the driver can
							// press finish again. A message containing "已取消" shows a dialog whose
							// confirmation closes the page.
							if (e.getMessage().equals("网络连接失败")) {
								saveOrderInfo(orderFinishEntity);
								showToast("订单将稍后提交到服务器");
								finish();
							} else {
								btn_finish.setBackgroundResource(R.drawable.btn_finish_selector);
								isFinish = true;
								if (e.getMessage().contains("已取消")) {
									showAlertDialog(e.getMessage(),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											});
								} else {
									showToast(e.getMessage() + ",请重新完成订单");
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Returns the price per distance step for the hour and sets addDistance as a side effect, so
	 * countFee must read addDistance after calling this. The price falls back to 2.5 when the
	 * entry has no add price.
	 */
	private Float timePeriod(int hour, String companyId) {
		PriceListEntity entity = getPrice(hour, companyId);
		addDistance = 1;
		if (!ValidateUtil.isNull(entity.getAddMileage())) {
			if (Integer.parseInt(entity.getAddMileage()) > 1) {
				addDistance = Integer.parseInt(entity.getAddMileage());
			}
		}
		Float price = 2.5F;
		if (!ValidateUtil.isNull(entity)) {
			if (!ValidateUtil.isNull(entity.getAddPrice())) {
				price = Float.parseFloat(entity.getAddPrice());
			}
		} else {
			if (hour >= 5 && hour < 22) {
				price = 2.5F;
			} else {
				price = 2.5F;
			}
		}
		return price;
	}

	/**
	 * Start fee from the price list. Without an entry it depends on the hour: 35 from 6 to 22, 65
	 * from 22 to 24, and 95 from 0 to 6. A positive promotion price is added; for example, hour 2
	 * with promotion "10" gives 105.
	 */
	private float timeStartpay(int hour, String companyId) {
		PriceListEntity entity = getPrice(hour, companyId);
		float price = 35.0F;
		if (!ValidateUtil.isNull(entity)) {
			if (!ValidateUtil.isNull(entity.getPrice())) {
				price = Float.parseFloat(entity.getPrice());
			}
		} else {
			if (hour >= 6 && hour < 22) {
				price = 35.0F;
			} else if (hour >= 22 && hour < 24) {
				price = 65.0F;
			} else if (hour >= 0 && hour < 6) {
				price = 95.0F;
			}
		}
		if (ValidateUtil.isFloat(orderEntity.getPromotionPrice())) {
			if (Float.parseFloat(orderEntity.getPromotionPrice()) > 0) {
				price += Float.parseFloat(orderEntity.getPromotionPrice());
			}
		}
		return price;
	}

	/**
	 * The back key is always consumed. While driving, it asks whether to end the order; otherwise
	 * it asks whether to cancel it. The wake lock is released only after confirmation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFinish) {
				showDialog("提示", "是否已经完成代驾?",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								orderEnd();
								if (wakeLock != null) {
									if (wakeLock.isHeld()) {
										wakeLock.release();
									}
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
								if (wakeLock != null) {
									if (wakeLock.isHeld()) {
										wakeLock.release();
									}
								}
							}
						});
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Requests cancellation. Success closes the page, while failure only shows the error and keeps
	 * the page open.
	 */
	public void cancelOrder(String OrderNumber) {
		dialog = showDialog();
		dialog.setMessage("订单取消申请中...");
		dialog.show();
		CancelOrderClient request = new CancelOrderClient(
				OrderNumber, "");
		new Sender().send(request, new RequestListener<IResultEntity>() {
			@Override
			public void onReceived(BaseResultEntity<IResultEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						finish();
						showToast("正在申请取消订单！");
						dialog.dismiss();
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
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
	 * Unregistering is wrapped in try because stopServices may already have unregistered the
	 * receivers, and a second unregister throws.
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
		if (mTimer != null) {
			mTimer.cancel();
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		// Marks the state as restored so that the next service intent passes isRestoreInstance
		// true.
		isRestoreInstance = true;
		boolean isLoad = savedInstanceState.getBoolean("isLoad");
		Log.d("test", "isLoad: " + isLoad);
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private PriceListEntity getPrice(int hour, String companyId) {
		return service.getPrice(hour, companyId);
	}

	/**
	 * isFirstLoad stays true until a driving or pause intent is sent; isRestoreInstance is cleared
	 * after the next service start has carried it.
	 */
	private boolean isFirstLoad = true, isRestoreInstance = false;

	/**
	 * Starts first-wait timing only when FinishOrderTimeService is not already running, so
	 * restoring never resets a running timer.
	 */
	private void initLoadTimeService(int time) {
		if (!isServiceRunning(this, FinishOrderTimeService.class.getName())) {
			Intent timewaitService = new Intent(this,
					FinishOrderTimeService.class);
			isFirstLoad = true;
			timewaitService.putExtra("isFirstLoad", true);
			timewaitService.putExtra("isPause", true);
			timewaitService.putExtra("waitStartTime", time);
			timewaitService.putExtra("orderNumber", orderNumber);
			timewaitService.putExtra("isDistance", false);
			timewaitService.putExtra("orderFinishEntityStartDate",
					orderFinishEntity.getStartDate());
			startService(timewaitService);
			isRestoreInstance = false;
		}
	}

	/**
	 * In driving mode, it starts the time service in distance mode and the location service from
	 * the given distance and position. In waiting mode, it starts only the location service.
	 */
	private void startBtnService(double totaldistance,double latitude,double longitude) {
		if (!isWaitTime) {
			isFirstLoad = false;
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
	 * Puts the location service into pause and has the time service count a pause wait from time,
	 * which is logged as a formatted time.
	 */
	private void pauseBtnService(int time) {
		isFirstLoad = false;
		Intent locationService = new Intent(this,
				FinishOrderLocationService.class);
		locationService.putExtra("isPause", true);
		locationService.putExtra("orderNumber", orderNumber);
		startService(locationService);

		Intent timewaitService = new Intent(this, FinishOrderTimeService.class);
		timewaitService.putExtra("isFirstLoad", false);
		timewaitService.putExtra("orderNumber", orderNumber);
		timewaitService.putExtra("isPause", true);
		timewaitService.putExtra("isDistance", false);
		timewaitService.putExtra("waitStartTime", time);
		timewaitService.putExtra("isRestoreInstance", isRestoreInstance);
		String fTime = DateUtil.getFormatTime(time);
		Log.d("FinishOrderByServiceActivity", "pauseBtnService waitStartTime "
				+ fTime);
		timewaitService.putExtra("orderFinishEntityStartDate",
				orderFinishEntity.getStartDate());
		startService(timewaitService);
		isRestoreInstance = false;
	}

	/**
	 * Stopping both services and unregistering their receivers prevents any broadcast from
	 * changing the totals after the order ends.
	 */
	private void stopServices() {
		Intent timewaitService = new Intent(this, FinishOrderTimeService.class);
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

	@Override
	protected void onPause() {
		super.onPause();
	}

}
