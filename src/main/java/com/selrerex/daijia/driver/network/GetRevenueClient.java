/*
 * Sends the signed getRevenue request for one page of a driver's account records and parses the
 * reply into a GetRevenueEntity. The header, the balance and the deposit are always read from the
 * top level. The page counters and the record list are read only when respCode is "000". Each
 * record becomes its own GetRevenueEntity inside respResult.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.GetRevenueEntity;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取账目信息
 */
public class GetRevenueClient extends
		ChauffeurBaseRequest<GetRevenueEntity> {

	public GetRevenueClient(String driverID, String pageIndex,
			String pageSize, String strKey) {
		paremeters.put("driverID",
				driverID);

		// Unlike the other paged clients in this package, pageIndex and pageSize arrive here as
		// strings and are sent as given.
		paremeters.put("pageIndex", pageIndex);

		paremeters.put("pageSize", pageSize);
		
		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));

		// Sign is computed last so that driverID, pageIndex, pageSize and strKey are already in
		// the map when getSign receives it.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "getRevenue";
	}

	@Override
	public BaseResultEntity<GetRevenueEntity> results(String jsonString) {
		GetRevenueEntity root = new GetRevenueEntity();
		List<GetRevenueEntity> respResult = new ArrayList<GetRevenueEntity>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			root.setVersion(jsonObject.getString("version"));
			root.setCharset(jsonObject.getString("charset"));
			root.setRespCode(jsonObject.getString("respCode"));
			root.setRespMessage(jsonObject.getString("respMessage"));
			root.setMethod(jsonObject.getString("Blance"));//余额
			root.setCharset(jsonObject.getString("YaMoney"));//押金, AccountActivity shows it as getCharset()
			root.setSign(jsonObject.getString("sign"));
			
			
			// Any failure in the page block is dropped here without a trace, for example a record
			// missing Balance. The header fields stay filled, but respResult is left unset.
			try {
				// The page data is read only for a non-empty respCode equal to "000". Any other
				// code leaves curCount, sumCount and respResult unset, so callers must check
				// respCode before reading them.
				if (!ValidateUtil.isNull(jsonObject.getString("respCode"))&&jsonObject.getString("respCode").equals("000")) {
					root.setCurCount(jsonObject.getString("curCount")); // 当前页
					root.setSumCount(jsonObject.getString("sumCount")); // 总页数

					JSONArray respResultArray = jsonObject.getJSONArray("respResult");
					if (respResultArray.length() > 0) {
						for (int i = 0; i < respResultArray.length(); i++) {
							GetRevenueEntity item = new GetRevenueEntity();
							JSONObject itemObject = respResultArray.getJSONObject(i);
							item.setRevenueID(itemObject.getString("RevenueID"));//id
							item.setDriverID(itemObject.getString("DriverID"));//司机ID
							item.setRevenuePrice(itemObject.getString("RevenuePrice"));//总收益
							item.setPayPrice(itemObject.getString("PayPrice"));//支出
							item.setCreateDate(itemObject.getString("CreateDate"));//日期
							item.setName(itemObject.getString("Name"));
							item.setBalance(itemObject.getString("Balance"));
							item.setType(itemObject.getString("Type"));
							// isCheck is the only optional record key. When it is absent, the
							// item's isCheck keeps the entity's default, while every other key
							// here is required through getString.
							if(itemObject.has("isCheck")){
								item.setIsCheck(itemObject.getString("isCheck"));//是否已提现
							}
							respResult.add(item);
						}
					}
					root.setRespResult(respResult);
				}
			} catch (Exception e) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure in the header block reaches this point, such as an unparsable body or
			// a missing Blance or YaMoney key. It gives an empty list.
			root.setRespResult(new ArrayList<GetRevenueEntity>());
		}

		return root;
	}

}
