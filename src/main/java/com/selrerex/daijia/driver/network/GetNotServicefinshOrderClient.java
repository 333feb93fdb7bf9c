/*
 * Fetches one page of a driver's service orders from getwaitServiceOrder and parses them. The
 * constructor puts driverID, pageIndex, pageSize and the strKey digest, computes the sign, and
 * only then adds orderStatus fixed at 3. results copies the envelope and sumCount and turns each
 * respResult element into an OrderEntity with service fields such as company, remark, service
 * content and type name. It sets respResult to a list in every path.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.OrderEntity;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代驾中的订单请求
 *
 */
public class GetNotServicefinshOrderClient extends
        ChauffeurBaseRequest<OrderEntity> {

    public GetNotServicefinshOrderClient(String driverID, String strKey,
                                         int pageIndex, int pageSize) {
        paremeters.put("driverID", driverID);
        paremeters.put("pageIndex", pageIndex);
        paremeters.put("pageSize", pageSize);
        paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
        paremeters.put("sign", SignUtil.getSign(paremeters));
        // This is put after getSign has run, so orderStatus was not in the map when the sign was
        // computed. Moving it above the sign line changes the set of entries the sign is computed
        // over.
        paremeters.put("orderStatus", "3");
    }

    @Override
    public String getFunctionName() {
        return "getwaitServiceOrder";
    }

    @Override
    public BaseResultEntity<OrderEntity> results(String jsonString) {
        OrderEntity root = new OrderEntity();
        List<OrderEntity> orderList = new ArrayList<OrderEntity>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            root.setVersion(jsonObject.getString("version"));
            root.setCharset(jsonObject.getString("charset"));
            root.setRespCode(jsonObject.getString("respCode"));
            root.setRespMessage(jsonObject.getString("respMessage"));
            root.setSign(jsonObject.getString("sign"));
            // Unlike the other order lists, no curCount is read here, only sumCount.
            root.setSumCount(jsonObject.getString("sumCount"));

            JSONArray array = jsonObject.getJSONArray("respResult");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    OrderEntity item = new OrderEntity();

                    JSONObject jsonItem = array.getJSONObject(i);
                    item.setDriverID(jsonItem.getString("DriverID"));
                    // Here the driver phone comes from the PhoneNumber key. Status and price come
                    // from OrderStatus and OrderPrice, with different capitalisation from the
                    // other order replies.
                    item.setDriverPhoneNumber(jsonItem.getString("PhoneNumber"));
                    item.setUserPhoneNumber(jsonItem
                            .getString("UserPhoneNumber"));
                    item.setUserName(jsonItem.getString("UserName"));
                    item.setOrderNumber(jsonItem.getString("OrderNumber"));
                    item.setStartAddress(jsonItem.getString("StartAddress"));
                    item.setStartDate(jsonItem.getString("StartDate"));
                    item.setEndDate(jsonItem.getString("EndDate"));
                    item.setOrderstatus(jsonItem.getString("OrderStatus"));
                    item.setOrderprice(jsonItem.getString("OrderPrice"));
                    item.setStatusName(jsonItem.getString("statusName"));
                    // Mileage is the only optional key in these rows. PlateNumber, Remark and the
                    // other keys below are required, and a missing one throws.
                    if(jsonItem.has("Mileage")){
                        item.setMileage(jsonItem.getString("Mileage"));
                    }
                    item.setPlateNumber(jsonItem.getString("PlateNumber"));
                    item.setRemark(jsonItem.getString("Remark"));
                    item.setCompanyName(jsonItem.getString("CompanyName"));
                    item.setServiceContent(jsonItem.getString("ServiceContent"));
                    item.setTypeName(jsonItem.getString("TypeName"));
                    orderList.add(item);
                }
            }
            root.setRespResult(orderList);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error discards the rows already built and returns an empty list.
            root.setRespResult(new ArrayList<OrderEntity>());
        }
        return root;
    }
}
