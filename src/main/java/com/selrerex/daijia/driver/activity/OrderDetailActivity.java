/*
 * Shows the details of one order passed in through the launching intent. `onCreate` calls
 * `initView` and then `setData`, and the order must be read in `initView` before `setData` fills
 * the views. `setData` shows the status as coloured text and builds a Chinese year/month/day date.
 * It puts the yuan sign before prices and fills in defaults for an empty mileage or wait time.
 */
package com.selrerex.daijia.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.OrderEntity;

public class OrderDetailActivity extends BaseActivity {

	private TextView tv_order_number;
	private TextView tv_order_state;
	private TextView tv_order_paytype;
	private TextView tv_order_waitingprice;
	private TextView tv_order_orderprice;
	private TextView tv_order_startaddress;
	private TextView tv_order_endaddress;
	private TextView tv_order_mileage;
	private TextView tv_order_usedtime;
	private TextView tv_stardate;

	/**
	 * Null until `initView` reads it from the "orderentity" extra; `setData` dereferences it
	 * without a check.
	 */
	private OrderEntity oEntity;
	private ImageView iv_state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		initView();
		setData();
	}

	private void initView() {
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		tv_order_paytype = (TextView) findViewById(R.id.tv_order_paytype);
		tv_order_waitingprice = (TextView) findViewById(R.id.tv_order_waitingprice);
		tv_order_orderprice = (TextView) findViewById(R.id.tv_order_orderprice);
		tv_order_startaddress = (TextView) findViewById(R.id.tv_order_startaddress);
		tv_order_endaddress = (TextView) findViewById(R.id.tv_order_endaddress);
		tv_order_mileage = (TextView) findViewById(R.id.tv_order_mileage);
		tv_order_usedtime = (TextView) findViewById(R.id.tv_order_usedtime);
		iv_state = (ImageView) findViewById(R.id.iv_state);
		tv_stardate = (TextView) findViewById(R.id.tv_stardate);
		// The entity is read here, so `setData` only works after `initView` has run.
		oEntity = (OrderEntity) getIntent().getSerializableExtra("orderentity");
	}

	private void setData() {
		tv_order_number.setText(oEntity.getOrderNumber());
		// `equals` is called on the status, so it must not be null. "1" is shown black and "2"
		// orange; any other value is shown red and also reveals the `iv_state` image.
		String status = oEntity.getOrderstatus();
		if (status.equals("1")) {
			tv_order_state.setText(R.string.state_1);
			tv_order_state.setTextColor(getResources().getColor(R.color.black));
		} else if (status.equals("2")) {
			tv_order_state.setText(R.string.state_2);
			tv_order_state
					.setTextColor(getResources().getColor(R.color.orange));
		} else {
			tv_order_state.setText(R.string.state_3);
			tv_order_state.setTextColor(getResources().getColor(R.color.red));
			// Only this fallback branch changes the image's visibility; the other two branches
			// leave it as the layout sets it.
			iv_state.setVisibility(View.VISIBLE);
		}
		String startDate = oEntity.getStartDate();
		
		// Expects "year-month-day time" with one space. Splitting on "-" gives year, month and
		// "day time", and the third part is split on the space. So "Y-M-D T" becomes "Y年M月D日 T",
		// and a date without the time part throws an index error.
		StringBuilder time = new StringBuilder();
		time.append(startDate.split("-")[0]).append("年").append(startDate.split("-")[1]+"月").append(startDate.split("-")[2].split(" ")[0])
		.append("日").append(" ").append(startDate.split("-")[2].split(" ")[1]);
		
		tv_stardate.setText(time.toString());
		tv_order_paytype.setText(oEntity.getPayType());
		// A null waiting price is shown as ￥0; any other value is appended to the yuan sign as it
		// is.
		if(oEntity.getWaitpice() == null){
			tv_order_waitingprice.setText("￥0");
		}else{
			tv_order_waitingprice.setText("￥"+oEntity.getWaitpice());
		}
		
		tv_order_orderprice.setText("￥"+oEntity.getOrderprice());
		tv_order_startaddress.setText(oEntity.getStartAddress());
		tv_order_endaddress.setText(oEntity.getEndAddress());
		// An empty mileage or any value up to 1 is shown as "1公里". For example "0.6" shows 1 km
		// and "3.2" shows "3.2公里". A non-numeric, non-empty string makes `parseDouble` throw.
		if (oEntity.getMileage().equals("")
				|| Double.parseDouble(oEntity.getMileage()) <= 1) {
			tv_order_mileage.setText("1公里");
		} else {
			tv_order_mileage.setText(oEntity.getMileage() + "公里");
		}
		// An empty wait time is shown as 0 minutes; otherwise the raw string gets the minutes
		// suffix.
		if (oEntity.getWaitTime().equals("")) {
			tv_order_usedtime.setText("0分钟");
		} else {
			tv_order_usedtime.setText(oEntity.getWaitTime() + "分钟");
		}

	}
}
