/*
 * Request for the UploadFile function: the constructor fills the inherited parameter map with the
 * Base64 image, file name, driver name and order number, then adds the MD5 of the shared key and a
 * signature. The response parser reads only header fields.
 */
package com.selrerex.daijia.driver.util;

import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;
import com.selrerex.daijia.driver.network.ChauffeurBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传照片 (Base64编码的图片, 文件名, 司机姓名, 订单号), 返回只有报文头.
 */
public class UploadFileClient extends ChauffeurBaseRequest<BaseResultEntity<?>> {

	/**
	 * @param bytes 图片的Base64编码
	 * @param FileName 文件名
	 * @param driverName 司机姓名
	 * @param orderNumber 订单号 (没有订单时为空)
	 */
	public UploadFileClient(String bytes, String FileName, String driverName, String orderNumber) {
		super();
		paremeters.put("bytes", bytes);
		paremeters.put("FileName", FileName);
		paremeters.put("driverName", driverName);
		paremeters.put("orderNumber", orderNumber);
		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// Must stay last: the signature is computed over the map as filled so far, so parameters
		// added later are not included.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "UploadFile";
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}
}
