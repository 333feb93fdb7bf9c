/*
 * Tells the finshServiceOrder function that a driver has finished a service order at a given
 * price, and reads back only the response envelope. The constructor puts driverID, orderNumber and
 * orderPrice, then the strKey digest, then the sign over those entries.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.OrderEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机完成代驾订单了
 */
public class FinishServiceOrderClient extends ChauffeurBaseRequest<OrderEntity> {

    public FinishServiceOrderClient(String driverID, String orderNumber,
                                    String orderPrice, String strKey) {
        paremeters.put("driverID", driverID);
        paremeters.put("orderNumber", orderNumber);
        paremeters.put("orderPrice", orderPrice);

        paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
        paremeters.put("sign", SignUtil.getSign(paremeters));
    }

    @Override
    public String getFunctionName() {
        return "finshServiceOrder";
    }

    @Override
    public OrderEntity results(String jsonString) {
        OrderEntity root = new OrderEntity();
        // A missing envelope key throws inside the try. The returned root then has the later
        // fields unset, rather than the call failing.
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
