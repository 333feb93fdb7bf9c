/*
 * Fetches one page of the driver's order history from getOrder and parses it. The constructor
 * fills the inherited paremeters map with driverID, pageIndex and pageSize, then the strKey
 * digest, and last the sign over those entries. results copies the envelope with curCount and
 * sumCount and maps each respResult element to an OrderEntity that also carries wait time and wait
 * price. It sets respResult to a list in every path.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.OrderEntity;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHistoryOrderClient extends ChauffeurBaseRequest<OrderEntity> {

	public GetHistoryOrderClient(String driverID, String strKey, int pageIndex,
			int pageSize) {
		paremeters.put("driverID", driverID);
		paremeters.put("pageIndex", pageIndex);
		paremeters.put("pageSize", pageSize);

		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// The sign must stay the final entry, because a parameter put after it would not be in the
		// map when getSign runs.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "getOrder";
	}

	@Override
	public BaseResultEntity<OrderEntity> results(String jsonString) {
		OrderEntity root = new OrderEntity();
		List<OrderEntity> orderList = new ArrayList<OrderEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setVersion(jsonObject.getString("version"));
			root.setCharset(jsonObject.getString("charset"));
			root.setRespCode(jsonObject.getString("respCode"));
			// Both counts are copied as strings. A reply without curCount or sumCount throws here,
			// before respResult is read, which gives an empty result list.
			root.setCurCount(jsonObject.getString("curCount"));
			root.setSumCount(jsonObject.getString("sumCount"));
			root.setRespMessage(jsonObject.getString("respMessage"));
			root.setSign(jsonObject.getString("sign"));

			JSONArray array = jsonObject.getJSONArray("respResult");
			if (array != null && array.length() > 0) {
				// Row keys are read with getString, which throws for an absent key, so each row
				// must have every key except the three optional ones below.
				for (int i = 0; i < array.length(); i++) {
					OrderEntity item = new OrderEntity();

					JSONObject jsonItem = array.getJSONObject(i);
					item.setOrderID(jsonItem.getString("OrderID"));
					item.setDriverID(jsonItem.getString("DriverID"));
					item.setDriverPhoneNumber(jsonItem
							.getString("DriverPhoneNumber"));
					item.setUserPhoneNumber(jsonItem
							.getString("UserPhoneNumber"));
					item.setUserName(jsonItem.getString("UserName"));
					item.setOrderNumber(jsonItem.getString("OrderNumber"));
					item.setStartLongitude(jsonItem
							.getString("StartLongitude"));
					item.setStartLatitude(jsonItem.getString("StartLatitude"));
					item.setStartAddress(jsonItem.getString("StartAddress"));
					item.setEndLongitude(jsonItem.getString("EndLongitude"));
					item.setEndLatitude(jsonItem.getString("EndLatitude"));
					item.setEndAddress(jsonItem.getString("EndAddress"));
					item.setStartDate(jsonItem.getString("StartDate"));
					item.setEndDate(jsonItem.getString("EndDate"));
					item.setOrderstatus(jsonItem.getString("Orderstatus"));
					item.setPayType(jsonItem.getString("PayType"));
					item.setDiscount(jsonItem.getString("Discount"));
					item.setOrderprice(jsonItem.getString("Orderprice"));
					item.setMileage(jsonItem.getString("Mileage"));
					item.setUsedTime(jsonItem.getString("UsedTime"));
					item.setLoginName(jsonItem.getString("LoginName"));
					item.setWaitpice(jsonItem.getString("Waitpice"));
					item.setWaitTime(jsonItem.getString("WaitTime"));
                    // ReachAddress, PlateNumber and UserID are optional. Absent keys leave the entity's
                    // defaults in place.
                    if(jsonItem.has("ReachAddress")){
                        item.setReachAddress(jsonItem.getString("ReachAddress"));
                    }
                    if(jsonItem.has("PlateNumber")){
                        item.setPlateNumber(jsonItem.getString("PlateNumber"));
                    }
                    if(jsonItem.has("UserID")){
                        item.setUserID(jsonItem.getString("UserID"));
                    }
					orderList.add(item);
				}
			}
			// This is reached with the full list, or with the still-empty orderList for an empty
			// array, so this path never leaves the result list null.
			root.setRespResult(orderList);
		} catch (JSONException e) {
			e.printStackTrace();
			// An exception in the middle of the loop drops the rows already added, and the page
			// comes back empty rather than partial.
			root.setRespResult(new ArrayList<OrderEntity>());
		}
		return root;
	}
}
