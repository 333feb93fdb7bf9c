/*
 * Requests one page of a driver's orders that are waiting for service, using a signed
 * getwaitServiceOrder call. The call also carries an extra orderStatus of "1". The reply becomes
 * an OrderEntity with header and page counters and one OrderEntity per order in respResult. Its
 * key names differ from getwaitOrder's, and it adds plate number, remark, company, service content
 * and type name.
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
 * 获取等待服务的订单
 */
public class GetwaitServiceOrderClient extends
		ChauffeurBaseRequest<OrderEntity> {

	public GetwaitServiceOrderClient(String driverID, String strKey, int pageIndex,
			int pageSize) {
		paremeters.put("driverID", driverID);
		
		paremeters.put("pageIndex", pageIndex);
		
		paremeters.put("pageSize", pageSize);
		
		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		
		paremeters.put("sign", SignUtil.getSign(paremeters));
		
		// 订单状态，不参与签名
		paremeters.put("orderStatus", "1");
	}

	@Override
	public String getFunctionName() {
		return "getwaitServiceOrder";
	}

	@Override
	public BaseResultEntity<OrderEntity> results(String jsonString) {
		OrderEntity root = new OrderEntity();
		List<OrderEntity> orderList = new ArrayList<OrderEntity>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			root.setVersion(jsonObject.getString("version"));
			root.setCharset(jsonObject.getString("charset"));
			root.setRespCode(jsonObject.getString("respCode"));
			root.setRespMessage(jsonObject.getString("respMessage"));
			// The page counters and sign are read before respResult, regardless of respCode; a
			// reply without them ends in the catch with an empty list.
			root.setCurCount(jsonObject.getString("curCount"));//当前页
			root.setSumCount(jsonObject.getString("sumCount"));//总页数
			root.setSign(jsonObject.getString("sign"));
			
			JSONArray respResultArray = jsonObject.getJSONArray("respResult");
			if(respResultArray.length()>0){
				for(int i = 0;i < respResultArray.length();i++){
					OrderEntity item = new OrderEntity();
					JSONObject itemObject = respResultArray.getJSONObject(i);
					item.setDriverID(itemObject.getString("DriverID"));
					// This reply's keys differ from getwaitOrder: the driver phone comes from
					// PhoneNumber, status and price come from OrderStatus and OrderPrice, and no
					// OrderID, coordinates or end address are read.
					item.setDriverPhoneNumber(itemObject.getString("PhoneNumber"));
					item.setUserPhoneNumber(itemObject.getString("UserPhoneNumber"));
					item.setUserName(itemObject.getString("UserName"));
					item.setOrderNumber(itemObject.getString("OrderNumber"));
					item.setStartAddress(itemObject.getString("StartAddress"));

					item.setStartDate(itemObject.getString("StartDate"));
					item.setEndDate(itemObject.getString("EndDate"));
					item.setOrderstatus(itemObject.getString("OrderStatus"));

					item.setOrderprice(itemObject.getString("OrderPrice"));
					// Mileage is the only optional order key. When it is missing, the item keeps
					// the entity's default mileage instead of failing the page.
					if(itemObject.has("Mileage")){
						item.setMileage(itemObject.getString("Mileage"));
					}
					// The five service fields below are required. A missing one aborts the whole
					// page, and the catch then returns an empty list.
					item.setPlateNumber(itemObject.getString("PlateNumber"));//车牌号
					item.setRemark(itemObject.getString("Remark"));//备注
					item.setCompanyName(itemObject.getString("CompanyName"));//服务公司名称
					item.setServiceContent(itemObject.getString("ServiceContent"));//服务内容
					item.setTypeName(itemObject.getString("TypeName"));//服务类型名称
					orderList.add(item);
				}
			}
			
			root.setRespResult(orderList);
		} catch (JSONException e) {
			e.printStackTrace();
			root.setRespResult(new ArrayList<OrderEntity>());
		}

		return root;
	}

}
