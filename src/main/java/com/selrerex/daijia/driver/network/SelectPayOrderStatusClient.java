/*
 * Sends a signed "selectPayOrderStatus" query for a driver, pay order number and order number, and
 * reads the reply into a BaseResultEntity with no result list, where optional payStatus and
 * payMoney values overwrite two of the header fields.
 */
package com.selrerex.daijia.driver.network;

import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPayOrderStatusClient extends ChauffeurBaseRequest<BaseResultEntity<?>> {

	/**
	 * 查询下单状态
	 * @param driverID
	 * @param payOrderNumber
	 * @param orderNumber
	 * @param strKey
	 */
	public SelectPayOrderStatusClient(String driverID,
			String payOrderNumber, String orderNumber, String strKey) {
		super();
		paremeters.put("DriverID", driverID);
		paremeters.put("payOrderNumber", payOrderNumber);
		paremeters.put("orderNumber", orderNumber);
		paremeters.put("strKey",MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// The sign is computed from the map as filled so far, so it must remain the last parameter
		// put.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "selectPayOrderStatus";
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
			entity.setSign(jsonObject.getString("sign"));
			// payStatus is carried in the sign field, payMoney in the version field
			if(jsonObject.has("payStatus")){
				// Replaces the reply's sign read above; without payStatus the entity keeps that
				// sign.
				entity.setSign(jsonObject.getString("payStatus"));
			}
			if(jsonObject.has("payMoney")){
				entity.setVersion(jsonObject.getString("payMoney"));
			}
		} catch (JSONException e) {
			// The entity is still returned, holding only what was set before the failing key, so a
			// missing sign also skips payStatus and payMoney.
			e.printStackTrace();
		}
		return entity;
	}

}
