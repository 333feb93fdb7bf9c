/*
 * Builds a signed "RobOrder2" request from an order number, driver ID and paging values, and
 * parses its JSON reply into an OrderEntity. The constructor fills the inherited paremeters map
 * and adds the sign last. results copies the reply header onto the returned entity. Only when
 * respCode is "000" does it build one OrderEntity per element of the respResult array and store
 * them as that entity's result list; any other code leaves the list unassigned.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.OrderEntity;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RobOrderClient extends ChauffeurBaseRequest<OrderEntity> {
	/**
	 * 抢单
	 * @param OrderNumber
	 * @param DriverID
	 * @param strKey
	 * @param pageIndex
	 * @param pageSize
	 */
	public RobOrderClient(String OrderNumber, String DriverID, String strKey,
			int pageIndex, int pageSize) {
		super();
		paremeters.put("OrderNumber", OrderNumber);
		paremeters.put("DriverID", DriverID);
		paremeters.put("pageIndex", pageIndex);
		paremeters.put("pageSize", pageSize);
		paremeters.put("strKey",MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// SignUtil.getSign is given the map as filled so far, so the sign must stay the last put;
		// a parameter added after it would not be part of the sign's input.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "RobOrder2";
	}

	@Override
	public BaseResultEntity<OrderEntity> results(String jsonString) {
		OrderEntity orderEntity = new OrderEntity();
		List<OrderEntity> list = new ArrayList<OrderEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			orderEntity.setVersion(jsonObject.getString("version"));
			orderEntity.setCharset(jsonObject.getString("charset"));
			orderEntity.setRespCode(jsonObject.getString("respCode"));
			orderEntity.setRespMessage(jsonObject.getString("respMessage"));
			// uploadPicture is optional and is stored through setMethod; every other header key
			// here is required, and a missing one throws JSONException.
			if(jsonObject.has("uploadPicture")){
				orderEntity.setMethod(jsonObject.getString("uploadPicture"));
			}
			orderEntity.setSign(jsonObject.getString("sign"));
			if(!ValidateUtil.isNull(jsonObject.getString("respCode"))){
				if(jsonObject.getString("respCode").equals("000")){
					// With code "000" the keys curCount, sumCount and respResult are required too.
					orderEntity.setCurCount(jsonObject.getString("curCount"));
					orderEntity.setSumCount(jsonObject.getString("sumCount"));
					JSONArray respResultArray = jsonObject.getJSONArray("respResult");
					if(respResultArray.length() > 0){
						for (int i = 0; i < respResultArray.length(); i++) {
							OrderEntity entity = new OrderEntity();
							JSONObject object = respResultArray.getJSONObject(i);
							entity.setOrderNumber(object.getString("OrderNumber"));
							entity.setStatusName(object.getString("statusName"));
							entity.setStartDate(object.getString("StartDate"));
							entity.setStartAddress(object.getString("StartAddress"));
							entity.setUserName(object.getString("UserName"));
							entity.setNote(object.getString("Note"));
							// The contact number wins over the user's own: when ContactUser is
							// absent or ValidateUtil.isNull reports it null, UserPhoneNumber is
							// read instead.
							if(object.has("ContactUser")){
								String phoneNumber = object.getString("ContactUser");
								if(ValidateUtil.isNull(phoneNumber)){
									entity.setUserPhoneNumber(object.getString("UserPhoneNumber"));
								}else{
									entity.setUserPhoneNumber(phoneNumber);
								}
							}else{
								entity.setUserPhoneNumber(object.getString("UserPhoneNumber"));
							}
							entity.setStartLongitude(object.getString("StartLongitude"));
							entity.setStartLatitude(object.getString("StartLatitude"));
							entity.setFreeMileage(object.getString("FreeMileage"));
							entity.setStartMileage(object.getString("StartMileage"));
							entity.setAppCoupon(object.getString("AppCoupon"));
							entity.setCompanyName(object.getString("CompanyName"));
							entity.setCompanyId(object.getString("CompanyId"));
							entity.setPromotionPrice(object.getString("PromotionMoney"));
							// ReachAddress and PlateNumber are the only optional row keys; any
							// other key missing from any row throws.
							if(object.has("ReachAddress")){
								entity.setReachAddress(object.getString("ReachAddress"));
							}
							if(object.has("PlateNumber")){
								entity.setPlateNumber(object.getString("PlateNumber"));
							}
							entity.setPayType(object.getString("PayType"));
							list.add(entity);
						}
					}
					orderEntity.setRespResult(list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A throw mid-loop discards the rows already parsed: for three rows where the second
			// lacks Note, the result list is empty, while header fields set before the throw are
			// kept.
			orderEntity.setRespResult(new ArrayList<OrderEntity>());
		}
		return orderEntity;
	}
}
