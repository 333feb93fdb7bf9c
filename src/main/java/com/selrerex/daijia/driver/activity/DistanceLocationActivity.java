/*
 * Tracks mileage and waiting time for the current order while FinishOrderLocationService runs. The
 * start and pause buttons start that service with the saved order number and an isPause flag, and
 * stop records a final entry and stops it. Each "locationreceiver" broadcast carries the running
 * wait time and total distance; the receiver shows them, stores a record through LocationDBService
 * and rewrites a private "testorder" text file with the same values.
 */
package com.selrerex.daijia.driver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.OrderFinishEntity;
import com.selrerex.daijia.driver.service.FinishOrderLocationService;
import com.selrerex.daijia.driver.sqlite.LocationDBService;
import com.selrerex.daijia.driver.util.DateUtil;

import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.Locale;

public class DistanceLocationActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "DistanceLocationActivity";
	private Button start, pause, stop;
	private TextView tv_distance, tv_waittime;
	/**
	 * waitTime, totaldistance and displayDistances hold the values from the last broadcast, and
	 * the stop button records them as they stand.
	 */
	private int waitTime; // 到达目的地后的等待时间
	private LocationDBService dbService; // 数据库的内容
	private double totaldistance; // 整个过程的总里程
	private String orderNumber;
	private static final String COLONS = ":";
	/**
	 * Stays empty until the first broadcast arrives, so stopping before any update records an
	 * empty mileage.
	 */
	private String displayDistances = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distance);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_waittime = (TextView) findViewById(R.id.tv_waittime);
		dbService = new LocationDBService(this);
		start = (Button) findViewById(R.id.start);
		pause = (Button) findViewById(R.id.pause);
		stop = (Button) findViewById(R.id.stop);
		start.setOnClickListener(this);
		pause.setOnClickListener(this);
		stop.setOnClickListener(this);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(locationReceiver, new IntentFilter("locationreceiver"));
	}

	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			waitTime = intent.getIntExtra("waitTime", 0);
			tv_waittime.setText(waitTime + "");
			totaldistance = intent.getDoubleExtra("totaldistance", 0);
			orderNumber = getOrderNumber();
			NumberFormat nf = NumberFormat.getInstance(Locale.CHINA);
			nf.setMaximumFractionDigits(1);
			// Converts to thousands with at most one decimal. Example: 12360 becomes 12.36 and is
			// formatted "12.4"; 5000 becomes 5.0 and is shown as "5", because trailing zeros are
			// dropped.
			double nowdistance = Double.parseDouble(nf.format(totaldistance / 1000));
			displayDistances = nf.format(nowdistance);
			tv_distance.setText(displayDistances);
			OrderFinishEntity entity = new OrderFinishEntity();
			entity.setOrderNumber(orderNumber);
			entity.setStartDate(DateUtil.getCurrentTime(System.currentTimeMillis()));
			entity.setMileage(displayDistances);
			entity.setWaitDate(waitTime + "");
			// Every broadcast adds a database row with a start date and no end date, so rows
			// accumulate during a trip.
			dbService.insert(entity);
			saveToDevice(entity);
		}
	};

	private void saveToDevice(OrderFinishEntity entity) {
		try {
			// MODE_PRIVATE without append replaces the file each time, so it only ever holds the
			// latest entry.
			FileOutputStream out = openFileOutput("testorder", Context.MODE_PRIVATE);
			out.write(fileContent(entity).getBytes("UTF-8"));
			// Any exception from opening or writing is caught and ignored, so the caller carries
			// on either way.
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes one "name:value" line per field, then a dashed separator. Unset fields appear as
	 * "null", for example "endDate:null" for the records made by the receiver.
	 */
	private String fileContent(OrderFinishEntity entity) {
		StringBuffer sb = new StringBuffer();
		sb.append("orderNumber");
		sb.append(COLONS);
		sb.append(entity.getOrderNumber());
		sb.append("\n");
		sb.append("startDate");
		sb.append(COLONS);
		sb.append(entity.getStartDate());
		sb.append("\n");
		sb.append("endDate");
		sb.append(COLONS);
		sb.append(entity.getEndDate());
		sb.append("\n");
		sb.append("waitDate");
		sb.append(COLONS);
		sb.append(entity.getWaitDate());
		sb.append("\n");
		sb.append("mileage");
		sb.append(COLONS);
		sb.append(entity.getMileage());
		sb.append("\n");
		sb.append("---------------------");
		sb.append("\n");
		return sb.toString();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(locationReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start:
				Intent intent = new Intent(DistanceLocationActivity.this, FinishOrderLocationService.class);
				intent.putExtra("orderNumber", getOrderNumber());
				// Starting the already-running service again delivers a new intent with isPause
				// false, which is how tracking resumes after a pause.
				intent.putExtra("isPause", false);
				startService(intent);
				break;
			case R.id.stop:
				OrderFinishEntity entity = new OrderFinishEntity();
				entity.setOrderNumber(getOrderNumber());
				// The stop record carries an end date but no start date, which is the reverse of
				// the records written by the receiver.
				entity.setEndDate(DateUtil.getCurrentTime(System.currentTimeMillis()));
				entity.setMileage(displayDistances);
				entity.setWaitDate(waitTime + "");
				dbService.insert(entity);
				saveToDevice(entity);
				Intent intent2 = new Intent(DistanceLocationActivity.this, FinishOrderLocationService.class);
				// The final record is written before the service is stopped, using the values from
				// the last broadcast.
				stopService(intent2);
				break;
			case R.id.pause:
				showDialog("提示", "是否开始中途等待?", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(DistanceLocationActivity.this, FinishOrderLocationService.class);
						intent.putExtra("orderNumber", getOrderNumber());
						// Runs only after the driver confirms, and sends the same service the
						// pause flag together with the order number.
						intent.putExtra("isPause", true);
						startService(intent);
					}
				});
				break;
		}
	}
}
