/*
 * Sends a signed "UploadOrderPosition" request carrying a file payload, its file name and an order
 * number, and reads the five reply header fields into an entity with no result list.
 */
package com.selrerex.daijia.driver.network;

import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadOrderPositionClient extends ChauffeurBaseRequest<BaseResultEntity<BaseResultEntity<?>>> {
	/**
	 * 开始行程 上传封面图
	 * @param bytes
	 * @param FileName
	 * @param orderNumber
	 */
	public UploadOrderPositionClient(Object bytes, String FileName, String orderNumber) {
		super();
		// The payload is stored as the caller's Object, with no encoding here, and is part of the
		// map given to SignUtil.getSign.
		paremeters.put("bytes", bytes);
		paremeters.put("FileName", FileName);
		paremeters.put("orderNumber", orderNumber);
		paremeters.put("strKey",MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "UploadOrderPosition";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<BaseResultEntity<?>>> results(
			String jsonString) {
		BaseResultEntity<BaseResultEntity<BaseResultEntity<?>>> entity = new BaseResultEntity<BaseResultEntity<BaseResultEntity<?>>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			entity.setVersion(jsonObject.getString("version"));
			entity.setCharset(jsonObject.getString("charset"));
			entity.setRespCode(jsonObject.getString("respCode"));
			entity.setRespMessage(jsonObject.getString("respMessage"));
			entity.setSign(jsonObject.getString("sign"));
		} catch (JSONException e) {
			// The entity is returned even after a parse failure, with only the fields read before
			// it.
			e.printStackTrace();
		}
		return entity;
	}

}
