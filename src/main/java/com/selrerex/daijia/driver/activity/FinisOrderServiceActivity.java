/*
 * Runs one chauffeur order on a landscape, always-on screen: it reports arrival, times the wait
 * once per second, meters distance from GPS fixes, prices the trip and submits the finished order.
 * onCreate reads the order from the intent, fixes the start time, holds a wake lock, starts the
 * one-second timer and calls loadDatas, whose server reply supplies the price table, coupons,
 * wallet balance and wait-fee rules. The main button moves through start, mid-way wait and finish
 * states kept in isFinish, firstzhongtuwait and iszhongtuwait. Location updates add to
 * currentdistance and call countFee. end() folds the last fix into totaldistance, prices with
 * rounding and asks a LocationClient for one fix, whose listener calls orderFinish to send or
 * store the order.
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
import android.os.Vibrator;
import android.provider.Settings;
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

public class FinisOrderServiceActivity extends BaseActivity implements View.OnClickListener {

	// 开始、完成
	private Button btn_finish;
	/**
	 * Shows the source name of the selected coupon, set by start() and by the coupon popup.
	 */
	private MarqueeTextView discount_type;
	// 当前费用
	private TextView total_money;
	// 等待费用
	private TextView wait_price;
	// 微信、支付宝、公司订单
	private TextView pay_type;
	/**
	 * Shows the company name, plus the start mileage and the free mileage when the order has them.
	 */
	private MarqueeTextView tv_notice;
	// 当前时间
	private TextView current_date;
	// 公里数
	private TextView mileage;
	// 等待时间、起步价
	private TextView wait_time, start_money;
		//卫星个数
	private TextView satellite_count;
	
	// 预估费用
	private TextView pay_money;
	
	
	// 钱包余额
	private TextView current_balance;
	

	// 优惠类别
	private RelativeLayout discount_type_layout;

	private OrderEntity orderEntity;
	/**
	 * Collects every value submitted when the order is finished: dates, end position, money,
	 * mileage, coupon and balance used.
	 */
	private OrderFinishEntity orderFinishEntity;
	// 计费所需参数
	private double totaldistance, distance, currentdistance = 0.0,nowdistance = 0.0;
	/**
	 * waitTime and waitTimeTo are milliseconds of the first wait and the mid-way wait. The temp
	 * values come from onRestoreInstanceState and are added as offsets in localDate.
	 */
	private int waitTime = 0, tempWaitTime = 0, tempWaitTimeTo = 0,
			waitTimeTo = 0;
	// 起步价里程
	private int daystartdistance = 8;
	// 每公里里程数
	private int addDistance = 1;
	/**
	 * distancefee is the start fee, couponMoney the chosen coupon's amount, and payMoney what the
	 * customer still owes after discounts and balance.
	 */
	private float distancefee, couponMoney = 0,payMoney;
	// 里程计费缓冲
	private int locationDistance = 10;
	/**
	 * True while the trip is being metered and the button reads 完成. startDriver and
	 * startDriverAgain set it, and startWaitAgain clears it. It gates wait counting in localDate
	 * and repricing after a coupon change.
	 */
	private boolean isFinish = false;
	/**
	 * Each request replaces this field with a new dialog, so every later dismiss acts on the most
	 * recently created one.
	 */
	private ProgressDialog dialog;
	// 电源管理
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * After loadDatas this list always holds a no-discount entry: it is appended after the real
	 * coupons, or is the only entry.
	 */
	private List<CouponEntity> couponList = new ArrayList<CouponEntity>();
	private List<WaitPriceEntity> waitPriceList = new ArrayList<WaitPriceEntity>();
	/**
	 * Local store of the server price list, queried by hour and company in timePeriod and
	 * timeStartpay.
	 */
	private PriceListService service;

	/**
	 * Formats the start and end dates sent with the order. localDate parses these strings with a
	 * minute-only pattern, and DateFormat.parse(String) stops after the minutes and ignores the
	 * seconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private float totalfee, totalPrice = 0;
	/**
	 * Extra app discount taken from the method field of the arrival reply; subtracted from
	 * payMoney when there is no free mileage.
	 */
	private float appCoupon = 0;
	private String displayDistances = "";
	//订单开始日期
	private Date startDate;
	/**
	 * Clock reference that waitTime and waitTimeTo are measured from. localDate and startWaitAgain
	 * shift it back by the time already counted, so the counters resume instead of restarting.
	 */
	private int waitStartTime;
	// 等待费用
	private int waitMoney = 0;
	/**
	 * Fee for the mid-way wait. It is computed on its own and added to waitMoney wherever totals
	 * are shown or sent.
	 */
	private int zhongtuwaitMoney = 0;		
	/**
	 * Wait-fee defaults: 30 free minutes, then a first charge of 20 plus 1 for each further
	 * timeoutAddTime minutes. loadDatas replaces them from the first waitPriceList entry.
	 */
	private int timeoutTime = 30, timeoutAddTime = 1, timeoutPrice = 20,
			timeoutUnitPrice = 1;
	// 钱包余额
	private float balance = 0;

	/**
	 * Stays true until localDate first sets waitStartTime, which happens once the order's start
	 * time has been reached.
	 */
	private boolean startwait = true;

	private HomeKeyReceiver receiver;
	
	/**
	 * Created in end() to get one final position for orderFinish; stopped on success, in
	 * onDestroy, or by the next end().
	 */
	public LocationClient mLocationClient = null;
	private MyLocationListenner listener = new MyLocationListenner();
	/**
	 * Button for the mid-way wait. Its row ll_waitagain is visible only while the trip is being
	 * metered.
	 */
	private Button waitagain;
	/**
	 * firstzhongtuwait stays true until the first mid-way wait begins. iszhongtuwait is set at
	 * that point and is not cleared in this class, so localDate counts waitTimeTo from then on
	 * whenever the trip is paused.
	 */
	private boolean firstzhongtuwait = true;
	private boolean iszhongtuwait = false;

	/**
	 * Set by startOrder before its request goes out, so the start request is sent at most once and
	 * startagain keeps the existing start fee.
	 */
	private boolean isStarts = false;
	//里程计费中标示
	private boolean isStartOrder  =false;
	//定位管理器
    private LocationManager locationManager;
    //当车开始移动时，将最后一个定位点记录到这里
    private Location lastlocation;
    /**
     * Row holding the mid-way wait button. initView hides it, and the driving states show it.
     */
    private LinearLayout ll_waitagain;
    
    /**
     * Android creates the activity here. The intent must carry the OrderEntity under
     * "OrderNumber", and its start date must parse as yyyy-MM-dd HH:mm. On a ParseException
     * startDate stays null and getTime below throws.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and hides the status bar for the whole trip.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置横屏显示    
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.setContentView(R.layout.finish_order_2);
        orderEntity = (OrderEntity) getIntent().getSerializableExtra(
                "OrderNumber");
        service = new PriceListService(this);
        orderFinishEntity = new OrderFinishEntity();
        try {
            startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(orderEntity.getStartDate());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        long orderTime =  startDate.getTime();;
        long currentTime = new Date().getTime();
        // A booking already in the past moves the start to now. A future booking keeps its time,
        // so localDate does not count waiting until then. For example, booked 21:00 and opened
        // 20:10, counting starts at 21:00.
        if(currentTime>orderTime){
            startDate = new Date();
        }
        orderFinishEntity.setStartDate(sdf.format(startDate));
        powerManager = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        // The wake lock is held for the whole trip and released in the back-key dialogs or when the screen closes.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        wakeLock.acquire();

        initView();
        // waitTime is still 0 here, because onRestoreInstanceState runs only after onCreate.
        wait_time.setText(DateUtil.getFormatTime(waitTime));
        // The timer starts ticking before the arrival reply arrives.
        timer();
        
        try {
            
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // 判断GPS模块是否开启，如果没有则开启
            if (!locationManager.isProviderEnabled("gps")) {
                showToast("需要开启GPS定位设置");
                // 转到手机设置界面，用户设置GPS
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent); // 设置完成后返回到原来的界面
            }
        } catch (Exception e) {
            showToast("初始化GPS定位设置错误！"+e.getMessage());
        }
        btn_finish.setOnClickListener(this);
        discount_type_layout.setOnClickListener(this);
        // This dialog is replaced by the one loadDatas creates and shows.
        dialog = showDialog();
        String orderNumber = orderEntity.getOrderNumber();
        orderFinishEntity.setOrderNumber(orderNumber);
        String remark="集团名称:"+orderEntity.getCompanyName()+"  ";
        if(!ValidateUtil.isNull(orderEntity.getStartMileage())){
            remark+="起步代驾公里："+orderEntity.getStartMileage()+"公里";
        }
        // Free mileage is mentioned only when it is an integer above zero, the same rule countFee
        // uses to apply it.
        if(ValidateUtil.isInt(orderEntity.getFreeMileage())&&Integer.parseInt(orderEntity.getFreeMileage())>0){
            remark+=",免费代驾公里："+orderEntity.getFreeMileage()+"公里";
        }
        tv_notice.setText(remark);
        pay_type.setText(orderEntity.getPayType());
        orderFinishEntity.setPayTypeName(orderEntity.getPayType());
        
        orderFinishEntity.setPayType(orderEntity.getPayType());
        // When a restored state carries a startDate string, the submitted start date is reset to
        // the order's booked time. This undoes the move to now made above.
        if(savedInstanceState!=null&&!ValidateUtil.isNull(savedInstanceState.getString("startDate"))){
            try {
                Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(orderEntity.getStartDate());
                orderFinishEntity.setStartDate(sdf.format(startDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
       
        
        loadDatas(orderNumber);
    }

	/**
	 * Sends the arrival report with phone model, address id and IMEI. A reply configures prices,
	 * coupons, balance and wait rules. An error shows its message and closes the activity, so the
	 * order cannot be run without a successful arrival report.
	 */
	public void loadDatas(String orderNumber) {
		dialog = showDialog();
		dialog.show();
		// 获取机型
		String mtype = Build.MODEL;
        DriverReachClient request = new DriverReachClient(orderNumber, "",
				getAddressId(), getPhoneImei(), mtype);
		new Sender().send(request, new RequestListener<BaseEntity>() {
			public void onReceived(
					final BaseResultEntity<BaseEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						showToast("您已经成功到达客户所在地，正在计时.");
						// 获取app最新够用优惠
						if (!ValidateUtil.isNull(result.getMethod())) {
							// Any non-blank method value must parse as a float.
							appCoupon = Float.parseFloat(result.getMethod());
						}
						BaseEntity entity = result.getRespSingResult();
						if(!ValidateUtil.isNull(entity)){
							// 余额
							current_balance.setText(entity.getBlance());
							// Stores the price list locally, so later getPrice lookups by hour and
							// company use it. A successful orderFinish deletes it again.
							service.save(entity.getPriceList());
							couponList = entity.getCouponList();
							// With real coupons, the no-discount entry goes last, so start()
							// preselects the first real coupon. Without coupons, it becomes the
							// only entry and start() preselects no discount.
							if (couponList != null && couponList.size() > 0) {
								couponList
										.add(couponList.size(), new CouponEntity(
												"0", "无优惠", ""));
							} else {
								if (couponList == null) {
									couponList = new ArrayList<CouponEntity>();
								}
								couponList
										.add(0, new CouponEntity("0", "无优惠", ""));
							}
							waitPriceList = entity.getWaitPriceList();
							if (!ValidateUtil.isNull(entity.getBlance())) {
								balance = Float.parseFloat(entity.getBlance());
							} else {
								balance = 0;
							}
							
							// Only the first wait-price entry is used. Each blank field keeps its
							// default; for example, a blank addTime keeps a 1-minute step.
							if (waitPriceList.size() > 0) {
								String outTime = waitPriceList.get(0).getTime();
								String outPrice = waitPriceList.get(0)
										.getPrice();
								String outAddPrice = waitPriceList.get(0)
										.getAddPrice();
								String outAddTime = waitPriceList.get(0).getAddTime();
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
									timeoutUnitPrice = Integer
											.parseInt(outAddPrice);
								}

							}	
						}
						
					}
				});

			};

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						showToast(e.getMessage());
						dialog.dismiss();
						finish();
					}
				});
			}
		});
	}
	
	/**
	 * Runs when driving first begins. It preselects the first coupon, starts GPS, resets the meter
	 * to zero, fixes the start fee and start mileage, prices zero distance, and sends the start
	 * request once.
	 */
	private void start(){
		if (couponList != null && couponList.size() > 0) {
			discount_type.setText(couponList.get(0).getSourceName());
			String money = couponList.get(0).getCouponFee();
			if (!ValidateUtil.isNull(money)) {
				couponMoney = Float.parseFloat(money);
			}
			String couponNumber = couponList.get(0).getCouponNumber();
			if (!ValidateUtil.isNull(couponNumber)) {
				orderFinishEntity.setCouponNumber(couponList.get(0)
						.getCouponNumber());
			}
		} else {
			orderFinishEntity.setCouponNumber("");
		}
		//获取位置服务
		try {
            
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // 判断GPS模块是否开启，如果没有则开启
            if (locationManager.isProviderEnabled("gps")) {
                startGps();
            }else{
                showToast("需要开启GPS定位设置");
                // 转到手机设置界面，用户设置GPS
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent); // 设置完成后返回到原来的界面
            }
        } catch (Exception e) {
            showToast("初始化GPS定位设置错误！"+e.getMessage());
        }
		startGps();

		// The meter starts from zero, and lastlocation is cleared so the next fix only becomes the
		// reference point and adds no distance.
		totaldistance = 0.0;
		NumberFormat nf = NumberFormat
				.getInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(1);
		displayDistances = nf
				.format(totaldistance);
		mileage.setText(displayDistances);
		lastlocation = null;
		distance = 0.0;
		currentdistance = 0.0;	
		nowdistance = 0.0;
		
		
		
		Date now = new Date();
        
        // Only on the first start: the start fee comes from the price table for the current hour
        // plus any promotion. The start mileage comes from the order when it is a positive
        // integer, otherwise from the table's mileage, otherwise it stays at 8.
        if(!isStartOrder){
            distancefee = timeStartpay(now.getHours(),orderEntity.getCompanyId());
            if(ValidateUtil.isInt(orderEntity.getStartMileage())&&Integer.parseInt(orderEntity.getStartMileage())>0){
                daystartdistance = Integer.parseInt(orderEntity.getStartMileage());
            }else{
                PriceListEntity entity = getPrice(now.getHours(),orderEntity.getCompanyId());
                if(!ValidateUtil.isNull(entity)&&ValidateUtil.isInt(entity.getMileage())){
                    daystartdistance = Integer.parseInt(entity.getMileage());
                }
                
            }
        }
        
		start_money.setText(distancefee + "");// 设置起步费
		// 计算当前费用
		countFee(nowdistance, new Date(),false);

		wait_price.setText("(" + (waitMoney+zhongtuwaitMoney) + " 元)");// 设置等待费
		if(!isStarts){
			startOrder();
		}
		
	}
	//请求开始代驾
	private void startOrder(){
		// Both the reply and the error only dismiss the dialog. isStarts is set before sending, so
		// a failed start request is not sent again.
		dialog = showDialog();
		dialog.show();
		isStarts = true;
		StartOrderClient request = new StartOrderClient(orderEntity.getOrderNumber(), "");
		new Sender().send(request, new RequestListener<IResultEntity>() {
			public void onReceived(BaseResultEntity<IResultEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						dialog.dismiss();
					}
				});
			};
			@Override
			public void onError(Exception e, IRequest<?> message) {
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
	 * java.util.Timer runs the task on its own thread, first after 1 s and then every 1 s, and
	 * localDate hands the work to MyPost. onDestroy cancels it.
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

	// 获取当前时间
	private void localDate() {
		MyPost.post(new Runnable() {
			public void run() {
				// Runs each tick: shows the clock and, once the start time has passed, advances
				// whichever wait counter is active and reprices the wait fee.
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"HH:mm:ss");
				current_date.setText("当前时间："+sdf1.format(new Date()));
				
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date orderDate;
                try {
                    orderDate = sdf.parse(orderFinishEntity.getStartDate());
                    long orderTime =  orderDate.getTime();;
                    long currentTime = new Date().getTime();
                    // Nothing is counted before the order's start time; before then only the clock
                    // text changes.
                    if(orderTime <= currentTime){
                        // On the first counting tick, the reference is set to now minus the time
                        // already counted, so a waitTime carried over keeps growing instead of
                        // restarting.
                        if (startwait) {
                            waitStartTime = (int) new Date().getTime()
                                    - waitTime;
                            startwait = false;
                        }
                        current_date.setText("当前时间："+sdf1.format(new Date()));
                        if (!isFinish) {

                            // tempWaitTime adds a restored offset to the first-wait counter. The
                            // mid-way counter below works the same way with tempWaitTimeTo.
                            if (!iszhongtuwait) {
                                waitTime = (int) new Date().getTime()
                                        - waitStartTime + tempWaitTime;
                                wait_time.setText(DateUtil.getFormatTime(waitTime));
                                // Sent as whole minutes of both waits joined by "+"; for example,
                                // 45 and 12 minutes give "45+12".
                                orderFinishEntity.setWaitDate(String.valueOf(waitTime/60000)+"+"+String.valueOf(waitTimeTo/60000));
                            } else {
                                waitTimeTo = (int) new Date().getTime()
                                        - waitStartTime + tempWaitTimeTo;
                                wait_time.setText(DateUtil.getFormatTime(waitTime)+"+"+DateUtil.getFormatTime(waitTimeTo));
                                orderFinishEntity.setWaitDate(String.valueOf(waitTime/60000)+"+"+String.valueOf(waitTimeTo/60000));
                            }

                        }
                        if  (!iszhongtuwait) {
                            // Integer minutes beyond the free time are divided into steps. With
                            // the defaults, 47 minutes gives (47-30)/1*1+20 = 37. With a 5-minute
                            // step and unit price 2, it gives (17/5)*2+20 = 26. Below the
                            // threshold, waitMoney keeps its previous value.
                            if (waitTime / (1000 * 60) >= timeoutTime) {
                                waitMoney = ((waitTime / (1000 * 60) - timeoutTime)
                                        / timeoutAddTime * timeoutUnitPrice)
                                        + timeoutPrice;
                                wait_price.setText("(" + waitMoney + " 元)");
                                Log.e("waitMoney", String.valueOf(waitMoney));
                                Log.e("waitTime/60000",
                                        String.valueOf(waitTime / (1000 * 60)));
                            }
                        }else if(iszhongtuwait&&waitTimeTo / (1000 * 60) >= timeoutTime) {
                            zhongtuwaitMoney = ((waitTimeTo / (1000 * 60) -timeoutTime)
                                    / timeoutAddTime * timeoutUnitPrice)
                                    + timeoutPrice;
                            wait_price.setText("("+waitMoney+"+"+zhongtuwaitMoney + " 元)");
                            Log.e("zhongtuwaitMoney", String.valueOf(zhongtuwaitMoney));
                            Log.e("waitTimeTo/60000",
                                    String.valueOf(waitTimeTo / (1000 * 60)));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    showToast("时间格式错误，请重新进入当前页面");
                }
                

			}
		});

	}

	// 计算费用--点到点
	private void countFee(double nowdistance, Date date, boolean isRound) {
		// 根据时间计算每KM价格
		
		float unitPrice = timePeriod(date.getHours(),orderEntity.getCompanyId());
		// unitPrice comes from timePeriod, which also sets addDistance for the step rounding
		// below. Free mileage counts only when it parses above zero.
		int freeMileage = 0;
		if(!ValidateUtil.isNull(orderEntity.getFreeMileage())&&Integer.parseInt(orderEntity.getFreeMileage())>0){
		    freeMileage = Integer.parseInt(orderEntity.getFreeMileage());
		}

		// Distance beyond the start mileage is billed per started step. With start mileage 8, a 1
		// km step, unit 2.5 and 10.3 km: dis 2.3, two full steps 5.0, plus 2.5 for the remainder,
		// so totalfee = 35+7.5 = 42.5.
		if (nowdistance > daystartdistance) {
			// 计算超出起步价部分总费用,超出部分，不足一个计费单位也按一个计费单位算，向上取整
			double dis = nowdistance - daystartdistance;
			double d = dis % addDistance;
			float price2 = ((int) (dis / addDistance)) * unitPrice;
			if (d > 0 && d < addDistance) {
				price2 += unitPrice;
			}
			// 计算总费用(起步价+超出部分费用)
			totalfee = distancefee + price2;
		} else {
			totalfee = distancefee;
		}
		
		// Only end() and a coupon change after starting pass true; cutfourfloat then turns 42.5
		// into 43.
		if (isRound) {
			totalPrice = cutfourfloat(totalfee);
		} else {
			totalPrice = totalfee;
		}
		// totalPrice includes both wait fees, while totalfee stays distance-only and feeds
		// payMoney and the balance below.
		totalPrice = totalPrice + (waitMoney+zhongtuwaitMoney);
		total_money.setText(totalPrice + "元");
		// With free mileage, the customer owes only the steps beyond it; coupons, balance and
		// appCoupon are not subtracted. For example, free 10 km at 12.2 km with unit 2.5 gives
		// 5.0+2.5 = 7.5.
		if(freeMileage>0){
		    //有免费代驾公里时，超过，则计算代驾费用，不超过免费代驾公里时则无代驾费用
		    if (nowdistance > freeMileage) {
                // 计算超出免费公里部分费用,不足一个计费单位也按一个计费单位算，向上取整
                double dis = nowdistance - freeMileage;
                double d = dis % addDistance;
                float price3 = ((int) (dis / addDistance)) * unitPrice;
                if (d > 0 && d < addDistance) {
                    price3 += unitPrice;
                }
                payMoney = price3;
            } else {
                payMoney = 0;
            }
		    
		}else{
		    // Without free mileage, discounts come off the unrounded totalfee. For example, 42.5 -
		    // 5 coupon - 20 balance - 0 = 17.5, before the wait fees are added.
		    payMoney = totalfee - couponMoney - balance- appCoupon;
		}
		payMoney=payMoney + (waitMoney+zhongtuwaitMoney);
		if(payMoney<=0){
		    pay_money.setText("0");
		}else{
		    // The 记账 pay type always shows nothing to pay.
		    if(!ValidateUtil.isNull(orderEntity.getPayType())&&orderEntity.getPayType().equals("记账")){
	            pay_money.setText("0");
	        }else{
	            pay_money.setText(payMoney+"");
	        }
		}
		// The remaining balance is balance + coupon + appCoupon - totalfee, shown as 0 when
		// negative; for example, 20+5-42.5 shows "0". orderFinish reads this text back to work out
		// the balance used.
		if (balance > 0&&freeMileage<=0) {
			float bal = balance + couponMoney - totalfee + appCoupon;
			if (bal < 0) {
				current_balance.setText("0");
			} else {
				current_balance.setText(bal + "");
			}
		} else {
			// With free mileage the balance is not used, so all of it remains.
			current_balance.setText(freeMileage > 0 ? balance + "" : "0");
		}

	}
	
	/**
	 * Rounds half up for non-negative values: 42.4 gives 42, 42.5 gives 43.
	 */
	private int cutfourfloat(float a) {

		int i = (int) a;
		if (a < i + 0.5)
			return i;// 小数部分不足0.5时舍去
		else
			return (int) (a + 0.5);
	}


	/**
	 * Registers this activity's GPS listener and satellite listener. end() and onDestroy remove
	 * both. Failures only show a toast.
	 */
	private void startGps() {
		try {
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            //绑定监听，有4个参数
            //参数1，设备：有GPS_PROVIDER和NETWORK_PROVIDER两种
            //参数2，位置信息更新周期，单位毫秒
            //参数3，位置变化最小距离：当位置距离变化超过此值时，将更新位置信息
            //参数4，监听
            //备注：参数2和3，如果参数3不为0，则以参数3为准；参数3为0，则通过时间来定时更新；两者为0，则随时刷新
            
            // 1秒更新一次
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
            locationManager.addGpsStatusListener(gpsStatusListener);
        } catch (Exception e) {
            showToast("设定请求定位失败");
        }
		
	}
	
	/**
	 * Binds the views. The button starts as 开始 and the mid-way wait row stays hidden until driving
	 * begins.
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
			// The mid-way wait starts only after the confirmation dialog is accepted.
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
		

		default:
			break;
		}
	}
	/**
	 * Opens the coupon popup over couponList and applies the choice when it closes. A choice whose
	 * fee is blank leaves couponMoney at its previous value and skips repricing, while its blank
	 * coupon number still clears the submitted one.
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
							// Reprices only while driving, and isFinish is then true, so the total
							// is rounded as at the end.
							countFee(nowdistance, new Date(), isFinish);
						}
					}
					String couponNumber = layout.getSelectItem()
							.getCouponNumber();
					if (!ValidateUtil.isNull(couponNumber)) {
						orderFinishEntity.setCouponNumber(layout
								.getSelectItem().getCouponNumber());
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
	 * First start of driving: shows the wait button, switches to finish mode and registers
	 * HomeKeyReceiver for ACTION_CLOSE_SYSTEM_DIALOGS, which onDestroy unregisters. It then resets
	 * the submitted start time to now and runs start().
	 */
	private void startDriver() {
		ll_waitagain.setVisibility(View.VISIBLE);
		btn_finish.setText("完成");
		isFinish=true;
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		receiver = new HomeKeyReceiver();
		registerReceiver(receiver, myIntentFilter);
		orderFinishEntity.setStartDate(sdf.format(new Date()));
		start();
        isStartOrder =true;
		// By now the field holds the dialog startOrder has just shown, so this dismisses it.
		dialog.dismiss();
	}
	/**
	 * Resumes driving after a mid-way wait. Unlike startDriver it keeps the meter, coupon and
	 * start fee, calls startagain, and moves the submitted start time to now again.
	 */
	private void startDriverAgain() {
		ll_waitagain.setVisibility(View.VISIBLE);
		btn_finish.setText("完成");
		btn_finish.setBackgroundResource(R.drawable.btn_finish_selector);
		isFinish=true;
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		receiver = new HomeKeyReceiver();
		registerReceiver(receiver, myIntentFilter);
		orderFinishEntity.setStartDate(sdf.format(new Date()));
		startagain();
		
		dialog.dismiss();
	}

	private void orderstart(){
		if (!isFinish && firstzhongtuwait) {
			startDriver();
		} else if (!isFinish && !firstzhongtuwait) {
			startDriverAgain();
		} else if (!isFinish && iszhongtuwait) {
			startWaitAgain();
		} else if (isFinish) {
			startDriver();
		}
	
	};
	/**
	 * Button states: before the first start it runs startDriver. After a mid-way wait
	 * (firstzhongtuwait false, not driving) it runs startDriverAgain. While driving it asks to finish
	 * and runs end().
	 */
	private void btnFinish() {
		if (!isFinish && firstzhongtuwait) {
			showDialog("提示", "开始代驾?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					startDriver();
				}
			});
		} else if (!isFinish && !firstzhongtuwait) {
			showDialog("提示", "开始代驾?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					startDriverAgain();
				}
			});
		} else if (isFinish) {
			// The dialog dismissed here is the confirmation passed in, which shadows the progress
			// dialog field.
			showDialog("提示", "已经到达目的地?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							end();
						}
					});
		}

	}

	/**
	 * Reprices the kept distance without resetting it; the start fee is recalculated only if
	 * startOrder has never run.
	 */
	private void startagain() {
		
		Date now = new Date();
		
		if(!isStarts){
			distancefee = timeStartpay(now.getHours(),orderEntity.getCompanyId());
		}
		
		// 计算当前费用
		countFee(nowdistance, new Date(),false);
		
		wait_price.setText("(" + (waitMoney+zhongtuwaitMoney) + " 元)");// 设置等待费
	}
	
	
	
	

	/**
	 * Pauses the trip: the button goes back to 开始 and localDate switches to the mid-way counter.
	 * Location updates keep running, so distance still accumulates.
	 */
	private void startWaitAgain() {
		ll_waitagain.setVisibility(View.INVISIBLE);
		btn_finish.setText("开始");
		iszhongtuwait = true;
		isFinish = false;

		// The first mid-way wait counts from zero. Later waits set the reference to now minus
		// waitTimeTo, so 5 minutes already counted resume at 5:00.
		if (firstzhongtuwait) {
			firstzhongtuwait = false;
			waitStartTime = (int) new Date().getTime();
		} else {
			waitStartTime = (int) new Date().getTime() - waitTimeTo;
		}
	}
	// 计算距离
	private void end(){
		// Ends the trip: it takes the last GPS fix, folds the pending distance into totaldistance,
		// prices with rounding, stops GPS updates and asks the LocationClient for a position. That
		// fix calls orderFinish, so the dialog stays up until the order is sent or stored.
		dialog = showDialog();
		dialog.show();
		if (mLocationClient != null) {
			mLocationClient.stop(); // the client of an earlier end()
		}
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(listener);
		mLocationClient.setLocOption(setLocationOption());
		mLocationClient.start();

		
		
		// Adds the gap from the last metered fix to this fix onto the metres not yet folded in.
		// With no earlier fix, the distance from a location to itself is 0, so distance is just
		// currentdistance.
		Location location=getCurrentGPSLocation();
		if(!ValidateUtil.isNull(lastlocation)){
			if(!ValidateUtil.isNull(location)){
				distance=location.distanceTo(lastlocation)+currentdistance;	
			}
		}else {
			if(!ValidateUtil.isNull(location)){
				distance=location.distanceTo(location)+currentdistance;
			}
		}
		lastlocation=location;
		totaldistance = totaldistance + distance;
		currentdistance = 0; // now in totaldistance: a second end() must not add it again
		NumberFormat nf = NumberFormat.getInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(1);
		
		// Metres to kilometres with one decimal; for example, 10349 m gives 10.349, formatted
		// "10.3" and parsed back to 10.3.
		nowdistance = Double.parseDouble(nf.format(totaldistance /1000));			
		
		
		// 计算费用
		countFee(nowdistance, new Date(), true);

		/**
		 * 移除定位监听
		 */
		if(!ValidateUtil.isNull(locationListener)) {
			// getCurrentGPSLocation has just set locationManager, so both removals have a manager
			// to act on.
			locationManager.removeUpdates(locationListener);
        }
		/**
		 * 移除GPS卫星状态监听器
		 */
		if(!ValidateUtil.isNull(gpsStatusListener)) {
			locationManager.removeGpsStatusListener(gpsStatusListener);
            }
		// The answer arrives in MyLocationListenner, which calls orderFinish with the coordinates.
		mLocationClient.requestLocation();
	}

	// 终点
	private void orderFinish(double latitude, double longitude) {
		// Fills the end time, end position and money fields, then sends the order, or stores it
		// when offline.
		orderFinishEntity.setEndDate(sdf.format(new Date()));
		orderFinishEntity.setEndLatitude(latitude+"");
		orderFinishEntity.setEndLongitude(longitude+"");
		
		orderFinishEntity.setMoney(totalPrice+"");
		// The mileage sent is the last value shown on screen, as updated by start() and by
		// location steps; anything under 1 km is sent as 1.
		if(!ValidateUtil.isNull(displayDistances)){
		    if(Double.parseDouble(displayDistances)<1){
		        orderFinishEntity.setMileage("1");
		    }else{
		        orderFinishEntity.setMileage(displayDistances);
		    }
		}
		orderFinishEntity.setWaitMoney((waitMoney+zhongtuwaitMoney)+"");
		// 设置优惠类型和优惠金额
		orderFinishEntity.setCouponMoney(couponMoney+"");
		// A negative amount owed is sent as 0, and so is any amount for the 记账 pay type.
		if(payMoney<0){
		    orderFinishEntity.setPayMoney("0");
		}else{
		    if(!ValidateUtil.isNull(orderEntity.getPayType())&&orderEntity.getPayType().equals("记账")){
                orderFinishEntity.setPayMoney("0");
            }else{
                orderFinishEntity.setPayMoney(payMoney+"");
            }
            
		}
		
		// 钱包余额
		String bal = current_balance.getText().toString();
		if (!ValidateUtil.isNull(bal)) {
			float b = balance - Float.parseFloat(bal);
			if (b > 0) {
				orderFinishEntity.setUserBalance(b + "");
			} else {
				orderFinishEntity.setUserBalance("0");
			}

		} else {
			orderFinishEntity.setUserBalance("0");
		}
		// Without a connection, the order is saved through saveOrderInfo for later submission and
		// the activity closes.
		if (!isConnectInternet()) {
			dialog.dismiss();
			saveOrderInfo(orderFinishEntity);
			showToast("网络状态不稳定，请稍后提交订单！");
			finish();
			return;
		}
		FinishOrderClient request = new FinishOrderClient(orderFinishEntity,
				getPhoneImei(), "");
		new Sender().send(request,
				new RequestListener<OrderEntity>() {
					@Override
					public void onReceived(
							final BaseResultEntity<OrderEntity> result,
							IRequest<?> message) {
						MyPost.post(new Runnable() {
							public void run() {
								// On success, it clears the stored price list, stops the final-fix
								// client, records the order number and opens FinishOrderActivity
								// with the first returned order.
								service.deleteAll();
								if (mLocationClient.isStarted()) {
									mLocationClient.stop();
								}
								dialog.dismiss();
								saveOrderNumber(orderFinishEntity
										.getOrderNumber());
								showToast("成功完成代驾.");
								Intent intent = new Intent(
										FinisOrderServiceActivity.this,
										FinishOrderActivity.class);
								intent.putExtra("order", (Serializable) result.getRespResult().get(0));
								startActivity(intent);
								
								finish();
							}
						});

					};

					@Override
					public void onError(final Exception e, IRequest<?> message) {
						MyPost.post(new Runnable() {
							public void run() {
								dialog.dismiss();

								// Only this exact message stores the order for later. Any other
								// error keeps the activity open in finish mode, so the button runs
								// end() again.
								if ("网络连接失败".equals(e.getMessage())) {
									saveOrderInfo(orderFinishEntity);
									showToast("订单将稍后提交到服务器");
									finish();
								} else {
									btn_finish.setBackgroundResource(R.drawable.btn_finish_selector);
									isFinish=true;
									showToast(e.getMessage()+",请重新完成订单");
								
								}

							}
						});
					}
				});

	}
	/**
	 * Receives the single position requested in end().
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
        public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			Double latitude = location.getLatitude();
			Double longitude = location.getLongitude();
			// 定位无效时（4.9E-324）重新请求定位
			if (!ValidateUtil.isNull(latitude.toString())&&!latitude.toString().equals("4.9E-324")) {
			    orderFinish(latitude,longitude);
			}else{
			    mLocationClient.requestLocation();
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}

	}

	public class NotifyLister extends BDNotifyListener{
		public void onNotify(BDLocation mlocation, float distance){
			
			mVibrator01.vibrate(100);

		}
	}
	public Vibrator mVibrator01;

	/**
	 * 获取当前位置 GPS获取经纬度
	 *
	 * @return
	 */
	private Location getCurrentGPSLocation() {
	    // Also refreshes the locationManager field. It returns the GPS provider's last known fix,
	    // or null when there is none.
	    locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			return location;
		}
		return null;
	}


