/*
 * Lists open orders a driver can grab and sends the grab request when a row's button is pressed.
 * Each row shows distance, pay type, start address and time, an optional reward and the company.
 * When orderType is "ServiceOrder", the same row is relabeled to show plate number and service
 * type, and the reward is hidden. robOrder shows the shared progress dialog and picks a service or
 * normal grab client. On success it saves state to the "user_login" preferences, opens the next
 * screen and finishes the host; on failure it drops the row.
 */
package com.selrerex.daijia.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.activity.RobOrderSuccessActivity;
import com.selrerex.daijia.driver.activity.ServiceOrderActivity;
import com.selrerex.daijia.driver.activity.WaitOrderActivity;
import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.network.ChauffeurBaseRequest;
import com.selrerex.daijia.driver.network.RobOrderClient;
import com.selrerex.daijia.driver.network.RobServiceOrderClient;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MyPost;
import com.infinite.uitls.ProgressDialog;

import java.util.List;

public class RobOrderAdapter extends BaseAdapter {
	private List<OrderEntity> list;
	private Activity activity;
	private Context context;
	private ProgressDialog dialog;
	private String driverId;
	private SharedPreferences userInfo;
	private String orderType;

	public RobOrderAdapter(List<OrderEntity> list, Activity activity, String driverId, String orderType) {
		this.list = list;
		this.activity = activity;
		this.context = activity;
		this.driverId = driverId;
		// The activity passed in must be a WaitOrderActivity, since the progress dialog is
		// obtained by casting to it. That one dialog is reused for every grab.
		this.dialog = ((WaitOrderActivity) context).showDialog();
		this.orderType = orderType;
		userInfo = activity.getSharedPreferences("user_login", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rob_order_item, null);
		}
		TextView mileage = (TextView) convertView.findViewById(R.id.mileage);
		TextView tv_miliage = (TextView) convertView.findViewById(R.id.tv_miliage);
		TextView tv_paytype = (TextView) convertView.findViewById(R.id.tv_paytype);
		TextView paytype = (TextView) convertView.findViewById(R.id.paytype);
		TextView start_address = (TextView) convertView.findViewById(R.id.start_address);
		TextView start_time = (TextView) convertView.findViewById(R.id.start_time);
		TextView order_reward = (TextView) convertView.findViewById(R.id.order_reward);
		TextView company_name = (TextView) convertView.findViewById(R.id.company_name);
		LinearLayout order_reward_layout = (LinearLayout) convertView.findViewById(R.id.order_reward_layout);
		Button btn_rob_order = (Button) convertView.findViewById(R.id.btn_rob_order);
		
		final OrderEntity entity = list.get(position);
		// An empty distance shows as "0公里" instead of a bare unit.
		if (!ValidateUtil.isNull(entity.getDistance())) {
			mileage.setText(entity.getDistance() + "公里");
		} else {
			mileage.setText("0公里");// 距离
		}
		start_address.setText(entity.getStartAddress());
		start_time.setText(entity.getStartDate());
		paytype.setText(entity.getPayType());
		
		/**
		*设置奖励金额
		*/
		if (ValidateUtil.isFloat(entity.getOrderReward())
				&& Float.parseFloat(entity.getOrderReward()) > 0l) {
			// Reached only when the reward parses as a float above zero. "5" shows the line, while
			// "0" or a non-numeric value hides it in the else branch.
			order_reward.setText("该单奖励：" + entity.getOrderReward() + "元");
			order_reward_layout.setVisibility(View.VISIBLE);
		}else{
			order_reward_layout.setVisibility(View.GONE);
		}
		
		company_name.setText(entity.getCompanyName());
		btn_rob_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				robOrder(entity.getOrderNumber(), position);
			}
		});
		// This runs after the reward branch, so for service orders it overrides that visibility
		// and the pay type and mileage texts set above.
		if(!ValidateUtil.isNull(orderType)&&orderType.equals("ServiceOrder")){
			order_reward_layout.setVisibility(View.GONE);
			tv_paytype.setText("车牌号：");
			paytype.setText(entity.getPlateNumber());
			tv_miliage.setText("服务类型：");
			mileage.setText(entity.getTypeName());
		}
		return convertView;
	}
	/**
	 * 抢单
	 * @param orderNumber
	 * @param position
	 */
	private void robOrder(final String orderNumber, final int position) {
		dialog.show();
		ChauffeurBaseRequest<OrderEntity> request;
		if(!ValidateUtil.isNull(orderType)&&orderType.equals("ServiceOrder")){
			// Both clients get the order number and driver id, with an empty string and two zeros
			// for the remaining arguments.
			request = new RobServiceOrderClient(orderNumber, driverId, "", 0, 0);
		}else{
			request = new RobOrderClient(orderNumber, driverId, "", 0, 0);
		}
		new Sender().send(request, new RequestListener<OrderEntity>() {
			@Override
			public void onReceived(final BaseResultEntity<OrderEntity> result, IRequest<?> message) {
				// The dialog, preference writes and toast go through MyPost.post, while the screen
				// change below runs directly in this callback.
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// Records status "2", the order number from the response, and "yes" plus
						// the driver id under isRobOrder. onError writes "no" plus the driver id
						// there instead.
						userInfo.edit().putString("Status", "2").commit();
						userInfo.edit().putString("OrderNumber", result.getRespSingResult().getOrderNumber()).commit();
						Toast.makeText(activity, "抢单成功", Toast.LENGTH_SHORT).show();
						userInfo.edit().putString("isRobOrder", "yes" + driverId).commit();
					}
				});
				// Service orders open ServiceOrderActivity with no extras. Other orders pass the
				// returned order, and result.getMethod() as "uploadPicture", to
				// RobOrderSuccessActivity. The host is finished either way.
				if(!ValidateUtil.isNull(orderType)&&orderType.equals("ServiceOrder")){
					Intent intent = new Intent(context, ServiceOrderActivity.class);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, RobOrderSuccessActivity.class);
					intent.putExtra("order", result.getRespSingResult());
					intent.putExtra("uploadPicture", result.getMethod());
					context.startActivity(intent);
				}
				activity.finish();
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						userInfo.edit().putString("isRobOrder", "no" + driverId).commit();
						Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
						// Removes the row at the position captured when it was bound, then
						// refreshes the list.
						list.remove(position);
						notifyDataSetChanged();
					}
				});

			}
		});
	}

}
