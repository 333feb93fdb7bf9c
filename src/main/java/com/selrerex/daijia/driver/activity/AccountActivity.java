/*
 * Shows the driver's revenue account: a greeting, balance and deposit figures, and a paged list of
 * revenue entries. Each return to the screen reloads page 0 through getDriverData, which sets the
 * figures and replaces the list and its adapter. The footer's show-more button then calls loadMore
 * for later pages, which appends to that same list. pageIndex is shared by both paths and by the
 * button handler, and the button stays disabled while a page is loading.
 */
package com.selrerex.daijia.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.adapter.AccountListAdapter;
import com.selrerex.daijia.driver.entity.GetRevenueEntity;
import com.selrerex.daijia.driver.network.GetRevenueClient;
import com.selrerex.daijia.driver.util.MyPost;
import com.eays.cn.ui.MarqueeTextView;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.ProgressDialog;

import java.util.ArrayList;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private ProgressDialog progressDialog;
	private TextView tv_accout_username, account_data_money;
	private MarqueeTextView account_data_deposit;
	private Button btn_more,img_btn_account_back,btn_show_more;
	private View showMore;
	private ArrayList< GetRevenueEntity> getRevenueEntitys;
	// 适配器
	private AccountListAdapter accountListAdapter;
	
	/**
	 * Page last requested: reset to 0 on each reload, moved forward by the show-more button, and
	 * moved back by one when loading a page fails.
	 */
	private int pageIndex = 0;
	/**
	 * Rows asked for per page, sent to GetRevenueClient as a string along with the page index.
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		initView();
		
		
		img_btn_account_back.setOnClickListener(this);
		
		btn_show_more.setOnClickListener(this);
		btn_more.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading in onResume rather than onCreate refreshes the figures and the first page
		// every time the driver comes back, for example from the more screen.
		loadData();
		
		
	}

	private void initView() {
		progressDialog = this.showDialog();
		tv_accout_username = (TextView) findViewById(R.id.tv_accout_username);
		account_data_money = (TextView) findViewById(R.id.account_data_money);
		account_data_deposit = (MarqueeTextView) findViewById(R.id.account_data_deposit);
		btn_more = (Button) findViewById(R.id.btn_more);
		img_btn_account_back = (Button) findViewById(R.id.img_btn_account_back);
		
		listView = (ListView) findViewById(R.id.account_driver_info_list);
		
		showMore=this.getLayoutInflater().inflate(R.layout.list_view_foot,null);
		
		btn_show_more=(Button) showMore.findViewById(R.id.btn_show_more);
	}

	private void loadData() {
		
		progressDialog.show();
		pageIndex = 0;
		getDriverData();
		// The footer count check keeps repeated resumes from stacking footers; after loadMore
		// removes the footer at the end of the data, the next reload adds it back.
		if (listView.getFooterViewsCount() == 0) listView.addFooterView(showMore);
		
		tv_accout_username.setText(this.getDriverName() + "，您好！");

	}
	/**
	 * The parameter hides the pageIndex field, so the error path writes the field through
	 * AccountActivity.this to step it back.
	 */
	private void loadMore(final int pageIndex){
		
		GetRevenueClient request = new GetRevenueClient(this.getDriverId(),pageIndex+"",pageSize+"",null);
		Sender sender = new Sender();
		sender.send(request, new RequestListener<GetRevenueEntity>() {
			@Override
			public void onReceived(
					final BaseResultEntity< GetRevenueEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						
						// A page whose current count is above zero is appended and the button
						// re-armed; a missing or zero count means the end, so the footer is
						// dropped and the button stays disabled.
						if(!ValidateUtil.isNull(result.getCurCount())&&Integer.parseInt(result.getCurCount())>0){
							 
							 for(int i=0;i<result.getRespResult().size();i++){
								 // a new page goes after the earlier rows
								 getRevenueEntitys.add(result.getRespResult().get(i));
							 }
							 accountListAdapter.notifyDataSetChanged(); 
							 btn_show_more.setText("查看更多");
							 btn_show_more.setEnabled(true); 
							
						}else{
							listView.removeFooterView(showMore);
							btn_show_more.setText("无更多数据");
							btn_show_more.setEnabled(false);
							showToast("没有更多数据咯!");
							
						}
						
					}
				});
			}

			@Override
			public void onError(Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
					     // Stepping back lets the next tap ask for the same page again: if loading
					     // page 2 fails, pageIndex becomes 1, and the next tap requests page 2
					     // again.
					     AccountActivity.this.pageIndex=AccountActivity.this.pageIndex-1;
					     btn_show_more.setText("查看更多");
					     btn_show_more.setEnabled(true); 
					}
				});
			}
		});
	}
	

	// 请求获取司机信息
	private void getDriverData() {
		GetRevenueClient request = new GetRevenueClient(this.getDriverId(),pageIndex+"",pageSize+"",null);
		Sender sender = new Sender();
		sender.send(request, new RequestListener<GetRevenueEntity>() {
			@Override
			public void onReceived(
					final BaseResultEntity< GetRevenueEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						
						progressDialog.dismiss();
						// The balance falls back to ￥0 when the value is empty, while the deposit
						// line is set without such a check.
						if (!ValidateUtil.isNull(result.getMethod())) {
							account_data_money.setText("￥"+ result.getMethod());
						} else {
							account_data_money.setText("￥0");
						}
						
						account_data_deposit.setText("￥" + result.getCharset());
						// Only a total count above zero replaces the list and adapter; otherwise
						// the earlier list and adapter are left as they were.
						if(!ValidateUtil.isNull(result.getSumCount())&&Integer.parseInt(result.getSumCount())>0){
							 getRevenueEntitys = (ArrayList<GetRevenueEntity>) result.getRespResult();
							 // 适配器
							 accountListAdapter = new  AccountListAdapter(AccountActivity.this, getRevenueEntitys);
							 listView.setAdapter(accountListAdapter);
						}
					}
							
				});
			}

			@Override
			public void onError(Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_btn_account_back://返回
			finish();
			break;
		case R.id.btn_more://更多
			startActivity(new Intent(AccountActivity.this,
					AccountMoreActivity.class));
			break;
		case R.id.btn_show_more://查看更多
			
			// Disabling the button until a response arrives keeps a second tap from sending a
			// duplicate request for the next page.
			btn_show_more.setText("正在加载中...");
			btn_show_more.setEnabled(false); 
			// Both branches add one, so after a reload the first tap asks for page 1 and the next
			// for page 2.
			if(pageIndex==0){
				pageIndex=1;
			}else{
				pageIndex=pageIndex+1;
			}
			loadMore(pageIndex);
			break;
		default:
			break;
		}
	
		
	}

}
