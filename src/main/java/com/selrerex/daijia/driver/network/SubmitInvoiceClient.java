/*
 * Sends a signed "saveInvoice" request built from applicant, contact, order and mailing details,
 * and reads the five reply header fields into an entity with no result list.
 */
package com.selrerex.daijia.driver.network;

import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitInvoiceClient extends ChauffeurBaseRequest<BaseResultEntity<BaseResultEntity<?>>> {

	/**
	 * 发票申请
	 * @param userId 申请人
	 * @param phoneNumber 联系电话
	 * @param orderNumber 订单号
	 * @param title 发票抬头
	 * @param address 收件人地址
	 * @param userName 收件人
	 * @param strKey MD5加密
	 */
	public SubmitInvoiceClient(String userId, String phoneNumber,
			String orderNumber, String title, String address, String userName,
			String strKey) {
		super();
		paremeters.put("userId", userId);
		paremeters.put("phoneNumber", phoneNumber);
		paremeters.put("title", title);
		paremeters.put("address", address);
		// The orderNumber argument is sent under the capitalised key "OrderNumber".
		paremeters.put("OrderNumber", orderNumber);
		paremeters.put("userName", userName);
		paremeters.put("strKey",MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// Putting the sign last keeps all six request fields and strKey inside the map given to
		// SignUtil.getSign.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "saveInvoice";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<BaseResultEntity<?>>> results(String jsonString) {
		BaseResultEntity<BaseResultEntity<BaseResultEntity<?>>> entity = new BaseResultEntity<BaseResultEntity<BaseResultEntity<?>>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			entity.setVersion(jsonObject.getString("version"));
			entity.setCharset(jsonObject.getString("charset"));
			entity.setRespCode(jsonObject.getString("respCode"));
			entity.setRespMessage(jsonObject.getString("respMessage"));
			entity.setSign(jsonObject.getString("sign"));
		} catch (JSONException e) {
			// A parse failure still returns the entity, holding just the header fields read before
			// the failing key, or none if the string is not valid JSON.
			e.printStackTrace();
		}
		return entity;
	}

}
