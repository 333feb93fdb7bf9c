/*
 * Sends a signed "uploadDriverPosition" request with a driver ID, a coordinate pair, an order
 * number and a distance, and reads the reply header plus the declatitude and declongitude values
 * into a BaseResultEntity.
 */
package com.selrerex.daijia.driver.network;

import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDriverPositionClient extends ChauffeurBaseRequest<BaseResultEntity<BaseResultEntity<?>>> {
	/**
	 * 上传路线
	 * @param driverID
	 * @param longitude
	 * @param latitude
	 * @param OrderNumber
	 * @param Distance
	 * @param strKey 
	 */
	public UploadDriverPositionClient(String driverID, String longitude,
			String latitude, String OrderNumber, String Distance, String strKey) {
		super();
		// The key here is "driverID", with a lower-case first letter, while other requests in this
		// package send "DriverID".
		paremeters.put("driverID", driverID);
		paremeters.put("longitude", longitude);
		paremeters.put("latitude", latitude);
		paremeters.put("OrderNumber", OrderNumber);
		paremeters.put("Distance", Distance);
		paremeters.put("strKey",MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "uploadDriverPosition";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<BaseResultEntity<?>>> results(
			String jsonString) {
		BaseResultEntity<BaseResultEntity<BaseResultEntity<?>>> entity = new BaseResultEntity<BaseResultEntity<BaseResultEntity<?>>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			entity.setVersion(jsonObject.getString("version"));
			// This charset is replaced by declongitude below, so it survives only when that read
			// throws.
			entity.setCharset(jsonObject.getString("charset"));
			entity.setRespCode(jsonObject.getString("respCode"));
			entity.setRespMessage(jsonObject.getString("respMessage"));
			// declatitude is carried in the sign field, declongitude in the charset field
			entity.setSign(jsonObject.getString("declatitude"));
			entity.setCharset(jsonObject.getString("declongitude"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}

}
