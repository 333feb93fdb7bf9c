/*
 * Fetches one page of the driver's unfinished orders from getNotfinshOrder and parses them. The
 * constructor puts driverID, pageIndex, pageSize and the strKey digest into the inherited
 * paremeters map, then the sign over those entries. results copies the envelope with curCount,
 * sumCount and the optional uploadPicture value. It then builds one OrderEntity per respResult
 * element, with pricing fields such as free mileage, start mileage, coupon and promotion money,
 * and sets respResult to a list in every path.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.OrderEntity;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotfinshOrderClient extends ChauffeurBaseRequest<OrderEntity> {

	public GetNotfinshOrderClient(String driverID, String strKey,
			int pageIndex, int pageSize) {
		paremeters.put("driverID", driverID);
		paremeters.put("pageIndex", pageIndex);
		paremeters.put("pageSize", pageSize);

		paremeters.put("strKey", MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// This stays last so that every request parameter is already in the map when getSign
		// computes the signature.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "getNotfinshOrder";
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
			root.setCurCount(jsonObject.getString("curCount"));
			root.setSumCount(jsonObject.getString("sumCount"));
			root.setRespMessage(jsonObject.getString("respMessage"));
			root.setSign(jsonObject.getString("sign"));
			// the uploadPicture value is carried in the method field
			if (jsonObject.has("uploadPicture")) {
				root.setMethod(jsonObject.getString("uploadPicture"));
			}

			// A missing respResult throws, which ends in the catch with an empty list.
			JSONArray array = jsonObject.getJSONArray("respResult");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					OrderEntity item = new OrderEntity();

					JSONObject jsonItem = array.getJSONObject(i);
					item.setOrderID(jsonItem.getString("OrderID"));
					item.setDriverID(jsonItem.getString("DriverID"));
					item.setDriverPhoneNumber(jsonItem
							.getString("DriverPhoneNumber"));
					// The user phone prefers ContactUser, which is used when it is present and
					// ValidateUtil.isNull returns false for it. Otherwise UserPhoneNumber is read,
					// and that key must then exist. For example, a ContactUser that isNull judges
					// null falls back to UserPhoneNumber.
					if(jsonItem.has("ContactUser")){
						String ContactUser = jsonItem.getString("ContactUser");
						if(ValidateUtil.isNull(ContactUser)){
							item.setUserPhoneNumber(jsonItem.getString("UserPhoneNumber"));
						}else{
							item.setUserPhoneNumber(ContactUser);
						}
					}else{
						item.setUserPhoneNumber(jsonItem.getString("UserPhoneNumber"));
					}
					item.setUserName(jsonItem.getString("UserName"));
					item.setOrderNumber(jsonItem.getString("OrderNumber"));
					item.setStartLongitude(jsonItem
							.getString("StartLongitude"));
					item.setStartLatitude(jsonItem.getString("StartLatitude"));
					item.setStartAddress(jsonItem.getString("StartAddress"));
					item.setEndLongitude(jsonItem.getString("EndLongitude"));
					item.setEndLatitude(jsonItem.getString("EndLatitude"));
					item.setEndAddress(jsonItem.getString("EndAddress"));
					item.setStartDate(jsonItem.getString("StartDate"));
					item.setEndDate(jsonItem.getString("EndDate"));
					item.setOrderstatus(jsonItem.getString("Orderstatus"));
					// statusName is read with a lower-case s, unlike the other keys in the row.
					item.setStatusName(jsonItem.getString("statusName"));
					item.setPayType(jsonItem.getString("PayType"));
					item.setDiscount(jsonItem.getString("Discount"));
					item.setOrderprice(jsonItem.getString("Orderprice"));
					item.setMileage(jsonItem.getString("Mileage"));
					item.setUsedTime(jsonItem.getString("UsedTime"));
					item.setLoginName(jsonItem.getString("LoginName"));
					// FreeMileage, StartMileage, AppCoupon, CompanyName and CompanyId are required
					// here, and a row missing any of them aborts the whole page.
					item.setFreeMileage(jsonItem.getString("FreeMileage"));
					item.setStartMileage(jsonItem.getString("StartMileage"));
					item.setAppCoupon(jsonItem.getString("AppCoupon"));
					item.setCompanyName(jsonItem.getString("CompanyName"));
					item.setCompanyId(jsonItem.getString("CompanyId"));
					// The wire key PromotionMoney is stored through setPromotionPrice.
					item.setPromotionPrice(jsonItem.getString("PromotionMoney"));

                    // ReachAddress, PlateNumber and Note are optional in these rows.
                    if(jsonItem.has("Note")){
                        item.setNote(jsonItem.getString("Note"));
                    }
                    if(jsonItem.has("ReachAddress")){
                        item.setReachAddress(jsonItem.getString("ReachAddress"));
                    }
                    if(jsonItem.has("PlateNumber")){
                        item.setPlateNumber(jsonItem.getString("PlateNumber"));
                    }
					orderList.add(item);
				}
			}
			root.setRespResult(orderList);
		} catch (JSONException e) {
			e.printStackTrace();
			// Rows parsed before the error are dropped. The method field keeps uploadPicture only
			// if it was read before the exception.
			root.setRespResult(new ArrayList<OrderEntity>());
		}
		return root;
	}
}
