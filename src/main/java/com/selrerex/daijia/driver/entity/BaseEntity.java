/*
 * Carries one server result, extending the library BaseResultEntity with itself as the type
 * argument, and bundles several optional lists (customers, drivers, wait prices, prices, payment
 * types, coupons) plus a balance string. Every field starts null and stays null until its setter
 * runs, so callers check a list before iterating it. The public string constants are key names
 * kept beside the fields, and none of them is read inside this class.
 */
package com.selrerex.daijia.driver.entity;

import com.infinite.network.result.BaseResultEntity;

import java.util.List;

public class BaseEntity extends BaseResultEntity<BaseEntity> {
	public static final String DRIVERLIST = "driverList";
	public static final String WAITPRICE = "WaitPrice";
	public static final String PAYTYPE = "PayType";
	public static final String USERCONPON = "UserConpon";
	public static final String BLANCE = "blance";// 用户余额
	/**
	 * Fixed serialization id: if instances are serialized, changing this value makes earlier
	 * serialized forms of the class unreadable.
	 */
	private static final long serialVersionUID = -3543218973138172374L;
	private List<CustomerEntity> cutsomerList;
	private List<DriverLoginEntity> driverList;
	private List<WaitPriceEntity> waitPriceList;
	private List<PriceListEntity> priceList;
	private List<PayTypeEntity> payTypeList;
	private List<CouponEntity> couponList;
	/**
	 * Held as text rather than a number, so any arithmetic needs parsing first, and a null or
	 * empty value must be handled before that parse.
	 */
	private String blance;

	public List<CustomerEntity> getCutsomerList() {
		return cutsomerList;
	}

	public void setCutsomerList(List<CustomerEntity> cutsomerList) {
		this.cutsomerList = cutsomerList;
	}

	public List<DriverLoginEntity> getDriverList() {
		return driverList;
	}

	public void setDriverList(List<DriverLoginEntity> driverList) {
		this.driverList = driverList;
	}

	public List<WaitPriceEntity> getWaitPriceList() {
		return waitPriceList;
	}

	public void setWaitPriceList(List<WaitPriceEntity> waitPriceList) {
		this.waitPriceList = waitPriceList;
	}

	public List<PriceListEntity> getPriceList() {
		return priceList;
	}

	public void setPriceList(List<PriceListEntity> priceList) {
		this.priceList = priceList;
	}

	public List<PayTypeEntity> getPayTypeList() {
		return payTypeList;
	}

	public void setPayTypeList(List<PayTypeEntity> payTypeList) {
		this.payTypeList = payTypeList;
	}

	public List<CouponEntity> getCouponList() {
		return couponList;
	}

	public void setCouponList(List<CouponEntity> couponList) {
		this.couponList = couponList;
	}

	public String getBlance() {
		return blance;
	}

	public void setBlance(String blance) {
		this.blance = blance;
	}


}
