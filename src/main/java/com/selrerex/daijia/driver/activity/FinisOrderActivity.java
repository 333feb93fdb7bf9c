/*
 * Runs one designated-driver order on the driver's device, from arrival at the customer to
 * completion. Arrival is reported first, and the reply supplies the balance, the coupons, the
 * price list and the waiting-charge rules. A one-second Timer counts waiting time and its charge,
 * and the main button switches between waiting and driving. While driving, GPS fixes add up
 * distance and countFee recomputes the total, the amount to pay and the remaining balance. Ending
 * takes a last GPS reading and rounds the fee, then asks the Baidu LocationClient for a position;
 * its callback submits the finished order or hands it to saveOrderInfo. Shared fields such as
 * isFinish, firstzhongtuwait, iszhongtuwait, waitStartTime and the distance counters carry state
 * between the button handlers, the timer and the location callbacks.
 */
package com.selrerex.daijia.driver.activity;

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
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.BaseEntity;
import com.selrerex.daijia.driver.entity.CouponEntity;
import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.entity.OrderFinishEntity;
import com.selrerex.daijia.driver.entity.PriceListEntity;
import com.selrerex.daijia.driver.entity.WaitPriceEntity;
import com.selrerex.daijia.driver.network.CancelOrderClient;
import com.selrerex.daijia.driver.network.DriverReachClient;
import com.selrerex.daijia.driver.network.FinishOrderClient;
import com.selrerex.daijia.driver.network.StartOrderClient;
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

import java.io.Serializable;
import java.text.DecimalFormat;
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

/**
 * 完成代驾
 */
@SuppressWarnings("deprecation")
public class FinisOrderActivity extends BaseActivity implements OnClickListener {

