/*
 * Sends a signed punchCardDown request with the driver's ID, phone number and current position. It
 * returns a plain BaseResultEntity filled only from the reply header. No respResult is ever set:
 * StartWorkTime is stored in the method field and EndWorkTime in curCount.
 */
package com.selrerex.daijia.driver.network;

import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡下班
 */
public class PunchCardDownClient extends
		ChauffeurBaseRequest<BaseResultEntity<BaseResultEntity<?>>> {

	public PunchCardDownClient(String driverID,
			String phoneNumber, String longitude,
			String latitude, String strKey) {
		paremeters.put("driverID",
				driverID);

		paremeters.put("phoneNumber", phoneNumber);

		paremeters.put("longitude", longitude);

		paremeters.put("latitude", latitude);

		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));

		// Position and phone number are put before the sign, so they are covered by it.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "punchCardDown";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<BaseResultEntity<?>>> results(String jsonString) {
		// The entity carries no list. Callers read the work times from its method and curCount
		// fields.
		BaseResultEntity<BaseResultEntity<BaseResultEntity<?>>> root = new BaseResultEntity<BaseResultEntity<BaseResultEntity<?>>>();

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);

			// Keys are read in order, and a missing one stops at that point. For example, without
			// EndWorkTime, method still holds StartWorkTime and curCount keeps its default.
			root.setVersion(jsonObject.getString("version"));
			root.setCharset(jsonObject.getString("charset"));
			root.setRespCode(jsonObject.getString("respCode"));
			root.setRespMessage(jsonObject.getString("respMessage"));
			root.setMethod(jsonObject.getString("StartWorkTime"));
			root.setCurCount(jsonObject.getString("EndWorkTime"));
		} catch (JSONException e) {
			// On failure, no list is set and nothing marks the error apart from the fields left
			// unfilled.
			e.printStackTrace();
		}

		return root;
	}

}
