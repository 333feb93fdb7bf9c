/*
 * Sends a signed "startOrder" request for one order number and reads four reply header fields,
 * without the reply's sign.
 */
package com.selrerex.daijia.driver.network;

import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import org.json.JSONObject;

public class StartOrderClient extends ChauffeurBaseRequest<BaseResultEntity<?>> {

	/**
	 * 开始行程
	 * @param OrderNumber 订单号
	 * @param strKey MD5加密
	 */
	public StartOrderClient(String OrderNumber,String strKey) {
		super();
		paremeters.put("OrderNumber",OrderNumber);
		paremeters.put("strKey",MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// Sign is last so it covers OrderNumber and strKey.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "startOrder";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<?>> results(String jsonString) {
		BaseResultEntity<BaseResultEntity<?>> entity = new BaseResultEntity<BaseResultEntity<?>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			entity.setVersion(jsonObject.getString("version"));
			entity.setCharset(jsonObject.getString("charset"));
			entity.setRespCode(jsonObject.getString("respCode"));
			entity.setRespMessage(jsonObject.getString("respMessage"));
		} catch (Exception e) {
			// Any exception, such as invalid JSON or a missing header key, makes results return
			// null instead of a partly filled entity, so callers need a null check.
			entity = null;
		}
		return entity;
	}

}
