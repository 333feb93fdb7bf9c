/*
 * Sends the signed checkPunchCard request for one driver ID and reads the reply header and the
 * driver's online flag into a PunchCardEntity.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.PunchCardEntity;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查司机打卡状态
 * 
 */
public class CheckPunchCardClient extends
		ChauffeurBaseRequest<PunchCardEntity> {

	public CheckPunchCardClient(String driverID, String strKey) {
		paremeters.put("driverID", driverID);
		paremeters.put("strKey" ,MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// Added after driverID and strKey so the signature covers both.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "checkPunchCard";
	}

	@Override
	public BaseResultEntity<PunchCardEntity> results(String jsonString) {
		
		PunchCardEntity punchCardEntity = new PunchCardEntity();
		try {
			// On a missing key the JSONException is printed and the entity returns with only the
			// fields set before it.
			JSONObject jsonObject = new JSONObject(jsonString);
			punchCardEntity.setVersion(jsonObject.getString("version"));
			punchCardEntity.setCharset(jsonObject.getString("charset"));
			punchCardEntity.setRespCode(jsonObject.getString("respCode"));
			punchCardEntity.setRespMessage(jsonObject.getString("respMessage"));
			// Isonline is stored through setMethod; read last, so a reply lacking only it still
			// yields every header field.
			punchCardEntity.setMethod(jsonObject.getString("Isonline"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return punchCardEntity;
	}

}
