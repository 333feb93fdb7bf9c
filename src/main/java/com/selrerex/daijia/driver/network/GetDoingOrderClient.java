/*
 * Fetches one page of the driver's in-progress orders from getDoingOrder and parses them. The
 * constructor puts driverID and the pageIndex and pageSize integers, then the strKey digest, then
 * the sign over those entries. results fills the envelope, including curCount and sumCount, and
 * converts each respResult element into an OrderEntity. It always sets respResult to a list, which
 * is empty for an empty array or for any parse error.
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

public class GetDoingOrderClient extends ChauffeurBaseRequest<OrderEntity> {
	public GetDoingOrderClient(String driverID, String strKey, int pageIndex,
			int pageSize) {
		paremeters.put("driverID", driverID);
		// The paging values are stored as boxed Integers, unlike the String entries around them.
		paremeters.put("pageIndex", pageIndex);
		paremeters.put("pageSize", pageSize);
		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "getDoingOrder";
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
			// curCount and sumCount are kept as the strings that were sent, and nothing here
			// checks them against the number of rows.
			root.setCurCount(jsonObject.getString("curCount"));
			root.setSumCount(jsonObject.getString("sumCount"));
			root.setRespMessage(jsonObject.getString("respMessage"));
			root.setSign(jsonObject.getString("sign"));

			// A missing respResult throws, and the catch returns an empty list. A present but
			// empty array reaches setRespResult with the empty orderList.
			JSONArray array = jsonObject.getJSONArray("respResult");
			if (array != null && array.length() > 0) {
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
					item.setKilometreTime(jsonItem.getString("KilometreTime"));
                    // ReachAddress and PlateNumber are optional, so absent keys leave the item's
                    // defaults. Every other key read here is required, and its absence aborts the
                    // parse.
                    if(jsonItem.has("ReachAddress")){
                        item.setReachAddress(jsonItem.getString("ReachAddress"));
                    }
                    if(jsonItem.has("PlateNumber")){
                        item.setPlateNumber(jsonItem.getString("PlateNumber"));
                    }
					orderList.add(item);
				}
			}
			root.setRespResult(orderList);
		} catch (JSONException e) {
			e.printStackTrace();
			// This replaces any partly built list, so a bad row empties the whole page rather than
			// cutting it short.
			root.setRespResult(new ArrayList<OrderEntity>());
		}
		return root;
	}
}
