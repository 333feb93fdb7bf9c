/*
 * Sends the signed driverLoginAndCheckVersion request and turns the reply into a DriverLoginEntity
 * whose meaning depends on respCode. Code 998 reports a newer client and packs its URL into
 * respMessage and sign. Code 000 is a login, with the driver records parsed into respResult. Any
 * other code leaves only the header fields set.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.DriverLoginEntity;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机登陆
 * 
 */
public class DriverLoginClient extends
		ChauffeurBaseRequest<DriverLoginEntity> {

	public DriverLoginClient(String loginName, String passWord,int versionCode,String strKey) {
		paremeters.put("loginName", loginName);
		paremeters.put("passWord", passWord);
		paremeters.put("strKey",MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		paremeters.put("sign", SignUtil.getSign(paremeters));
		// versionCode is put after the sign is computed, so it is sent but not signed; moving it
		// above would change the sign.
		paremeters.put("versionCode", versionCode);
	}

	@Override
	public String getFunctionName() {
		return "driverLoginAndCheckVersion";
	}

	@Override
	public BaseResultEntity<DriverLoginEntity> results(String jsonString) {
		DriverLoginEntity baseResultEntity = new DriverLoginEntity();
		List<DriverLoginEntity> baseResultEntities = new ArrayList<DriverLoginEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			baseResultEntity.setVersion(jsonObject.getString("version"));
			baseResultEntity.setCharset(jsonObject.getString("charset"));
			String respCode = jsonObject.getString("respCode");
			baseResultEntity.setRespCode(respCode);
			baseResultEntity.setRespMessage(jsonObject.getString("respMessage"));
			baseResultEntity.setSign(jsonObject.getString("sign"));
			//有新版本
			if( !ValidateUtil.isNull(respCode) && respCode.equals("998")){
				JSONArray jsonArray = jsonObject.getJSONArray("respResult");
				if (jsonArray.length() > 0) {
					JSONObject json = jsonArray.getJSONObject(0);
					baseResultEntity.setRespMessage("998"+json.getString("clientUrl"));
					baseResultEntity.setSign(json.getString("clientUrl"));
				}
			}else {//无新版本
				// Codes other than 998 and 000 skip all body parsing.
				if (!ValidateUtil.isNull(jsonObject.getString("respCode")) && jsonObject.getString("respCode").equals("000")) {
					// workStatus is optional and goes into curCount; sumCount is required, and
					// without it control jumps to the catch.
					if(jsonObject.has("workStatus")){
						baseResultEntity.setCurCount(jsonObject.getString("workStatus"));
					}
					baseResultEntity.setSumCount(jsonObject.getString("sumCount"));
					JSONArray jsonArray = jsonObject.getJSONArray("respResult");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							DriverLoginEntity driverLoginEntity = new DriverLoginEntity();
							JSONObject json = jsonArray.getJSONObject(i);
							driverLoginEntity.setDriverID(json
									.getString("DriverID"));
							driverLoginEntity.setLoginName(json
									.getString("LoginName"));
							driverLoginEntity.setName(json.getString("Name"));
							// The reply's CountyTo value is stored as isOnline.
							driverLoginEntity.setIsOnline(json
									.getString("CountyTo"));
							driverLoginEntity.setStatus(json
									.getString("Status"));
							driverLoginEntity.setDriverCount(json
									.getString("DriverCount"));
							driverLoginEntity.setDriverNumber(json
									.getString("DriverNumber"));
							driverLoginEntity.setDriverType(json
									.getString("DriverType"));
							driverLoginEntity.setDriving(json
									.getString("Driving"));
							driverLoginEntity.setNativePlace(json
									.getString("NativePlace"));
							driverLoginEntity.setPhoneNumber(json
									.getString("PhoneNumber"));
							driverLoginEntity.setCity(json.getString("City"));
							driverLoginEntity.setBlance(json.getString("Blance"));
							driverLoginEntity.setiDCard(json.getString("IDCard"));
							driverLoginEntity.setAccountNumber(json.getString("AccountNumber"));
							driverLoginEntity.setPayTypeName(json.getString("PayTypeName"));
							baseResultEntities.add(driverLoginEntity);
						}
					}
					// Attached only once every element has parsed; an empty respResult array
					// yields an empty list.
					baseResultEntity.setRespResult(baseResultEntities);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing key replaces respResult with an empty list, discarding drivers parsed so
			// far while header fields already set remain.
			baseResultEntity.setRespResult(new ArrayList<DriverLoginEntity>());
		}
		return baseResultEntity;
	}

}