/**
 * 根据时间段返回每公里里程费单价
 * @param hour	24小时制小时
 * @param companyId	公司编号
 * @return 返回每公里里程费单价
 */
	private Float timePeriod(int hour,String companyId) {
        // addDistance is reset to 1 on every call and raised only when the row's AddMileage parses
        // above 1. The billing step is therefore never zero in countFee's division.
        PriceListEntity entity = getPrice(hour,companyId);
        addDistance=1;
        if(!ValidateUtil.isNull(entity)&&!ValidateUtil.isNull(entity.getAddMileage())&&Integer.parseInt(entity.getAddMileage())>1){
            addDistance=Integer.parseInt(entity.getAddMileage());
        }
        // Without a price row, both hour branches give 2.5 per step. A row with a blank AddPrice
        // also keeps 2.5.
        Float price=2.5f;
        if(!ValidateUtil.isNull(entity)){
           if(!ValidateUtil.isNull(entity.getAddPrice())){
               price = Float.parseFloat(entity.getAddPrice());
           }
        }else{
            if(hour>=5&&hour<22){
                price = 2.5f;
            }else{
                price = 2.5f;
            }
        }
        return price;

	}

	/**
	 * 根据时间返回起步价格
	 */
	private float timeStartpay(int hour,String companyId) {
		// The price row's start fee wins. Without a row, the hour decides: 6–21 gives 35, 22–23
		// gives 65, 0–5 gives 95. A positive promotion price is added either way; for example,
		// hour 23 with promotion 10 gives 75.
		PriceListEntity entity = getPrice(hour,companyId);
		float price=35;
		if(!ValidateUtil.isNull(entity)){
            if(!ValidateUtil.isNull(entity.getPrice())){
                price = Float.parseFloat(entity.getPrice());
                
            }
         }else{
             if(hour>=6&&hour<22){
                 price = 35f;
             }else if(hour>=22&&hour<24){
                 price = 65f;
             }else if(hour>=0&&hour<6){
                 price = 95f;
             }
         }
	//司机加价(代驾返现) 加到起步价
	if(ValidateUtil.isFloat(orderEntity.getPromotionPrice())&&Float.parseFloat(orderEntity.getPromotionPrice())>0){
		price += Float.parseFloat(orderEntity.getPromotionPrice());
		}
	return price;
	    }


	/**
	 * 按下返回键，触发
	 */

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. While driving it asks to finish and runs end();
		// otherwise it asks to cancel. Either way the wake lock is released after confirming.
		// Other keys go to the superclass.
		boolean ret = false;

			if(keyCode==KeyEvent.KEYCODE_BACK){
			ret = true;
			if(isFinish){
                showDialog("提示", "是否已经完成代驾?",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        end();
                        if (wakeLock != null) {
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                        }
                    }
                });
				
            }else{
                showDialog("提示", "确定要取消代驾?",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder(orderFinishEntity.getOrderNumber());
                        if (wakeLock != null) {
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                        }
                    }
                });
            }
			}
			else{
			ret = super.onKeyDown(keyCode, event);
			}

			return ret;
}
	
	/**
	 * A reply closes the activity. An error only shows the message and stays, so the driver can
	 * try again.
	 */
	public void cancelOrder(String orderNumber) {
		dialog = showDialog();
		dialog.setMessage("订单取消申请中...");
		dialog.show();
		CancelOrderClient request = new CancelOrderClient(orderNumber, "");
		new Sender().send(request, new RequestListener<IResultEntity>() {
			public void onReceived(BaseResultEntity<IResultEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						finish();
						showToast("正在申请取消订单！");

						dialog.dismiss();
					}
				});

			};

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						showToast(e.getMessage());
						dialog.dismiss();
					}
				});
			}
		});
	}
	
	
	/**
	 * 销毁时执行，注销广播接收器
	 */
	@Override
	protected void onDestroy() {
		// Releases everything the trip holds: timer, wake lock, final-fix client, GPS listeners
		// and the home-key receiver. The receiver is non-null only after driving started, so it is
		// unregistered only if it was registered.
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager.removeGpsStatusListener(gpsStatusListener);
		}
		locationManager=null;
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			savedInstanceState = new Bundle();
		boolean isLoad = savedInstanceState.getBoolean("isLoad");
		tempWaitTime = savedInstanceState.getInt("waitTime", 0);
		tempWaitTimeTo = savedInstanceState.getInt("tempWaitTimeTo", 0); 
		Log.d("test", "isLoad: " + isLoad);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Passes the bundle, or a new one for null, to the superclass without adding keys.
		savedInstanceState = savedInstanceState == null ? new Bundle()
				: savedInstanceState;
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	private PriceListEntity getPrice(int hour,String companyId){
		return service.getPrice(hour,companyId);
	}
	
	//可见的GPS卫星列表
    private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();
    //位置监听
    LocationListener locationListener = new LocationListener() {
        /**
         * 位置信息变化时触发：当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
         */
        @Override
        public void onLocationChanged(Location location) {
            // 更新当前经纬度
            if (location == null) {
                // A null location shows a toast and changes no distance.
                showToast("未获取到位置");
                return;
            }
            DecimalFormat df=new DecimalFormat("0.00000");  //设置保留位数 
            String lon = df.format(location.getLongitude());
            String lat = df.format(location.getLatitude());
            if(lastlocation!=null){//已有上一个定位点时累计行驶距离
                // Metres from the previous fix. Every fix becomes the new reference, and the first
                // fix after a reset only sets it.
                distance=location.distanceTo(lastlocation);
                lastlocation=location;
                currentdistance=currentdistance+distance;
                
              //单位换算
                if(distance>locationDistance){
                    // Total so far plus pending metres in kilometres. For example, 8000 m and 2345
                    // m give 10.345, formatted and parsed to 10.3.
                    double displaydistance = totaldistance + currentdistance;
                    
                    NumberFormat nf = NumberFormat.getInstance(Locale.CHINA);
                    nf.setMaximumFractionDigits(1);
                    nowdistance = Double.parseDouble(nf.format(displaydistance /1000));
                    displayDistances =nf.format(nowdistance);
                    mileage.setText(displayDistances);
                }
                // Reprices on every fix, using the last refreshed nowdistance when the step was
                // too short to update it.
                countFee(nowdistance, new Date(),false);
            }else{
                lastlocation=location;
            }

        }

        /**
         * 位置服务状态改变时被触发
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
         * 用户打开位置服务
         */
        @Override
        public void onProviderEnabled(String provider) {

        }

        /**
         * 用户关闭位置服务
         */
        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    
    //Gps卫星状态监听
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {  
            // A first fix and a start show status text; a status event shows how many satellites
            // the system reports; a stop changes nothing.
            switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                String gpsState = "GPS已定位";
                satellite_count.setText(gpsState);
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                gpsState = "GPS开始定位"; 
                GpsStatus gpsStatus = null;
                if (locationManager != null) {
                    // getGpsStatus(null) returns a fresh status object. The loop copies satellites
                    // into the list, up to one more than the reported maximum.
                    gpsStatus = locationManager.getGpsStatus(null);
                    int maxSatellites = gpsStatus.getMaxSatellites();//得到卫星最大个数
                    
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();//得到见到的卫星
                    numSatelliteList.clear();//清空临时链表
                    int count = 0;  
                    while (iters.hasNext() && count <= maxSatellites) {  
                        GpsSatellite sate = iters.next();
                        numSatelliteList.add(sate); 
                        count++;//用于统计见到的卫星个数  
                    }  
                    satellite_count.setText(numSatelliteList.size()+"颗卫星");
                }  
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                gpsState = "GPS开始定位"; 
                satellite_count.setText(gpsState);
                break;
            case GpsStatus.GPS_EVENT_STOPPED:  
                break;
            }
        }
    };
    
}
