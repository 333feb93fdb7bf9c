/*
 * Requests one page of a driver's waiting orders with a signed getwaitOrder call. The reply is
 * parsed into an OrderEntity that carries the header and page counters, plus one OrderEntity per
 * order in respResult. Every order field, including coordinates, dates and prices, is kept as the
 * string the server sent.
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

/**
 * 获取等待中的订单
 */
public class GetwaitOrderClient extends
		ChauffeurBaseRequest<OrderEntity> {

	public GetwaitOrderClient(String driverID, String strKey, int pageIndex,
			int pageSize) {
		paremeters.put("driverID", driverID);
		
		paremeters.put("pageIndex", pageIndex);
		
		paremeters.put("pageSize", pageSize);
		
		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		
		// The sign covers only the entries put above it, because getSign receives the map at this
		// point; new signed parameters must be put before this line.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "getwaitOrder";
	}

	@Override
	public BaseResultEntity<OrderEntity> results(String jsonString) {
		OrderEntity root = new OrderEntity();
		List<OrderEntity> orderList = new ArrayList<OrderEntity>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			root.setVersion(jsonObject.getString("version"));
			root.setCharset(jsonObject.getString("charset"));
			root.setRespCode(jsonObject.getString("respCode"));
			root.setRespMessage(jsonObject.getString("respMessage"));
			// curCount and sumCount are read without any respCode check. An error reply must still
			// carry them, and respResult too, or the parse falls to the catch.
			root.setCurCount(jsonObject.getString("curCount"));
			root.setSumCount(jsonObject.getString("sumCount"));
			root.setSign(jsonObject.getString("sign"));
			// A missing respResult array is a JSONException here, which gives an empty list. A
			// present but empty array also gives an empty list, because the loop simply adds
			// nothing.
			JSONArray respResultArray = jsonObject.getJSONArray("respResult");
			if(respResultArray.length()>0){
				for(int i = 0;i < respResultArray.length();i++){
					OrderEntity item = new OrderEntity();
					// All 24 keys below are required for each order. One missing field in any item
					// aborts the loop, and the catch then sets a new empty list, so none of that
					// page's orders are returned.
					JSONObject itemObject = respResultArray.getJSONObject(i);
					
					item.setOrderID(itemObject.getString("OrderID"));
					item.setDriverID(itemObject.getString("DriverID"));
					item.setDriverPhoneNumber(itemObject.getString("DriverPhoneNumber"));
					item.setUserPhoneNumber(itemObject.getString("UserPhoneNumber"));
					item.setUserName(itemObject.getString("UserName"));
					item.setOrderNumber(itemObject.getString("OrderNumber"));
					// Coordinates and amounts are passed through as strings. No number parsing
					// happens here, so a malformed value is not detected at this stage.
					item.setStartLongitude(itemObject.getString("StartLongitude"));
					item.setStartLatitude(itemObject.getString("StartLatitude"));
					item.setStartAddress(itemObject.getString("StartAddress"));
					item.setEndLongitude(itemObject.getString("EndLongitude"));
					item.setEndLatitude(itemObject.getString("EndLatitude"));

					item.setEndAddress(itemObject.getString("EndAddress"));
					item.setStartDate(itemObject.getString("StartDate"));
					item.setEndDate(itemObject.getString("EndDate"));
					item.setOrderstatus(itemObject.getString("Orderstatus"));
					item.setPayType(itemObject.getString("PayType"));
					item.setDiscount(itemObject.getString("Discount"));

					item.setOrderprice(itemObject.getString("Orderprice"));
					item.setMileage(itemObject.getString("Mileage"));
					item.setUsedTime(itemObject.getString("UsedTime"));
					item.setLoginName(itemObject.getString("LoginName"));
					item.setCompanyName(itemObject.getString("CompanyName"));
					item.setOrderReward(itemObject.getString("OrderReward"));
					orderList.add(item);
				}
			}
			
			// The list is attached only after every item has parsed, so callers see either the
			// whole page or an empty list.
			root.setRespResult(orderList);
		} catch (JSONException e) {
			e.printStackTrace();
			root.setRespResult(new ArrayList<OrderEntity>());
		}

		return root;
	}

}
