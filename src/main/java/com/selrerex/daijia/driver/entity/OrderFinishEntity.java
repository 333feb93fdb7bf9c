/*
 * Collects the data of a finished order as strings: times, mileage, wait time and fee, amounts,
 * payment type, coupon, end position and address, user balance, and wait durations. Every instance
 * field carries Gson's @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation reads
 * and writes all of them, and a field added without the annotation would be silently left out of
 * that JSON. The class has no logic and only the implicit constructor, so callers fill the fields
 * through setters. Key constants exist for only five fields plus an "_id" key, and the table and
 * file names share one string.
 */
package com.selrerex.daijia.driver.entity;

import com.google.gson.annotations.Expose;

public class OrderFinishEntity {
	public static final String TABLE_NAME = "order_finish";
	public static final String FILE_NAME = "order_finish";
	public static final String ID = "_id";
	public static final String ORDERNUMBER = "orderNumber";
	public static final String STARTDATE = "startDate";
	public static final String ENDDATE = "endDate";
	public static final String MILEAGE = "mileage";
	public static final String WAITDATE = "waitDate";
	@Expose
	private String orderNumber;
	@Expose
	private String startDate;// 开始时间
	@Expose
	private String endDate;// 结束时间
	@Expose
	private String money;// 花费
	@Expose
	private String mileage;// 里程
	@Expose
	private String waitDate;// 等待时间
	@Expose
	private String waitMoney;// 等待费用
	@Expose
	private String payType;
	/**
	 * Stored separately from money and couponMoney, and nothing here keeps the three consistent,
	 * so the code that sets them must do the arithmetic.
	 */
	@Expose
	private String payMoney;
	@Expose
	private String couponNumber;// 优惠卷号码
	@Expose
	private String endLatitude;
	/**
	 * Coordinates are strings, so the writer picks the format; Double.parseDouble is needed before
	 * any distance math and throws on null or empty input.
	 */
	@Expose
	private String endLongitude;
	@Expose
	private String endAddress;
	@Expose
	private String userBalance;
	@Expose
	private String payTypeName;
	@Expose
	private String couponMoney;
	@Expose
	private String startWaitTime;//等待时长
	@Expose
	private String pauseWaitTime;//暂停等待时长
	
	public String getStartWaitTime() {
		return startWaitTime;
	}

	public void setStartWaitTime(String startWaitTime) {
		this.startWaitTime = startWaitTime;
	}

	public String getPauseWaitTime() {
		return pauseWaitTime;
	}

	public void setPauseWaitTime(String pauseWaitTime) {
		this.pauseWaitTime = pauseWaitTime;
	}

	public String getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(String couponMoney) {
		this.couponMoney = couponMoney;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public String getUserBalance() {
		return userBalance;
	}

	public void setUserBalance(String userBalance) {
		this.userBalance = userBalance;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public String getCouponNumber() {
		return couponNumber;
	}

	public void setCouponNumber(String couponNumber) {
		this.couponNumber = couponNumber;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getWaitDate() {
		return waitDate;
	}

	public void setWaitDate(String waitDate) {
		this.waitDate = waitDate;
	}

	public String getWaitMoney() {
		return waitMoney;
	}

	public void setWaitMoney(String waitMoney) {
		this.waitMoney = waitMoney;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getEndLatitude() {
		return endLatitude;
	}

	public void setEndLatitude(String endLatitude) {
		this.endLatitude = endLatitude;
	}

	public String getEndLongitude() {
		return endLongitude;
	}

	public void setEndLongitude(String endLongitude) {
		this.endLongitude = endLongitude;
	}
}
