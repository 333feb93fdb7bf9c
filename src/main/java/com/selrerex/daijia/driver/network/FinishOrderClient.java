/*
 * Reports a finished order to the finshOrderTo function and parses the order rows returned. The
 * constructor copies the fare, time, mileage, payment and end-position values from an
 * OrderFinishEntity, plus the driver's phone key, into the inherited paremeters map. It then adds
 * the strKey digest and last a sign computed over everything before it. results reads the envelope
 * fields and turns each respResult element into an OrderEntity.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.entity.OrderFinishEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishOrderClient extends ChauffeurBaseRequest<OrderEntity> {
	public FinishOrderClient(OrderFinishEntity orderFinish,
			String DriverPhoneKey, String strKey) {
		paremeters.put("OrderNumber", orderFinish.getOrderNumber());
		paremeters.put("CouponNumber", orderFinish.getCouponNumber());
		paremeters.put("StartDate", orderFinish.getStartDate());
		paremeters.put("EndDate", orderFinish.getEndDate());
		// The wire names differ from the getter names: the server key Orderprice takes
		// getPayMoney, and WaitTime and Waitpice take getWaitDate and getWaitMoney.
		paremeters.put("Orderprice", orderFinish.getPayMoney());
		paremeters.put("UserBalance", orderFinish.getUserBalance());
		paremeters.put("Money", orderFinish.getMoney());
		paremeters.put("Mileage", orderFinish.getMileage());
		paremeters.put("WaitTime", orderFinish.getWaitDate());
		paremeters.put("Waitpice", orderFinish.getWaitMoney());
		paremeters.put("PayTypeID", orderFinish.getPayType());
		paremeters.put("EndLongitude", orderFinish.getEndLongitude());
		paremeters.put("EndLatitude", orderFinish.getEndLatitude());
		paremeters.put("DriverPhoneKey", DriverPhoneKey);
		paremeters.put("startWaitTime", orderFinish.getStartWaitTime());
		paremeters.put("pauseWaitTime", orderFinish.getPauseWaitTime());

		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// This stays the last entry on purpose, because anything put after this line is not in the
		// map when getSign computes the signature.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "finshOrderTo";
	}

	@Override
	public OrderEntity results(String jsonString) {
		OrderEntity root = new OrderEntity();
		List<OrderEntity> orderList = new ArrayList<OrderEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setVersion(jsonObject.getString("version"));
			root.setCharset(jsonObject.getString("charset"));
			root.setRespCode(jsonObject.getString("respCode"));
			root.setRespMessage(jsonObject.getString("respMessage"));
			root.setSign(jsonObject.getString("sign"));

			// getJSONArray throws when respResult is missing or is not an array, and that lands in
			// the catch, which sets an empty list.
			JSONArray array = jsonObject.getJSONArray("respResult");
			// With an empty array, respResult is never set here, so root keeps whatever default
			// OrderEntity gives it. A non-empty array replaces it with the parsed list.
			if (array != null && array.length() > 0) {
				// Each element must carry every key read below, because one missing key aborts the
				// whole parse, not just that row.
				for (int i = 0; i < array.length(); i++) {
					OrderEntity item = new OrderEntity();
					JSONObject jsonItem = array.getJSONObject(i);
					item.setDriverPhoneNumber(jsonItem
							.getString("DriverPhoneNumber"));
					item.setUserPhoneNumber(jsonItem
							.getString("UserPhoneNumber"));
					item.setUserName(jsonItem.getString("UserName"));
					item.setOrderNumber(jsonItem.getString("OrderNumber"));
					item.setStartAddress(jsonItem.getString("StartAddress"));
					item.setEndAddress(jsonItem.getString("EndAddress"));
					item.setStartDate(jsonItem.getString("StartDate"));
					item.setEndDate(jsonItem.getString("EndDate"));
					item.setOrderstatus(jsonItem.getString("Orderstatus"));
					item.setPayType(jsonItem.getString("PayType"));
					item.setOrderprice(jsonItem.getString("Orderprice"));
					item.setMileage(jsonItem.getString("Mileage"));
					item.setUsedTime(jsonItem.getString("UsedTime"));
					item.setWaitpice(jsonItem.getString("Waitpice"));
					item.setWaitTime(jsonItem.getString("WaitTime"));
					item.setCouponNumber(jsonItem.getString("CouponNumber"));
					item.setCouponPrice(jsonItem.getString("CouponPrice"));
					item.setMoney(jsonItem.getString("Money"));
					item.setUserBalance(jsonItem.getString("UserBalance"));
					item.setUserID(jsonItem.getString("UserID"));
					orderList.add(item);
				}
				root.setRespResult(orderList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Rows already parsed are discarded, so the caller sees an empty list along with the
			// envelope fields set so far.
			root.setRespResult(new ArrayList<OrderEntity>());
		}
		return root;
	}
}