	private Button btn_finish;
	private TextView pay_money, mileage, wait_time, total_money,wait_price,
			pay_type, start_money, satellite_count, current_balance,current_date;
	private MarqueeTextView tv_notice,discount_type;
	private RelativeLayout discount_type_layout;
	private ProgressDialog dialog;
	/**
	 * waitTime and waitTimeTo hold milliseconds of the first wait and of mid-trip waiting; the
	 * temp values come from a restored bundle and are added on top; daystartdistance is the
	 * kilometres covered by the start price; addDistance is the kilometres per charged segment,
	 * which timePeriod resets.
	 */
	private int waitTime = 0,tempWaitTime = 0,tempWaitTimeTo=0,waitTimeTo=0,daystartdistance = 8,addDistance = 1;
	/**
	 * distancefee holds the start price from timeStartpay, totalfee is the start price plus the
	 * distance charge, and payMoney is what the customer is charged after deductions.
	 */
	private float couponMoney = 0,totalfee,distancefee,payMoney;
	private Date startDate;
	/**
	 * distance, totaldistance and currentdistance are in metres; nowdistance is kilometres rounded
	 * to one decimal and is what countFee charges for.
	 */
	private double distance,totaldistance,currentdistance,nowdistance;
	/**
	 * In metres: only a single GPS step longer than this refreshes nowdistance and the mileage
	 * label.
	 */
	private int locationDistance = 10;
	/**
	 * True while driving (the button reads 完成) and false while waiting, which is when localDate
	 * advances the wait timers.
	 */
	private boolean isFinish = false;
	private OrderFinishEntity orderFinishEntity;
	private PowerManager powerManager = null;
	private WakeLock wakeLock = null;
	private PriceListService service;
	private OrderEntity orderEntity;
	private List<CouponEntity> couponList = new ArrayList<CouponEntity>();
	private List<WaitPriceEntity> waitPriceList = new ArrayList<WaitPriceEntity>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * totalPrice is the shown total including waiting charges; appCoupon is parsed from the method
	 * field of the arrival reply and deducted from payMoney.
	 */
	private float totalPrice=0,appCoupon=0;
	private String displayDistances = "";
	/**
	 * Whole-yuan charges for the first wait and for mid-trip waiting; both are added to the total
	 * and the amount to pay.
	 */
	private int waitMoney=0,zhongtuwaitMoney=0;
	private int timeoutTime = 30;  //等待30分钟开始第1次加价
	private int timeoutAddTime = 1;    //之后每隔多少分钟加价一次
	private int timeoutPrice = 20;    //第1次加价的金额
	private int timeoutUnitPrice = 1;   //之后每次加价的金额
	/**
	 * Account balance from the arrival reply; it is only deducted when the order has no free
	 * mileage.
	 */
	private float balance=0; 
	/**
	 * Stays true until the first timer tick at or after the start date anchors waitStartTime.
	 */
	private boolean startwait = true;
	private Button waitagain;
	private LinearLayout ll_waitagain;
	private HomeKeyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		this.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 设置屏幕横屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.finish_order_2);
		// The intent must carry the order under the key "OrderNumber"; orderEntity is used below
		// without any null check.
		orderEntity = (OrderEntity) getIntent().getSerializableExtra("OrderNumber");
		service = new PriceListService(this);
		orderFinishEntity = new OrderFinishEntity();
		try {
			startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(orderEntity.getStartDate());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// When the scheduled start has already passed, waiting is measured from now; a future
		// start stays as scheduled, and the timer does not count until then. For example, a 14:00
		// order opened at 14:20 waits from 14:20.
		long orderTime = startDate.getTime();
		long currentTime = new Date().getTime();
		if(currentTime>orderTime){
			startDate = new Date();
		}
		// Stored with seconds; localDate parses it with the minute-only pattern, and
		// DateFormat.parse ignores the trailing text.
		orderFinishEntity.setStartDate(sdf.format(startDate));
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
		// Held until the driver confirms finishing or cancelling with the back key, or the screen closes.
		wakeLock.acquire();
		// 初始化view
		initView();
		wait_time.setText(DateUtil.getFormatTime(waitTime));
		// The timer starts here, so waiting time counts from arrival, before the start button is
		// pressed.
		timer();

		// 判断是否打开了GPS
		try {
			LocationManager locationManager = (LocationManager) getSystemService(
					Context.LOCATION_SERVICE);
			// 判断GPS是否正常启动
			if (!locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				showToast("需要开启GPS定位设置");
				// 开启GPS设置界面
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		} catch (Exception ex) {
			showToast("初始化GPS定位设置错误！" + ex.getMessage());
		}
		btn_finish.setOnClickListener(this);
		discount_type_layout.setOnClickListener(this);
		dialog = showDialog();
		final String orderNumber = orderEntity.getOrderNumber();
		orderFinishEntity.setOrderNumber(orderNumber);
		String remark = "集团名称:" + orderEntity.getCompanyName()+ "  ";
		if(!ValidateUtil.isNull(orderEntity.getStartMileage())){
			remark += "起步代驾公里："+ orderEntity.getStartMileage() + "公里";
		}
		// Free mileage is shown only when it is an integer above zero, the same test countFee
		// applies.
		if(ValidateUtil.isInt(orderEntity.getFreeMileage())&&Integer.parseInt(orderEntity.getFreeMileage())>0){
			remark +=",免费代驾公里："+ orderEntity.getFreeMileage() + "公里";
		}
		tv_notice.setText(remark);
		pay_type.setText(orderEntity.getPayType());
		orderFinishEntity.setPayTypeName(orderEntity.getPayType());
		orderFinishEntity.setPayType(orderEntity.getPayType());
		if (savedInstanceState != null) {
			if (!ValidateUtil.isNull(savedInstanceState.getString("startDate"))) {
				try {
					// On recreation the order's scheduled time is written again, replacing the
					// adjusted start time from above; the local variable shadows the field, so the
					// field itself is unchanged.
					Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm")
							.parse(orderEntity.getStartDate());
					orderFinishEntity.setStartDate(sdf.format(startDate));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		loadDatas(orderNumber);
	}
	/**
	 * Reports arrival with the order number, address id, IMEI and device model. A reply fills
	 * balance, coupons and wait rules and saves the price list for getPrice; an error shows its
	 * message and closes the activity.
	 */
	public void loadDatas(String orderNumber) {
		dialog = showDialog();
		dialog.show();
		String mtype = Build.MODEL;
		DriverReachClient request = new DriverReachClient(orderNumber, "",getAddressId(),getPhoneImei(),mtype);
		new Sender().send(request, new RequestListener<BaseEntity>() {
			@Override
			public void onReceived(
					final BaseResultEntity<BaseEntity> result,
					final IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						if(dialog!=null){
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						showToast("您已经成功到达客户所在地，正在计时.");
						if(!ValidateUtil.isNull(result.getMethod())){
							// The reply's method field is reused as the app coupon amount.
							appCoupon = Float.parseFloat(result.getMethod());
						}
						
						BaseEntity entity = result.getRespSingResult();
						if(!ValidateUtil.isNull(entity)){
							current_balance.setText(entity.getBlance());
							// Saved so that getPrice can later look up prices by hour and company.
							service.save(entity.getPriceList());
							couponList = entity.getCouponList();
							// A 无优惠 entry is added last when coupons exist, so start() still
							// preselects the first real coupon; with no coupons it becomes the
							// only entry.
							if ((couponList != null) &&(couponList.size()>0)) {
								couponList.add(couponList.size(),new CouponEntity("0", "无优惠", ""));
							}else{
								if (couponList == null) {
									couponList = new ArrayList<CouponEntity>();
								}
								couponList.add(0,new CouponEntity("0", "无优惠", ""));
							}
							waitPriceList = entity.getWaitPriceList();
							if(!ValidateUtil.isNull(entity.getBlance())){
								balance = Float.parseFloat(entity.getBlance());
							}else{
								balance = 0;
							}
                            // Only the first wait-price entry is used; any empty field keeps its
                            // default of 30 minutes, 1 minute, 20 and 1.
                            if(waitPriceList.size()>0){
                            	String outTime = waitPriceList.get(0).getTime(); //等待
    							String outPrice = waitPriceList.get(0).getPrice();
    							String outAddPrice = waitPriceList.get(0).getAddPrice();
    							String outAddTime = waitPriceList.get(0).getAddTime();

    							if(!ValidateUtil.isNull(outAddTime)){
                            		timeoutAddTime = Integer.parseInt(outAddTime);
                            	}
                            	if(!ValidateUtil.isNull(outTime)){
                            		timeoutTime = Integer.parseInt(outTime);
                            	}
                            	if(!ValidateUtil.isNull(outPrice)){
                            		timeoutPrice = Integer.parseInt(outPrice);
                            	}
                            	if(!ValidateUtil.isNull(outAddPrice)){
                            		timeoutUnitPrice = Integer.parseInt(outAddPrice);
                            	}   
                            }
						}
					}
				});
			}

			@Override
			public void onError(final Exception e,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						showToast(e.getMessage());
						dialog.dismiss();
						FinisOrderActivity.this.finish();
					}
				});
			}
		});
	}
	/**
	 * Called when driving first starts. It preselects the first coupon, turns on GPS updates,
	 * resets all distance counters and fixes the start price and start mileage. It then shows the
	 * fee for zero distance and notifies the server once.
	 */
	private void start() {
		if ((couponList != null) &&(couponList.size()>0)) {
			discount_type.setText(couponList.get(0).getSourceName());
			String money = couponList.get(0).getCouponFee();
			if(!ValidateUtil.isNull(money)){
				couponMoney = Float.parseFloat(money);
			}
			String couponNumber = couponList.get(0).getCouponNumber();
			if (!ValidateUtil.isNull(couponNumber)) {
				orderFinishEntity.setCouponNumber(couponList.get(0).getCouponNumber());
			}
		} else {
			orderFinishEntity.setCouponNumber("");
		}
			LocationManager locationManager = null;
		 try {
		 locationManager = (LocationManager)
		 getSystemService(Context.LOCATION_SERVICE);
		 // 判断GPS是否正常启动
		 if (!locationManager
		 .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		 showToast("需要开启GPS定位设置");
		 Intent intent = new Intent(
		 Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		 startActivity(intent);
		 } else {
			startGps();
		 }
		 } catch (Exception ex) {
		 showToast("初始化GPS定位设置错误！" + ex.getMessage());
		 }
		startGps();
		totaldistance = 0.0;
		NumberFormat nf=NumberFormat.getInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(1);
		displayDistances = nf.format(totaldistance);
		mileage.setText(displayDistances);
		// With no previous fix, the next GPS fix only becomes the reference point and adds no
		// distance.
		lastlocation = null;
		distance = 0.0;
		currentdistance = 0.0;
		nowdistance = 0.0;
		Date now = new Date();
		// isStartOrder becomes true after the first start, so the start price and start mileage
		// are chosen only once per order.
		if(!isStartOrder){
			distancefee = timeStartpay(now.getHours(),orderEntity.getCompanyId());
			// The order's own start mileage wins; otherwise the price list entry for the current
			// hour supplies it, and otherwise the default of 8 stays.
			if(ValidateUtil.isInt(orderEntity.getStartMileage())&&Integer.parseInt(orderEntity.getStartMileage())>0){
				daystartdistance = Integer.parseInt(orderEntity.getStartMileage());
			}else{
				PriceListEntity entity = getPrice(now.getHours(), orderEntity.getCompanyId());
				if(!ValidateUtil.isNull(entity)&&ValidateUtil.isInt(entity.getMileage())){
					daystartdistance = Integer.parseInt(entity.getMileage());
				}
			}
		}
		start_money.setText(String.valueOf(distancefee));
		// At zero distance this shows the start price plus any waiting charge.
		countFee(nowdistance,new Date(),false);
		wait_price.setText("("+String.valueOf(waitMoney+zhongtuwaitMoney)+" 元)");
		// isStarts is set inside startOrder, so the server is told about the start only once.
		if(!isStarts){
			startOrder();
		}
	}
	/**
	 * Tells the server the trip has started; both reply paths only dismiss the progress dialog.
	 */
	private void startOrder() {
		dialog = showDialog();
		dialog.show();
		isStarts = true;
		StartOrderClient request = new StartOrderClient(orderEntity.getOrderNumber(),"");
		new Sender().send(request, new RequestListener<IResultEntity>() {

			@Override
			public void onReceived(BaseResultEntity<IResultEntity> result,IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}

			@Override
			public void onError(final Exception e,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						dialog.dismiss();
					}
				});
			}
		});
	}
	private Timer mTimer;
	/**
	 * Ticks every second after a one-second delay on the Timer's own thread; localDate posts the
	 * view work through MyPost.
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
	private Location lastlocation;
	/**
	 * Each tick shows the clock and, once the start date is reached, advances the wait counter for
	 * the current phase and its charge. Charge example with the defaults (30, 1, 1, 20): a
	 * 45-minute wait gives (45-30)/1*1+20 = 35 yuan. With an add time of 5, a 37-minute wait gives
	 * (7/5)*1+20 = 21, because the division is integer.
	 */
	private void localDate() {
		MyPost.post(new Runnable() {
			@Override
			public void run() {
	        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
			current_date.setText("当前时间："+sdf1.format(new Date()));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date orderDate;
			try {
				orderDate = sdf.parse(orderFinishEntity.getStartDate());
				long orderTime = orderDate.getTime();
				long currentTime = new Date().getTime();
				if (orderTime <= currentTime) {
					if (startwait) {
						// Anchoring at now minus waitTime continues from any time already counted.
						// The casts keep only the low 32 bits of the epoch milliseconds; int
						// subtraction of two such values is still exact for spans shorter than
						// about 24 days.
						waitStartTime = (int) new Date().getTime() - waitTime;
						startwait = false;
					}
					current_date.setText("当前时间："+sdf1.format(new Date()));
					// While driving, both wait counters freeze at their last values.
					if (isFinish == false) {
						// After the first mid-trip pause, iszhongtuwait stays true, so later waits
						// count into waitTimeTo while waitTime stays fixed.
						if(!iszhongtuwait){
							waitTime = (int) new Date().getTime() - waitStartTime + tempWaitTime; //ms
							wait_time.setText(DateUtil.getFormatTime(waitTime));
							// Sent as whole minutes of both waits joined by a plus sign, e.g.
							// "12+3".
							orderFinishEntity.setWaitDate(waitTime/60000+"+"+waitTimeTo/60000);
						}else{
							waitTimeTo = (int) new Date().getTime() - waitStartTime + tempWaitTimeTo; //ms
							wait_time.setText(DateUtil.getFormatTime(waitTime)+"+"+DateUtil.getFormatTime(waitTimeTo));
							orderFinishEntity.setWaitDate(waitTime/60000+"+"+waitTimeTo/60000);
						}
					}
					if(!iszhongtuwait){
						// Below the threshold the charge keeps its earlier value, 0 at first.
						if(waitTime/60000>=timeoutTime){
							waitMoney = ((waitTime/60000-timeoutTime)/timeoutAddTime)*timeoutUnitPrice + timeoutPrice; //超时等待加价
							wait_price.setText("("+String.valueOf(waitMoney)+" 元)");
							Log.e("waitMoney",String.valueOf(waitMoney));  
							Log.e("waitTime/60000",String.valueOf(waitTime/60000));  
						}
					}else if(iszhongtuwait){
						if(waitTimeTo/60000>=timeoutTime){
							zhongtuwaitMoney = ((waitTimeTo/60000-timeoutTime)/timeoutAddTime)*timeoutUnitPrice + timeoutPrice; //超时等待加价
							// Shows the first-wait and mid-trip charges separately, e.g. "(20+21
							// 元)".
							wait_price.setText("("+String.valueOf(waitMoney)+"+"+String.valueOf(zhongtuwaitMoney)+" 元)");
							Log.e("zhongtuwaitMoney",String.valueOf(zhongtuwaitMoney));  
							Log.e("waitTimeTo/60000",String.valueOf(waitTimeTo/60000));  
							
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				showToast("时间格式错误，请重新进入当前页面");
			}
			}
		});
	}

	/**
	 * Recomputes the total, the amount to pay and the remaining balance. Example: start price 35,
	 * start mileage 8, segment 1 km at 2.5, distance 10.3 km. That gives dis 2.3, two whole
	 * segments worth 5, plus 2.5 for the remainder: totalfee 42.5, rounded to 43 when isRound is
	 * set. With 10 km free mileage, the customer pays only for 0.3 km, one segment, 2.5.
	 */
	private void countFee(double nowdistance,Date date,boolean isRound){
		// timePeriod also sets addDistance, so it has to run before the segment arithmetic below.
		float unitPrice = timePeriod(date.getHours(),orderEntity.getCompanyId());
		int freeMileage = 0;
		if(!ValidateUtil.isNull(orderEntity.getFreeMileage())&&Integer.parseInt(orderEntity.getFreeMileage())>0){ //不为空 且大于0
			freeMileage = Integer.parseInt(orderEntity.getFreeMileage());
		}
		if (nowdistance>(daystartdistance)) {
			double dis = nowdistance-daystartdistance;
			// Any remainder of a started segment is charged as a whole segment.
			double d = dis % addDistance;  //计算余数
			float p = (int)(dis / addDistance) * unitPrice;  //整段加价
			if((d>0&&d<addDistance)){   //不足一段按一段计
				p += unitPrice;
			}
			totalfee = distancefee+p;
		}else{
			totalfee = distancefee;
		}
		if(isRound){
			totalPrice = cutfourfloat(totalfee);
		}else{
			totalPrice = totalfee;
		      }
		totalPrice += waitMoney+zhongtuwaitMoney;
		total_money.setText(String.valueOf(totalPrice)+"元");
		// With free mileage, the customer pays only for distance beyond it, with no start price
		// and no coupon, balance or app coupon deducted.
		if(freeMileage>0){
			if(nowdistance>freeMileage){
				double dis1 = nowdistance-freeMileage;
				double d1 = dis1 % addDistance;
				float p3 = (int)(dis1 / addDistance) * unitPrice;
				if((d1>0&&d1<addDistance)){   //不足一段按一段计
					p3 += unitPrice; 
				}
				payMoney = p3;
			}else{
				payMoney = 0;
			}
		}else{
			// Example: 42.5 - 10 coupon - 20 balance - 0 = 12.5, before the waiting charges are
			// added.
			payMoney = totalfee - couponMoney - balance - appCoupon;
		}
		payMoney+=waitMoney+zhongtuwaitMoney;
		if(payMoney<=0){
			pay_money.setText("0");
		}else{
			// For the 记账 pay type the customer pays nothing on the spot, so 0 is shown.
			if(!ValidateUtil.isNull(orderEntity.getPayType())&&orderEntity.getPayType().equals("记账")){
				pay_money.setText("0");
			}else{
				pay_money.setText(String.valueOf(payMoney));
			}
		}
		// Remaining balance = balance + coupon + app coupon - totalfee, shown as at least 0. With
		// balance 50, coupon 10 and total 42.5, it shows 17.5; orderFinish reads this label back
		// to work out the balance used.
		if(balance>0&&freeMileage<=0){
			float bal = balance + couponMoney - totalfee + appCoupon;
			if(bal<0){
				current_balance.setText("0");
			}else{
				current_balance.setText(String.valueOf(bal));
			}
		}else{
			// With free mileage the balance is not used, so all of it remains.
			current_balance.setText(freeMileage>0?String.valueOf(balance):"0");
		}
		
	}
	 /**
	  * Rounds half up for non-negative values: 42.4 gives 42 and 42.5 gives 43.
	  */
	 private int cutfourfloat(float a) {
	        return (a < ((int) a) + 0.5 ? (int) a : (int) (a + 0.5));
	    }
		/**
		 * Requests GPS updates every 1000 ms with no minimum distance and adds the satellite
		 * status listener; end() and onDestroy remove both through the locationManager field set
		 * here.
		 */
		private void startGps() {
			try {
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationManager.requestLocationUpdates("gps", 1000, 0, locationListener);
				locationManager.addGpsStatusListener(gpsStatusListener);
			} catch (Exception ex) {
				showToast("设定请求定位失败");
			}
		}
	
	/**
	 * The saved wait times are read with a default of 0 and added to the counters in localDate, so
	 * waiting continues from the saved amount.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		boolean isLoad = savedInstanceState.getBoolean("isLoad");
		tempWaitTime = savedInstanceState.getInt("waitTime", 0);
		tempWaitTimeTo = savedInstanceState.getInt("tempWaitTimeTo", 0);
		Log.d("test", "isLoad: " + isLoad);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState = savedInstanceState == null ? new Bundle()
				: savedInstanceState;
		super.onSaveInstanceState(savedInstanceState);
	}


	/**
	 * The main button starts as 开始 and the mid-trip wait button stays hidden until driving begins.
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
		switch (v.getId()) {
		case R.id.discount_type_layout:
			showDiscountType();
			break;
		case R.id.waitagain:
			// Mid-trip waiting begins only after the driver confirms.
			showDialog("提示", "是否开始中途等待?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startWaitAgain();
				}
			});
			break;
		case R.id.btn_finish:
			btnFinish();
			break;
		}
	}
	/**
	 * Opens the coupon picker. When it closes, the chosen coupon's name, amount and number are
	 * applied; an entry without a number clears the coupon number. The fee is recomputed, with
	 * rounding, only while driving.
	 */
	private void showDiscountType() {
		final FinishOrderCouponLayout layout = new FinishOrderCouponLayout(this,couponList,"折扣方式");
		layout.setListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(!ValidateUtil.isNull(layout.getSelectItem())){
					discount_type.setText(layout.getSelectItem().getSourceName());
					String money = layout.getSelectItem().getCouponFee();
					if(!ValidateUtil.isNull(money)){
						couponMoney = Float.parseFloat(money);
						if(isFinish){
							countFee(nowdistance, new Date(), isFinish);
						}
					}
					String couponNumber = layout.getSelectItem().getCouponNumber();
					if (!ValidateUtil.isNull(couponNumber)) {
						orderFinishEntity.setCouponNumber(layout.getSelectItem().getCouponNumber());
					} else {
						orderFinishEntity.setCouponNumber("");
					}
				}
			}
		});
		layout.show();
	}

	private void showPayType() {
	}

	/**
	 * Switches to driving: it shows the wait button, relabels the button, registers a
	 * HomeKeyReceiver for ACTION_CLOSE_SYSTEM_DIALOGS and restarts the order's start time at now.
	 * It then runs start().
	 */
	private void startDriver() {
		ll_waitagain.setVisibility(View.VISIBLE);
		btn_finish.setText("完成");
		isFinish = true;
		IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //注册广播
        receiver = new HomeKeyReceiver();
        registerReceiver(receiver, myIntentFilter);
		orderFinishEntity.setStartDate(sdf.format(new Date()));
		start();
		isStartOrder = true;
		dialog.dismiss();
	}
	/**
	 * Resumes driving after a mid-trip wait. Distance counters and the start price are kept;
	 * startagain only refreshes the fee.
	 */
	private void startDriverAgain() {
		ll_waitagain.setVisibility(View.VISIBLE);
		btn_finish.setText("完成");
		btn_finish.setBackgroundResource(R.drawable.btn_finish_selector);
		isFinish = true;
		IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //注册广播
        receiver = new HomeKeyReceiver();
        registerReceiver(receiver, myIntentFilter);
		orderFinishEntity.setStartDate(sdf.format(new Date()));
		startagain();
		dialog.dismiss();
	}
	/**
	 * Chooses the same action as btnFinish for the current state, without a confirmation dialog.
	 */
	private void orderstart(){
		if (isFinish == false && firstzhongtuwait) { //全部开始  firstzhongtuwait第一次中途等待
			startDriver();   
		} else if(isFinish == false && !firstzhongtuwait){  //中途开始按钮
			startDriverAgain();
		}else if(isFinish == false && iszhongtuwait){  //中途等待按钮
			startWaitAgain();
		}
		else if (isFinish == true) {   //完成
			startDriver();
		}
	}
	/**
	 * Acts on the button by state. When not driving and never paused, it starts the trip; when not
	 * driving after a pause, it resumes. While driving, it confirms arrival and ends the trip.
	 */
	private void btnFinish(){
		if (isFinish == false && firstzhongtuwait) { //全部开始  firstzhongtuwait第一次中途等待
		showDialog("提示", "开始代驾?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDriver();
			}
		});
	} else if(isFinish == false && !firstzhongtuwait){  //中途开始按钮
		showDialog("提示", "开始代驾?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDriverAgain();
			}
		});
	}
	else if (isFinish == true) {   //完成
		showDialog("提示", "已经到达目的地?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				end();
			}
		});
	}
	}
	/**
	 * isStarts is already true after the first start, so the start price stays as first computed
	 * and only the fee and wait labels refresh.
	 */
	private void startagain(){
		Date now = new Date();
		if(!isStarts){
			distancefee = timeStartpay(now.getHours(),orderEntity.getCompanyId());
		}
		countFee(nowdistance,new Date(),false);
		wait_price.setText("("+String.valueOf(waitMoney+zhongtuwaitMoney)+" 元)");
	}
	/**
	 * True until the first mid-trip wait; btnFinish uses it to tell a fresh start from a resume.
	 */
	private boolean firstzhongtuwait=true;

	/**
	 * Enters mid-trip waiting. The first pause anchors waitStartTime at now, so waitTimeTo counts
	 * from 0. A later pause anchors at now minus waitTimeTo, so an earlier 5-minute wait continues
	 * from 300000 ms.
	 */
	private void startWaitAgain() {
		ll_waitagain.setVisibility(View.INVISIBLE);
		btn_finish.setText("开始");
		iszhongtuwait = true;
		isFinish = false;
		if(firstzhongtuwait==true){
			firstzhongtuwait = false;
			waitStartTime = (int) new Date().getTime();
		}else{
			waitStartTime = (int) new Date().getTime() - waitTimeTo;
		}
	}
	
	/**
	 * Folds the last GPS leg and the distance gathered since the last reset into totaldistance and
	 * computes the rounded fee. It stops the GPS listeners, then requests a Baidu fix whose
	 * callback calls orderFinish.
	 */
	private void end() {
		dialog = showDialog();
		dialog.show();
		if (mLocationClient != null) mLocationClient.stop(); // the client of an earlier end()
		mLocationClient = new LocationClient(this); // 声明LocationClient类	
		mLocationClient.registerLocationListener(listener); // 注册监听函数
		mLocationClient.setLocOption(setLocationOption());
		mLocationClient.start();
		Location location = getCurrentGPSLocation();  //手机没有开启定位的话 会返回空
		// Without a previous fix, the distance from a location to itself is 0, so only
		// currentdistance is added.
		if(!ValidateUtil.isNull(lastlocation)){
			if(!ValidateUtil.isNull(location)){
				distance = location.distanceTo(lastlocation)+currentdistance;
			}
		}else{
			if(!ValidateUtil.isNull(location)){
				distance = location.distanceTo(location)+currentdistance;
			}
		}
		lastlocation = location;
		totaldistance += distance;
		currentdistance = 0; // now in totaldistance: a second end() must not add it again
		NumberFormat nf=NumberFormat.getInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(1);
		// Metres to kilometres at one decimal, e.g. 10349 m gives "10.3" and then 10.3.
		nowdistance = Double.parseDouble(nf.format(totaldistance/1000));
		countFee(nowdistance,new Date(),true);
		if(!ValidateUtil.isNull(locationListener)){
			// Removing the GPS listener here keeps later fixes from changing the fee after the
			// final calculation.
			locationManager.removeUpdates(locationListener);
		}
		if(!ValidateUtil.isNull(gpsStatusListener)){
			locationManager.removeGpsStatusListener(gpsStatusListener);
		}
		mLocationClient.requestLocation();
	}

	/**
	 * Fills the finish record with end time, end position, money, mileage, waiting charge, coupon,
	 * amount to pay and balance used. It sends the record when connected, otherwise it hands it to
	 * saveOrderInfo and closes.
	 */
	private void orderFinish(double latitude,double longitude) {
		orderFinishEntity.setEndDate(sdf.format(new Date()));
		orderFinishEntity.setEndLatitude(String.valueOf(latitude));
		orderFinishEntity.setEndLongitude(String.valueOf(longitude));
		orderFinishEntity.setMoney(String.valueOf(totalPrice));
		// Any mileage below 1 km is sent as 1.
		if(!ValidateUtil.isNull(displayDistances)){
			if(Double.parseDouble(displayDistances)<1){
				orderFinishEntity.setMileage("1");
			}else{
				orderFinishEntity.setMileage(displayDistances);
			}
		}
		orderFinishEntity.setWaitMoney(String.valueOf(waitMoney+zhongtuwaitMoney));
		orderFinishEntity.setCouponMoney(String.valueOf(couponMoney));
		// A negative amount is sent as 0; an on-account (记账) order also sends 0.
		if(payMoney<0){
			orderFinishEntity.setPayMoney("0");
		}else{
			if(!ValidateUtil.isNull(orderEntity.getPayType())&&orderEntity.getPayType().equals("记账")){
				orderFinishEntity.setPayMoney("0");
			}else{
				orderFinishEntity.setPayMoney(String.valueOf(payMoney));
			}
		}
		String bal  = current_balance.getText().toString();
		if(!ValidateUtil.isNull(bal)){
			// Balance used is the starting balance minus the remaining balance shown, e.g. 50 -
			// 17.5 = 32.5; a result of zero or less is sent as 0.
			float b = balance - Float.parseFloat(bal);
			if(b>0){
				orderFinishEntity.setUserBalance(String.valueOf(b));
			}else{
				orderFinishEntity.setUserBalance("0");
			}
		}else{
			orderFinishEntity.setUserBalance("0");
		}
		
		if (!isConnectInternet()) {
			dialog.dismiss();
			saveOrderInfo(orderFinishEntity);
			showToast("网络状态不稳定，请稍后提交订单！");
			FinisOrderActivity.this.finish();
		}else{
		FinishOrderClient request = new FinishOrderClient(orderFinishEntity,getPhoneImei(),"");
		new Sender().send(request, new RequestListener<OrderEntity>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onReceived(
					final BaseResultEntity<OrderEntity> result,
					final IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// On success the saved price list is cleared, the Baidu client stopped and
						// the order number saved before the summary screen opens.
						service.deleteAll();
						if (mLocationClient.isStarted())
							mLocationClient.stop();
						dialog.dismiss();
						saveOrderNumber(orderFinishEntity.getOrderNumber());
						showToast("成功完成代驾.");

						Intent intent  = new Intent(FinisOrderActivity.this,FinishOrderActivity.class);
						// Assumes the reply's result list holds at least one order.
						intent.putExtra("order", (Serializable)result.getRespResult().get(0));
						startActivity(intent);
						FinisOrderActivity.this.finish();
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
						// Only this exact message keeps the order for later sending. Any other
						// error returns to the driving state, so the driver can press 完成 again.
						if("网络连接失败".equals(e.getMessage())){
							saveOrderInfo(orderFinishEntity);
							showToast("订单将稍后提交到服务器");
							FinisOrderActivity.this.finish();
						}else{
							btn_finish.setBackgroundResource(R.drawable.btn_finish_selector);
							isFinish = true;
							showToast(e.getMessage()+",请重新完成订单");
						}
					}
				});
			}
		});
		}
	}

	private LocationManager locationManager;// gps定位

	/**
	 * A new client is created on every call to end(); end() stops the previous one first.
	 */
	public LocationClient mLocationClient = null;
	private MyLocationListenner listener = new MyLocationListenner();
	/**
	 * Receives the Baidu fix requested by end(). An empty latitude, or one whose text equals the
	 * value compared below, is treated as no fix and another request is made; any other value
	 * submits the order.
	 */
	public class MyLocationListenner implements BDLocationListener {
	    @Override
		public void onReceiveLocation(BDLocation location) {   //调用百度定位
	     if(location != null){
	    	Double latitude = location.getLatitude();
	    	Double longitude = location.getLongitude();
	    	if(ValidateUtil.isNull(latitude.toString())||
	    	   latitude.toString().equals("4.9E-324")){ 
	    		mLocationClient.requestLocation();
	    	}else{
	    		orderFinish(latitude,longitude);
	    	}
	    }
	  }
	public void onReceivePoi(BDLocation poiLocation) {
	    }
	}

	/**
	 * Vibrates for 100 ms when the Baidu notify listener fires.
	 */
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
			mVibrator01.vibrate(100);
		}
	}

	/**
	 * Returns the last known GPS fix, or null when there is none; it also resets the
	 * locationManager field.
	 */
	private Location getCurrentGPSLocation() { //定位（没有网络）
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = null;
		}
		return location;
	}
	/**
	 * Stops the timer, releases the wake lock if still held, stops the Baidu client, removes the
	 * GPS listeners and unregisters the receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) mTimer.cancel();
		if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
		if (mLocationClient != null) mLocationClient.stop();
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager.removeGpsStatusListener(gpsStatusListener);
		}
		locationManager = null;
	    //注销掉广播
        if (receiver != null){
        	unregisterReceiver(receiver);
        	}
	}
/**
 * 按时段返回每段里程的加价金额，同时更新加价公里数
 */
	private Float timePeriod(int hour,String companyId) {
		Float price;
		PriceListEntity entity = getPrice(hour,companyId);
		addDistance = 1;  
		if(!ValidateUtil.isNull(entity)&&!ValidateUtil.isNull(entity.getAddMileage())&&Integer.parseInt(entity.getAddMileage())>1){ //不为空 大于1
			addDistance = Integer.parseInt(entity.getAddMileage());
		}
		if (!ValidateUtil.isNull(entity)) {
			if (!ValidateUtil.isNull(entity.getAddPrice())) {
				price = Float.parseFloat(entity.getAddPrice());
			} else {
					price = 2.5f;
			}
		} else {
				if (hour >= 5 && hour < 22) {
					price = 2.5f;
				} else {
					price = 2.5f;
				}
		}
		return price;
	}
	/**
	 * Set after the first start, which keeps the start price and start mileage fixed for the rest
	 * of the order.
	 */
	private boolean isStartOrder = false;
	/**
	 * @return 起步价
	 */
	private float timeStartpay(int hour,String companyId) {
		float price;
		PriceListEntity entity = getPrice(hour,companyId);
		if (!ValidateUtil.isNull(entity)) {
			if (!ValidateUtil.isNull(entity.getPrice())) {
				price = Float.parseFloat(entity.getPrice());
			} else {
				price = 35;
			}
		} else {
			if (hour >= 6 && hour < 22) {
				price = 35;
			} else if (hour >= 22 && hour < 24) {
				price = 65;
			} else if (hour >= 0 && hour < 6) {
				price = 95;
			} else {
				price = 35;
			}
		}
		if(ValidateUtil.isFloat(orderEntity.getPromotionPrice())&&Float.parseFloat(orderEntity.getPromotionPrice())>0){
			price += Float.parseFloat(orderEntity.getPromotionPrice());
		}
		return price;
	}

	/**
	 * The back key is always consumed. While driving, it asks whether the trip is done and calls
	 * end(); otherwise it asks to cancel and calls cancelOrder.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFinish) {
				showDialog("提示", "是否已经完成代驾?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						end();
						if (wakeLock != null && wakeLock.isHeld()) {
							wakeLock.release();
						}
					}
				});
			} else {
				showDialog("提示", "确定要取消代驾?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelOrder(orderFinishEntity.getOrderNumber());
						if (wakeLock != null && wakeLock.isHeld()) {
							wakeLock.release();
						}
					}
				});
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Millisecond anchor that localDate subtracts from the current time; it holds the low 32 bits
	 * of an epoch time.
	 */
	private int waitStartTime;

	/**
	 * Each fix adds its step from the previous fix to currentdistance and recomputes the fee. The
	 * first fix after a reset only becomes the reference point.
	 */
	LocationListener locationListener = new LocationListener() {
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
			if (location == null) {
				showToast("未获取到位置");
				return;
			}
			DecimalFormat df = new DecimalFormat("0.00000");
			df.format(location.getLongitude());
			df.format(location.getLatitude());
			if(lastlocation != null) {
					distance = location.distanceTo(lastlocation);
					lastlocation = location;
					currentdistance += distance;
					// Short steps still add up: four 4 m steps do not refresh the label, but a
					// following 15 m step shows all of them.
					if(distance>locationDistance){
						double displaydistance = totaldistance + currentdistance;
						NumberFormat nf=NumberFormat.getInstance(Locale.CHINA);
						nf.setMaximumFractionDigits(1);
						nowdistance = Double.parseDouble(nf.format(displaydistance/1000));
						displayDistances = nf.format(nowdistance);
						mileage.setText(displayDistances);
					}
					countFee(nowdistance,new Date(),false);
			}else{
				lastlocation = location;
			}
		}
	};

	/**
	 * Shows first-fix and start events and the number of satellites reported, copied into
	 * numSatelliteList and stopping once more than getMaxSatellites have been copied.
	 */
	GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
				satellite_count.setText("GPS已定位");
			} else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
				if (locationManager != null) {
					GpsStatus gpsStatus = locationManager.getGpsStatus(null);
					int maxSatellites = gpsStatus.getMaxSatellites();
					Iterator<GpsSatellite> it = gpsStatus.getSatellites().iterator();
					numSatelliteList.clear();
					int count = 0;
					while (it.hasNext() && count <= maxSatellites) {
						GpsSatellite sate = it.next();
						numSatelliteList.add(sate);
						count++;
					}
					satellite_count.setText(numSatelliteList.size()+"颗卫星");
				}
			} else if (event == GpsStatus.GPS_EVENT_STARTED) {
				satellite_count.setText("GPS开始定位");
			} else if (event == GpsStatus.GPS_EVENT_STOPPED) {
			}
		}
	};

	/**
	 * Asks the server to cancel the order. Success closes the activity; an error shows its message
	 * and keeps the screen open.
	 */
	public void cancelOrder(String orderNumber) {
		dialog = showDialog();
		dialog.setMessage("订单取消申请中...");
		dialog.show();
		CancelOrderClient request = new CancelOrderClient(orderNumber,"");
		new Sender().send(request, new RequestListener<IResultEntity>() {
			@Override
			public void onReceived(BaseResultEntity<IResultEntity> result,IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						FinisOrderActivity.this.finish();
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
	 * Looks up the saved price entry for the hour and company; callers fall back to defaults when
	 * it is empty.
	 */
	private PriceListEntity getPrice(int hour,String companyId) {
		return service.getPrice(hour,companyId);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}
	/**
	 * Refilled on each satellite status event and only used for its size.
	 */
	private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();

	public Vibrator mVibrator01;

	/**
	 * True once startOrder has run. It stops the start notice from being sent again and stops
	 * startagain from recomputing the start price.
	 */
	private boolean isStarts = false;
	/**
	 * Set in startWaitAgain and not cleared in this class, so every wait after the first pause
	 * counts into waitTimeTo and zhongtuwaitMoney.
	 */
	private boolean iszhongtuwait=false;  //是否在中途等待

}
