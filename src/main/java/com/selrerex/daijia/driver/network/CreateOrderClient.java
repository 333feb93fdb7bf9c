/*
 * Builds the signed createOrder request from the driver, passenger phone, name, time, place and
 * address ID, and reads the reply's header fields and sign into a result entity.
 */
package com.selrerex.daijia.driver.network;

import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderClient extends ChauffeurBaseRequest<BaseResultEntity<?>>{
	public CreateOrderClient(String driverID,String telNumber,String userName,String seatingTime,String passengerPlace,String addressId,String strKey ){
		// Several sent names differ from the Java ones: telNumber goes as phoneNumber, seatingTime
		// as userDate, passengerPlace as address.
		paremeters.put("driverID", driverID);
		paremeters.put("phoneNumber", telNumber);
		paremeters.put("UserName", userName);
		paremeters.put("userDate", seatingTime);
		paremeters.put("address", passengerPlace);
		paremeters.put("AddressID", addressId);
		paremeters.put("strKey" ,MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// Must stay last, after every other entry, so that getSign takes all of them into the
		// signature.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}
	@Override
	public String getFunctionName() {
		return "createOrder";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<?>> results(String jsonString) {
		BaseResultEntity<BaseResultEntity<?>> baseResultEntity=new BaseResultEntity<BaseResultEntity<?>>();
		try {
			// If a key is missing, the exception is printed and the result keeps only the fields
			// read before it.
			JSONObject json=new JSONObject(jsonString);
			baseResultEntity.setVersion(json.getString("version"));
			baseResultEntity.setCharset(json.getString("charset"));
			baseResultEntity.setRespCode(json.getString("respCode"));
			baseResultEntity.setRespMessage(json.getString("respMessage"));
			baseResultEntity.setSign(json.getString("sign"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return baseResultEntity;
	}

}
