/*
 * Requests one page of a driver's system messages with a signed getSystemMsg call and maps the
 * reply into a SystemMsgEntity. The top level holds the header, RobOrderCount in the method field,
 * and the page counters. When respCode is "000", each message becomes a SystemMsgEntity in
 * respResult with its ID, title, content, push flag, date and read flag.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.SystemMsgEntity;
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
 * 获取系统消息
 */
public class GetSystemMsgClient extends
		ChauffeurBaseRequest<SystemMsgEntity> {

	public GetSystemMsgClient(String driverID, String strKey,
			int pageIndex, int pageSize) {
		paremeters.put("driverID",
				driverID);

		paremeters.put("pageIndex", pageIndex);

		paremeters.put("pageSize", pageSize);
		
		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));

		// The sign is taken over the map as filled above, including the int page values, so it
		// must come after every signed put.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "getSystemMsg";
	}

	@Override
	public BaseResultEntity<SystemMsgEntity> results(String jsonString) {
		SystemMsgEntity root = new SystemMsgEntity();
		List<SystemMsgEntity> respResult = new ArrayList<SystemMsgEntity>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			// All eight top-level keys, curCount and sumCount among them, are read before respCode
			// is checked. A reply lacking any of them, even an error reply, therefore ends in the
			// catch with an empty list.
			root.setVersion(jsonObject.getString("version"));
			root.setCharset(jsonObject.getString("charset"));
			root.setRespCode(jsonObject.getString("respCode"));
			root.setRespMessage(jsonObject.getString("respMessage"));
			root.setSign(jsonObject.getString("sign"));
			root.setMethod(jsonObject.getString("RobOrderCount"));
			root.setCurCount(jsonObject.getString("curCount")); // 当前页
			root.setSumCount(jsonObject.getString("sumCount")); // 总页数
			
			// Messages are parsed only when respCode is non-empty and equals "000"; for any other
			// code, respResult stays unset rather than empty.
			if(!(ValidateUtil.isNull(jsonObject.getString("respCode")))&&jsonObject.getString("respCode").equals("000")){
				
				JSONArray respResultArray = jsonObject.getJSONArray("respResult");
				if(respResultArray.length()>0){
					for(int i = 0;i < respResultArray.length();i++){
						SystemMsgEntity item = new SystemMsgEntity();
						
						JSONObject itemObject = respResultArray.getJSONObject(i);
						// Every message key is required. One missing key in any item sends control
						// to the catch, which replaces the partly built list with an empty one.
						item.setSystemMsgID(itemObject.getString("SystemMsgID"));//id
						item.setTitle(itemObject.getString("Title"));//标题
						item.setContent(itemObject.getString("Content"));//内容
						item.setIspush(itemObject.getString("Ispush"));
						item.setDate(itemObject.getString("Date"));// 接收时间
						item.setIsRead(itemObject.getString("IsRead"));// 是否已读
						
						respResult.add(item);
					}
				}
				root.setRespResult(respResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			root.setRespResult(new ArrayList<SystemMsgEntity>());
		}

		return root;
	}

}
