/*
 * Sends a signed "updatePassWord" request with a login name, the current password and the new one,
 * and parses the reply into a DriverLoginEntity. The header is copied first. Only when respCode is
 * "000" is the respResult array turned into DriverLoginEntity rows holding the driver's profile,
 * and these are stored as the returned entity's result list.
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

public class UpdatePasswordClient extends ChauffeurBaseRequest<DriverLoginEntity> {

	/**
	 * 修改密码
	 * @param loginName
	 * @param passWord
	 * @param strKey
	 * @param newPassword
	 */
	public UpdatePasswordClient(String loginName, String passWord,
			String strKey, String newPassword) {
		super();
		paremeters.put("loginName", loginName);
		paremeters.put("passWord", passWord);
		paremeters.put("newPassword", newPassword);
		paremeters.put("strKey",MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// The sign is computed over the map as filled so far, so no parameter may be added after
		// it.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "updatePassWord";
	}

	@Override
	public BaseResultEntity<DriverLoginEntity> results(String jsonString) {
		DriverLoginEntity driverLoginEntity = new DriverLoginEntity();
		List<DriverLoginEntity> list = new ArrayList<DriverLoginEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			driverLoginEntity.setVersion(jsonObject.getString("version"));
			driverLoginEntity.setCharset(jsonObject.getString("charset"));
			driverLoginEntity.setRespCode(jsonObject.getString("respCode"));
			driverLoginEntity.setRespMessage(jsonObject.getString("respMessage"));
			driverLoginEntity.setSign(jsonObject.getString("sign"));
			if(!ValidateUtil.isNull(jsonObject.getString("respCode"))){
				if(jsonObject.getString("respCode").equals("000")){
					// For code "000", curCount, sumCount and respResult become required; any other
					// code returns the header with the result list unassigned.
					driverLoginEntity.setCurCount(jsonObject.getString("curCount"));
					driverLoginEntity.setSumCount(jsonObject.getString("sumCount"));
					JSONArray respResultArray = jsonObject.getJSONArray("respResult");
					if(respResultArray.length() > 0){
						for (int i = 0; i < respResultArray.length(); i++) {
							DriverLoginEntity entity = new DriverLoginEntity();
							// Every one of the 25 profile keys below is required; one missing key
							// in any row throws JSONException.
							JSONObject object = respResultArray.getJSONObject(i);
							entity.setDriverID(object.getString("DriverID"));
							entity.setLoginName(object.getString("LoginName"));
							entity.setPassWord(object.getString("PassWord"));
							entity.setName(object.getString("Name"));
							entity.setLongitude(object.getString("Longitude"));
							entity.setIsOnline(object.getString("IsOnline"));
							entity.setStatus(object.getString("Status"));
							entity.setDriverCount(object.getString("DriverCount"));
							entity.setDriverNumber(object.getString("DriverNumber"));
							entity.setDriverType(object.getString("DriverType"));
							entity.setDriving(object.getString("Driving"));
							entity.setNativePlace(object.getString("NativePlace"));
							entity.setEmail(object.getString("Email"));
							entity.setqQ(object.getString("QQ"));
							entity.setPhotos(object.getString("Photos"));
							entity.setPhoneNumber(object.getString("PhoneNumber"));
							entity.setProvince(object.getString("Province"));
							entity.setCity(object.getString("City"));
							entity.setBlance(object.getString("Blance"));
							entity.setYaMoney(object.getString("YaMoney"));
							entity.setCreateDate(object.getString("CreateDate"));
							entity.setLatitude(object.getString("Latitude"));
							entity.setCreateUser(object.getString("CreateUser"));
							entity.setStar(object.getString("Star"));
							entity.setiDCard(object.getString("IDCard"));
							list.add(entity);
						}
					}
					// The list is assigned even when respResult is empty, giving an empty result
					// list rather than none.
					driverLoginEntity.setRespResult(list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A throw in the loop drops rows already built: if the first row parses and the second
			// lacks Email, the result list is empty, while header fields set before the throw
			// remain.
			driverLoginEntity.setRespResult(new ArrayList<DriverLoginEntity>());
		}
		return driverLoginEntity;
	}

}
