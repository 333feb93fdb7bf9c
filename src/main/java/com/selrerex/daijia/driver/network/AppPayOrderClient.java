/*
 * Builds the signed appPayOrder request for an order number and payment amount, and copies the
 * reply's header fields into an OrderEntity.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.OrderEntity;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

public  class AppPayOrderClient extends
		ChauffeurBaseRequest<OrderEntity> {

	public AppPayOrderClient(String orderNumber, String payMoney, String strKey) {
		paremeters.put("OrderNumber", orderNumber);
		paremeters.put("payMoney", payMoney);
		paremeters.put("strKey" ,MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// The sign must be put last: getSign reads the map as it stands, so any entry added
		// afterwards is not covered.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "appPayOrder";
	}

	@Override
	public BaseResultEntity<OrderEntity> results(String jsonString) {
		OrderEntity entity = new OrderEntity();
		try {
			// A missing key is printed, not thrown; the entity keeps the fields set before it, and
			// sign is not read here.
			JSONObject json=new JSONObject(jsonString);
			entity.setVersion(json.getString("version"));
			entity.setCharset(json.getString("charset"));
			entity.setRespCode(json.getString("respCode"));
			entity.setRespMessage(json.getString("respMessage"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}

}
