package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.OrderEntity;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for "RobOrder", which is separate from the "RobOrder2" call in RobOrderClient. The reply
 * header and the grabbed order's number are read.
 */
public class RobServiceOrderClient extends ChauffeurBaseRequest<OrderEntity> {
	/**
	 * 抢单
	 * @param OrderNumber
	 * @param DriverID
	 * @param strKey
	 * @param pageIndex
	 * @param pageSize
	 */
	public RobServiceOrderClient(String OrderNumber, String DriverID, String strKey,
			int pageIndex, int pageSize) {
		super();
		paremeters.put("OrderNumber", OrderNumber);
		paremeters.put("DriverID", DriverID);
		paremeters.put("pageIndex", pageIndex);
		paremeters.put("pageSize", pageSize);
		paremeters.put("strKey",MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "RobOrder";
	}

	@Override
	public BaseResultEntity<OrderEntity> results(String jsonString) {
		OrderEntity orderEntity = new OrderEntity();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			orderEntity.setVersion(jsonObject.getString("version"));
			orderEntity.setCharset(jsonObject.getString("charset"));
			orderEntity.setRespCode(jsonObject.getString("respCode"));
			orderEntity.setRespMessage(jsonObject.getString("respMessage"));
			orderEntity.setSign(jsonObject.getString("sign"));
			// The grabbed order's row: RobOrderAdapter reads its number.
			OrderEntity entity = new OrderEntity();
			entity.setOrderNumber(jsonObject.getJSONArray("respResult").getJSONObject(0).getString("OrderNumber"));
			orderEntity.setRespResult(new ArrayList<OrderEntity>());
			orderEntity.getRespResult().add(entity);
		} catch (JSONException e) {
			e.printStackTrace();
			orderEntity.setRespResult(new ArrayList<OrderEntity>());
		}
		return orderEntity;
	}
}
