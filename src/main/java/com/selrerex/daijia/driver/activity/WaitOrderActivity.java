/*
 * Lists the orders waiting for this driver in a pull-to-refresh list, reloading on every resume
 * and every pull. setData reads orderType from the current intent and sends the service-order
 * request when it equals "ServiceOrder", or the wait-order request otherwise. It fills a new
 * RobOrderAdapter from the result. For service orders whose first entry has status "3" or "4", it
 * opens ServiceOrderActivity and closes itself instead. onNewIntent swaps in the new intent, so
 * the following resume loads with the new orderType.
 */
package com.selrerex.daijia.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.adapter.RobOrderAdapter;
import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.network.ChauffeurBaseRequest;
import com.selrerex.daijia.driver.network.GetwaitOrderClient;
import com.selrerex.daijia.driver.network.GetwaitServiceOrderClient;
import com.eays.cn.ui.PullToRefreshListView;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MyPost;
import com.infinite.uitls.ProgressDialog;

public class WaitOrderActivity extends BaseActivity {

	/**
	 * 待抢订单列表
	 */
	private PullToRefreshListView lv_orderlist;
	// 数据适配器
	private RobOrderAdapter adapter;
	// 进入第几页
	private int pageIndex = 0;
	// 每页条数
	private int pageSize = 0;
	// 没有数据布局
	private LinearLayout no_datas_layout;
	// loading图标
	private ProgressDialog dialog;
	// 标记数据来源
	private String orderType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waitlist);
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate and onNewIntent, so it performs the first load as well as
		// the reload after a new intent.
		setData(pageIndex, pageSize);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Without setIntent, getIntent in setData would keep returning the intent that first
		// created the activity.
		setIntent(intent);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		lv_orderlist = (PullToRefreshListView) findViewById(R.id.lv_orderlist);
		no_datas_layout = (LinearLayout) findViewById(R.id.no_datas_layout);
		// One dialog is created here and reused for every load.
		dialog = showDialog();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		lv_orderlist.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				setData(pageIndex, pageSize);
			}
		});
	}

	/**
	 * 设置数据
	 * 
	 * @param pageIndex
	 *            第几页
	 * @param pageSize
	 *            每页条数
	 */
	private void setData(int pageIndex, int pageSize) {
		orderType = getIntent().getStringExtra("orderType");
		dialog.show();
		ChauffeurBaseRequest<OrderEntity> request=null;
		// equals is only reached after the isNull check, so a missing orderType falls to the
		// wait-order request.
		if(!ValidateUtil.isNull(orderType)&&orderType.equals("ServiceOrder")){
			request = new GetwaitServiceOrderClient(
					getDriverId(), "", pageIndex, pageSize);
		}else{
			request = new GetwaitOrderClient(
					getDriverId(), "", pageIndex, pageSize);
		}
		
		new Sender().send(request, new RequestListener<OrderEntity>() {
			@Override
			public void onReceived(final BaseResultEntity<OrderEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						if (!ValidateUtil.isNull(result.getSumCount())
								&& Integer.parseInt(result.getSumCount()) > 0) {
							// Only the first order's status is checked. For example, a list whose
							// first entry has status "4" redirects whatever the other entries
							// hold.
							if(!ValidateUtil.isNull(orderType)&&orderType.equals("ServiceOrder")&&result.getRespResult()!=null){
								String orderStatus = result.getRespResult().get(0).getOrderstatus();
								if(!ValidateUtil.isNull(orderStatus)&&(orderStatus.equals("3")||orderStatus.equals("4"))){
									Intent intent = new Intent(WaitOrderActivity.this, ServiceOrderActivity.class);
									startActivity(intent);
									// The list closes, as after a grab, so no resume reopens the
									// service screen; the adapter update below is skipped.
									if (dialog != null) {
										dialog.dismiss();
									}
									finish();
									return;
								}
							}
							// Each load builds a new adapter and replaces the previous list
							// contents.
							adapter = new RobOrderAdapter(result.getRespResult(),
									WaitOrderActivity.this, getDriverId(), orderType);
							lv_orderlist.setAdapter(adapter);
							no_datas_layout.setVisibility(View.GONE);
							lv_orderlist.setVisibility(View.VISIBLE);
						} else {
							no_datas_layout.setVisibility(View.VISIBLE);
							lv_orderlist.setVisibility(View.GONE);
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						// Ends the pull-to-refresh indicator on both the filled and the empty
						// outcome.
						lv_orderlist.onRefreshComplete();
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WaitOrderActivity.this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
						if (dialog != null) {
							dialog.dismiss();
						}
						// After an error the list is hidden and only the no-data layout shows.
						no_datas_layout.setVisibility(View.VISIBLE);
						lv_orderlist.onRefreshComplete();
						lv_orderlist.setVisibility(View.GONE);
					}
				});
			}
		});
	}
}
