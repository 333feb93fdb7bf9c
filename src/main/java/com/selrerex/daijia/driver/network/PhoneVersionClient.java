/*
 * Checks for a newer driver app with a signed phoneVersionDriver call that carries the client's
 * version code and version. The reply header is always read into a VersionUpdateEntity. The page
 * counters and the list of available versions, each with name, code, upgrade flag, download URL
 * and note, are read only in the branch guarded by respCode.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.VersionUpdateEntity;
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
 * 手机版本检测
 */
public class PhoneVersionClient extends
		ChauffeurBaseRequest<VersionUpdateEntity> {

	public PhoneVersionClient(String versionCode,
			String clientVersion, String strKey) {
		paremeters.put("versionCode",
				versionCode);

		paremeters.put("clientVersion", clientVersion);

		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));

		// Sign is computed after versionCode, clientVersion and strKey are in the map, so all
		// three are signed.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "phoneVersionDriver";
	}

	@Override
	public BaseResultEntity<VersionUpdateEntity> results(String jsonString) {
		VersionUpdateEntity root = new VersionUpdateEntity();
		List<VersionUpdateEntity> respResult = new ArrayList<VersionUpdateEntity>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			root.setVersion(jsonObject.getString("version"));
			root.setCharset(jsonObject.getString("charset"));
			root.setRespCode(jsonObject.getString("respCode"));
			root.setRespMessage(jsonObject.getString("respMessage"));
			root.setSign(jsonObject.getString("sign"));
			// The version list is read only when respCode is non-empty and not "200". A "200"
			// reply keeps just the header fields, with respResult unset.
			if(!(ValidateUtil.isNull(jsonObject.getString("respCode")))&&!jsonObject.getString("respCode").equals("200")){
				// Inside the branch, curCount, sumCount and respResult are required; if any is
				// missing, the catch sets an empty list.
				root.setCurCount(jsonObject.getString("curCount"));
				root.setSumCount(jsonObject.getString("sumCount"));

				JSONArray respResultArray = jsonObject.getJSONArray("respResult");

				if(respResultArray.length()>0){
					for(int i = 0;i < respResultArray.length();i++){
						VersionUpdateEntity item = new VersionUpdateEntity();
						
						JSONObject itemObject = respResultArray.getJSONObject(i);

						// All six version keys are read as strings and are required. A missing one
						// in any item replaces the whole list with an empty one.
						item.setVersionCode(itemObject.getString("versionCode"));
						
						item.setVersionName(itemObject.getString("versionName"));
						
						item.setUpgrade(itemObject.getString("upgrade"));
						
						item.setClientUrl(itemObject.getString("clientUrl"));
						
						item.setClientVersion(itemObject.getString("clientVersion"));
						
						item.setNote(itemObject.getString("note"));
						
						respResult.add(item);
					}
				}
				root.setRespResult(respResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			root.setRespResult(new ArrayList<VersionUpdateEntity>());
		}

		return root;
	}

}
