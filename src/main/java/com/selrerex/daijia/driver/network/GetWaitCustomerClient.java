/*
 * Fetches, with a signed getWaitCustomer call, the customers and drivers around a given position.
 * Both kinds are returned as CustomerEntity items in a single respResult list and are told apart
 * only by the driver flag. Customers come first, then drivers, each group in reply order. Customer
 * fields the reply does not carry get fixed values, and the driver number is stored in the
 * userName field.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.CustomerEntity;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取附近的客户和司机
 */
public class GetWaitCustomerClient extends
		ChauffeurBaseRequest<CustomerEntity> {

	public GetWaitCustomerClient(String driverID,
			String longitude, String latitude,
			String strKey) {
		paremeters.put("driverID",
				driverID);

		paremeters.put("longitude", longitude);

		paremeters.put("latitude", latitude);

		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));

		// Sign is computed after longitude and latitude are put, so the position is part of the
		// signed data.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "getWaitCustomer";
	}

	@Override
	public BaseResultEntity<CustomerEntity> results(String jsonString) {
		CustomerEntity root = new CustomerEntity();
		List<CustomerEntity> customerList = new ArrayList<CustomerEntity>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			root.setVersion(jsonObject.getString("version"));
			root.setCharset(jsonObject.getString("charset"));
			root.setRespCode(jsonObject.getString("respCode"));
			root.setRespMessage(jsonObject.getString("respMessage"));
			root.setSign(jsonObject.getString("sign"));
			
			// respResult is read outside the inner try blocks. If it is missing, the JSONException
			// skips both lists, and root's respResult is never set.
			JSONArray respResultArray = jsonObject.getJSONArray("respResult");
			
			// A malformed customer item stops the customer loop but keeps the items already added.
			// driverList is still parsed afterwards.
			try {
				if(respResultArray.length()>0){
					for(int i = 0;i < respResultArray.length();i++){
						CustomerEntity item = new CustomerEntity();
						JSONObject itemObj = respResultArray.getJSONObject(i);
						item.setUserName(itemObj.getString("UserName"));
						item.setPhoneNumber(itemObj.getString("PhoneNumber"));
						item.setLongitude(itemObj.getString("Longitude"));
						item.setLatitude(itemObj.getString("Latitude"));
						// Distance is read with optString, so a missing distance becomes an empty
						// string instead of failing the item.
						item.setDistance(itemObj.optString("Distance"));
						// The reply has no status, star or crown data for customers, so each
						// customer gets an empty status, star "5" and IsCrown "否".
						item.setStatus("");
						item.setStar("5");
						item.setIsCrown("否");
						
						item.setDriver(false);
						customerList.add(item);
					}
				}
			} catch (Exception e) {
			}
			
			// driverList is optional. If it is absent, getJSONArray throws, this catch ignores it,
			// and the result holds customers only.
			try {
				JSONArray driverArray = jsonObject.getJSONArray("driverList");
				if(driverArray.length()>0){
					for(int i = 0;i < driverArray.length();i++){
						CustomerEntity driverItem = new CustomerEntity();
						JSONObject itemObj = driverArray.getJSONObject(i);
						// A driver's number goes into userName and the phone number is empty. Code
						// using the list must rely on the driver flag, not on these fields, to
						// tell the two kinds apart.
						driverItem.setUserName(itemObj.getString("DriverNumber"));
						driverItem.setPhoneNumber("");
						driverItem.setStatus(itemObj.getString("Status"));
						driverItem.setLongitude(itemObj.getString("Longitude"));
						driverItem.setLatitude(itemObj.getString("Latitude"));
						driverItem.setDistance(itemObj.optString("Distance"));
						driverItem.setIsCrown(itemObj.getString("IsCrown"));
						driverItem.setStar(itemObj.getString("Star"));
						driverItem.setDriver(true);
						customerList.add(driverItem);
					}
				}
			} catch (Exception e) {
			}
			
			root.setRespResult(customerList);
		} catch (JSONException e) {
			// Here no empty list is set, so after a parse failure respResult stays unset and only
			// the header fields read so far are filled.
			e.printStackTrace();
		}

		return root;
	}

}
