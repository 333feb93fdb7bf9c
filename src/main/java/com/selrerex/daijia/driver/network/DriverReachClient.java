/*
 * Sends the signed driverReach request for an order and address and flattens the reply into a
 * BaseEntity. The header fields, AppCoupon, respResult and blance are required. The price,
 * wait-price and coupon lists are then parsed independently, each absorbing its own errors. The
 * result wraps one inner BaseEntity holding the balance and the three lists as the sole item of
 * respResult.
 */
package com.selrerex.daijia.driver.network;

import com.selrerex.daijia.driver.entity.BaseEntity;
import com.selrerex.daijia.driver.entity.CouponEntity;
import com.selrerex.daijia.driver.entity.PriceListEntity;
import com.selrerex.daijia.driver.entity.WaitPriceEntity;
import com.infinite.uitls.MD5;
import com.infinite.uitls.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取司机到达地接口
 * 
 */
public class DriverReachClient extends
		ChauffeurBaseRequest<BaseEntity> {

	public DriverReachClient(String orderNumber, String strKey,
			String strAddressID, String driverPhoneKey, String deviceNumber) {
		paremeters.put("OrderNumber", orderNumber);
		paremeters.put("DriverPhoneKey", driverPhoneKey);
		paremeters.put("DeviceNumber", deviceNumber);
		paremeters.put("strAddressID", strAddressID);
		paremeters.put("strKey",MD5.getIntance().getMD5ofStr(SignUtil.STR_KEY));
		// Signs OrderNumber, DriverPhoneKey, DeviceNumber, strAddressID and strKey; nothing is
		// added afterwards.
		paremeters.put("sign", SignUtil.getSign(paremeters));
	}

	@Override
	public String getFunctionName() {
		return "driverReach";
	}

	@Override
	public BaseEntity results(String jsonString) {
		BaseEntity baseResultEntity = new BaseEntity();
		List<PriceListEntity> priceListEntities = new ArrayList<PriceListEntity>();
		List<CouponEntity> couponEntities = new ArrayList<CouponEntity>();
		List<WaitPriceEntity> waitPriceEntities = new ArrayList<WaitPriceEntity>();
		try {
			BaseEntity accountPriceEntity = new BaseEntity();
			JSONObject jsonObject = new JSONObject(jsonString);
			baseResultEntity.setVersion(jsonObject.getString("version"));
			baseResultEntity.setCharset(jsonObject.getString("charset"));
			baseResultEntity.setRespCode(jsonObject.getString("respCode"));
			// AppCoupon is stored through setMethod.
			baseResultEntity.setMethod(jsonObject.getString("AppCoupon"));
			baseResultEntity.setRespMessage(jsonObject.getString("respMessage"));
			// respResult and blance are required: if either is missing, control goes to the outer
			// catch and the result's respResult is never set.
			JSONArray jsonArray = jsonObject.getJSONArray("respResult");
			accountPriceEntity.setBlance(jsonObject.getString("blance"));
			List<BaseEntity> accountList=new ArrayList<BaseEntity>();
			// Each list has its own silent catch-all: items parsed before a bad element stay and
			// the rest are dropped. If the third price entry lacks Mileage, two price entries are
			// kept.
			try{
				if(jsonArray.length() > 0){
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject js = jsonArray.getJSONObject(i);
						PriceListEntity priceListEntity = new PriceListEntity();
						priceListEntity.setStartTime(js.getString("StartTime"));
						priceListEntity.setEndTime(js.getString("EndTime"));
						priceListEntity.setMileage(js.getString("Mileage"));
						priceListEntity.setAddPrice(js.getString("AddPrice"));
						priceListEntity.setPrice(js.getString("Price"));
						priceListEntity.setAddMileage(js.getString("AddMileage"));
						priceListEntity.setCompanyId(js.getString("CompanyId"));
						priceListEntities.add(priceListEntity);
					}
				}
			}catch (Exception e) {
			}
			try{
				// WaitPrice may be absent, in which case the wait-price list stays empty.
				JSONArray waitRoot = jsonObject.getJSONArray("WaitPrice");
				if (waitRoot.length() > 0) {
					for (int i = 0; i < waitRoot.length(); i++) {
						JSONObject js = waitRoot.getJSONObject(i);
						WaitPriceEntity waitPriceEntity = new WaitPriceEntity();
						waitPriceEntity.setWaitPriceID(js.getString("WaitPriceID"));
						waitPriceEntity.setTime(js.getString("Time"));
						waitPriceEntity.setPrice(js.getString("Price"));
						waitPriceEntity.setAddPrice(js.getString("AddPrice"));
						waitPriceEntity.setAddTime(js.getString("AddTime"));
						waitPriceEntity.setCompanyID(js.getString("CompanyId"));
						waitPriceEntities.add(waitPriceEntity);
					}
				}
			}catch(Exception e){
			}
			try {
				JSONArray couponArray = jsonObject.getJSONArray("UserConpon");
				// The first element is compared with the String "{}", so the loop is skipped only
				// when the array carries that string.
				if(couponArray.length() > 0 && !couponArray.get(0).equals("{}")){
					for (int i = 0; i < couponArray.length(); i++) {
						JSONObject js = couponArray.getJSONObject(i);
						CouponEntity couponEntity = new CouponEntity();
						couponEntity.setCouponNumber(js
								.getString("CouponNumber"));
						couponEntity.setSourceName(js.getString("SourceName"));
						couponEntity.setCouponFee(js.getString("CouponFee"));
						couponEntities.add(couponEntity);
					}
				}
			} catch (Exception e) {
			}
			// All three lists are attached even when empty, so the single account entry never
			// holds null lists.
			accountPriceEntity.setWaitPriceList(waitPriceEntities);
			accountPriceEntity.setPriceList(priceListEntities);
			accountPriceEntity.setCouponList(couponEntities);
			accountList.add(accountPriceEntity);
			baseResultEntity.setRespResult(accountList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return baseResultEntity;
	}

}
