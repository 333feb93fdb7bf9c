/*
 * Mutable row of the local price table: a time band given by start and end hours, a base mileage
 * and base price, and the step and price charged beyond the base. All values stay strings, so
 * callers parse them before any fare arithmetic; the class itself does no parsing or validation.
 */
package com.selrerex.daijia.driver.entity;

/**
 * 价格表 (table_price 行).
 */
public class PriceListEntity {

	/**
	 * Boxed Integer, so it is null until set, unlike a primitive that would default to 0.
	 */
	private Integer id; // 本地数据库_id
	private String companyId; // 公司ID
	private String startTime; // 开始时段 (小时)
	private String endTime; // 结束时段 (小时)
	private String mileage; // 起步里程
	private String price; // 起步价
	private String addMileage; // 每增加里程
	private String addPrice; // 每增加价格

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAddMileage() {
		return addMileage;
	}

	public void setAddMileage(String addMileage) {
		this.addMileage = addMileage;
	}

	public String getAddPrice() {
		return addPrice;
	}

	public void setAddPrice(String addPrice) {
		this.addPrice = addPrice;
	}
}
