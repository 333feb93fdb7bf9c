/*
 * Shows a driver's past orders in a list. Each row gives start and end address, price and a
 * colored status, plus buttons to request an invoice and to attach a photo. Tapping a row opens
 * the order detail screen with the whole order entity. The photo button offers camera or album and
 * launches either through the host Activity with request code 1 or 2. Just before launching it
 * records the row's order number in orderNumber, which the host can read back through
 * getOrderNumber when the result returns, so the context passed in must be an Activity.
 */
package com.selrerex.daijia.driver.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.activity.InvoiceActivity;
import com.selrerex.daijia.driver.activity.OrderDetailActivity;
import com.selrerex.daijia.driver.entity.OrderEntity;

import java.util.ArrayList;

public class HistoryOrderAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OrderEntity> orderEntities;
	private String orderNumber;
	/**
	 * Dialog labels for the upload choice. The index matches the which value handled in the dialog
	 * listener: 0 camera, 1 album, 2 cancel.
	 */
	private String[] items = new String[3];

	public HistoryOrderAdapter(Context context, ArrayList<OrderEntity> orderEntities) {
		this.context = context;
		this.orderEntities = orderEntities;
		items[0] = "拍照";
		items[1] = "相册";
		items[2] = "取消";
	}

	@Override
	public int getCount() {
		return orderEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return orderEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row and holder are built on every call, so the listeners set below always close
		// over this call's order.
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_orderlist, null);
		holder.tv_startaddress = (TextView) view.findViewById(R.id.tv_startaddress);
		holder.tv_endaddress = (TextView) view.findViewById(R.id.tv_endaddress);
		holder.tv_orderprice = (TextView) view.findViewById(R.id.tv_orderprice);
		holder.tv_orderstatus = (TextView) view.findViewById(R.id.tv_orderstatus);
		holder.btn_invoice = (Button) view.findViewById(R.id.btn_invoice);
		holder.btn_upload = (Button) view.findViewById(R.id.btn_upload);
		view.setTag(holder);

		final OrderEntity orderEntity = orderEntities.get(position);
		holder.tv_startaddress.setText(orderEntity.getStartAddress());
		holder.tv_endaddress.setText(orderEntity.getEndAddress());
		holder.tv_orderprice.setText("￥" + orderEntity.getOrderprice());
		String status = orderEntity.getOrderstatus();
		// getOrderstatus() must not be null, since equals is called on it. "1" is shown in black,
		// "2" in orange, and any other value falls through to state_3 in red.
		if (status.equals("1")) {
			holder.tv_orderstatus.setText(R.string.state_1);
			holder.tv_orderstatus.setTextColor(context.getResources().getColor(R.color.black));
		} else if (status.equals("2")) {
			holder.tv_orderstatus.setText(R.string.state_2);
			holder.tv_orderstatus.setTextColor(context.getResources().getColor(R.color.orange));
		} else {
			holder.tv_orderstatus.setText(R.string.state_3);
			holder.tv_orderstatus.setTextColor(context.getResources().getColor(R.color.red));
		}
		holder.btn_invoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, InvoiceActivity.class);
				intent.putExtra("userName", orderEntity.getUserName());
				intent.putExtra("userId", orderEntity.getUserID());
				intent.putExtra("orderNumber", orderEntity.getOrderNumber());
				intent.putExtra("phoneNumber", orderEntity.getUserPhoneNumber());
				context.startActivity(intent);
			}
		});
		holder.btn_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Stored before the camera starts so the result can be matched to this
							// order. A later choice on another row overwrites it.
							orderNumber = orderEntity.getOrderNumber();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							((Activity) context).startActivityForResult(intent, 1);
						} else if (which == 1) {
							orderNumber = orderEntity.getOrderNumber();
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							((Activity) context).startActivityForResult(intent, 2);
						} else {
							dialog.dismiss();
						}
					}
				});
				builder.create().show();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("orderentity", orderEntity);
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Holds the order number of the row whose camera or album choice was made last, or null if
	 * none has been made.
	 */
	public String getOrderNumber() {
		return orderNumber;
	}

	static class ViewHolder {
		TextView tv_startaddress, tv_endaddress, tv_orderprice, tv_orderstatus;
		Button btn_invoice, btn_upload;
	}
}
