/*
 * Requests one page of a driver's settlement history with the signed DriverSettleHistory call. It
 * parses the reply header and each record in respResult into AccountEntity objects returned as the
 * result list. A missing key anywhere aborts the parse and leaves respResult unset.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.AccountEntity;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机结算历史
 * 
 */
public class DriverSettleHistoryClient extends
		ChauffeurBaseRequest<AccountEntity> {

	public DriverSettleHistoryClient(String driverID, String pageIndex,
			String pageSize) {
		paremeters.put("DriverID", driverID);
		paremeters.put("pageIndex", pageIndex);
		// pageIndex and pageSize are sent as the strings given, with no range check; their base is
		// set by the service.
		paremeters.put("pageSize", pageSize);
		paremeters.put("strKey",MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// Computed over the paging fields, DriverID and strKey; it must stay the last entry.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "DriverSettleHistory";
	}

	@Override
	public BaseResultEntity<AccountEntity> results(String jsonString) {
		BaseResultEntity<AccountEntity> baseResultEntity = new BaseResultEntity<AccountEntity>();
		List<AccountEntity> accountEntities = new ArrayList<AccountEntity>();
		try {
			JSONObject json = new JSONObject(jsonString);
			baseResultEntity.setVersion(json.getString("version"));
			baseResultEntity.setCharset(json.getString("charset"));
			baseResultEntity.setRespCode(json.getString("respCode"));
			baseResultEntity.setRespMessage(json.getString("respMessage"));
			baseResultEntity.setSign(json.getString("sign"));
			// respResult is required; if it is absent the catch fires before the list is attached.
			JSONArray jsonArray = json.getJSONArray("respResult");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					AccountEntity accountEntity = new AccountEntity();
					JSONObject js = jsonArray.getJSONObject(i);
					// Reply names differ from the setters: AccountNumber becomes accountID,
					// IsCheck checkStatus, PayTypeName payType, Money settleMoney.
					accountEntity.setAccountID(js.getString("AccountNumber"));
					accountEntity.setBranchCompanyName(js
							.getString("BranchCompanyName"));
					accountEntity.setCheckStatus(js.getString("IsCheck"));
					accountEntity.setCreateDate(js.getString("CreateDate"));
					accountEntity.setDriverName(js.getString("DriverName"));
					accountEntity.setId(js.getString("ID"));
					accountEntity.setPayType(js.getString("PayTypeName"));
					accountEntity.setSettleMoney(js.getString("Money"));
					accountEntity.setSource(js.getString("Source"));
					accountEntities.add(accountEntity);
				}
			}
			// Set only after every record parsed, so one bad record discards the whole page rather
			// than returning part of it; an empty array gives an empty list.
			baseResultEntity.setRespResult(accountEntities);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return baseResultEntity;
	}

}
