/*
 * Builds the signed getNotice request for a driver and turns its JSON reply into a
 * SystemMsgEntity. The constructor fills the inherited paremeters map and puts sign last, and
 * getFunctionName supplies the remote function name. results() reads the header and count fields
 * from the top level, then makes one SystemMsgEntity per notice in respResult, carrying only Title
 * and Content.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.SystemMsgEntity;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取系统公告
 */
public class GetNoticeClient extends
		ChauffeurBaseRequest<SystemMsgEntity> {

	public GetNoticeClient(String strKey,String driverID) {
		paremeters.put("driverID",
				driverID);
		
		// The strKey entry is the MD5 digest of SignUtil.STR_KEY, and it is put before sign so
		// that the sign covers it.
		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));

		// Sign must stay the last put: getSign is handed the map as it stands at this point, so
		// any entry added after this line would not be covered.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "getNotice";
	}

	@Override
	public BaseResultEntity<SystemMsgEntity> results(String jsonString) {
		SystemMsgEntity root = new SystemMsgEntity();
		List<SystemMsgEntity> respResult = new ArrayList<SystemMsgEntity>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);

			// getString throws JSONException when a key is absent, so all nine top-level keys read
			// here must be present; one missing key jumps to the outer catch, which sets an empty
			// respResult.
			root.setVersion(jsonObject.getString("version"));
			root.setCharset(jsonObject.getString("charset"));
			root.setRespCode(jsonObject.getString("respCode"));
			root.setRespMessage(jsonObject.getString("respMessage"));
			root.setMethod(jsonObject.getString("RobOrderCount")); //抢单次数
			root.setCurCount(jsonObject.getString("HistoryOrderCount")); //历史订单
			root.setCharset(jsonObject.getString("NotFinishOrderCount"));//未完成订单
			root.setSign(jsonObject.getString("CompanyServiceOrderCount"));//等待服务
			root.setVersion(jsonObject.getString("workStatus"));//工作状态
			
			// Failures while reading the notice array are caught here, for example a missing
			// respResult or an item without Content; the header fields above are kept, but
			// respResult is never set.
			try {
				JSONArray respResultArray = jsonObject.getJSONArray("respResult");
			if(respResultArray.length()>0){
				for(int i = 0;i < respResultArray.length();i++){
					SystemMsgEntity item = new SystemMsgEntity();
					JSONObject itemObject = respResultArray.getJSONObject(i);
					item.setTitle(itemObject.getString("Title"));
					item.setContent(itemObject.getString("Content"));
					respResult.add(item);
				}
			}
			root.setRespResult(respResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			root.setRespResult(new ArrayList<SystemMsgEntity>());
		}

		return root;
	}


}
