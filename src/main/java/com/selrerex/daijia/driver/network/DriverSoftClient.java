/*
 * Sends a driver's content to the DriverSoft function and reads back only the response envelope.
 * The constructor fills the inherited paremeters map with driverID and Content, then the strKey
 * digest, and last a sign computed over the map so far. results parses the reply into a
 * BaseResultEntity.
 */
package com.selrerex.daijia.driver.network;

import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverSoftClient extends ChauffeurBaseRequest<BaseResultEntity<?>> {

    public DriverSoftClient(String driverID, String Content, String strKey) {
        paremeters.put("driverID", driverID);
        paremeters.put("Content", Content);
        // The strKey entry is the MD5 digest of SignUtil.STR_KEY. It is put before the sign so
        // that getSign receives it in the map.
        paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
        paremeters.put("sign", SignUtil.getSign(paremeters));
    }

    @Override
    public String getFunctionName() {
        return "DriverSoft";
    }

    @Override
    public BaseResultEntity<BaseResultEntity<?>> results(String jsonString) {
        // This is a raw BaseResultEntity. A missing key makes getString throw, and the catch then
        // returns root with only the fields set before that key.
        BaseResultEntity root = new BaseResultEntity();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            root.setVersion(jsonObject.getString("version"));
            root.setCharset(jsonObject.getString("charset"));
            root.setRespCode(jsonObject.getString("respCode"));
            root.setRespMessage(jsonObject.getString("respMessage"));
            root.setSign(jsonObject.getString("sign"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }
}
