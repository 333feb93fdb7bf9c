/*
 * Waiting-fee rule for one company: a free waiting period in minutes, the fee once it is exceeded,
 * and the step in minutes with the price added per step. Values are strings with getters and
 * setters only, so callers do all parsing and fee calculation.
 */
package com.selrerex.daijia.driver.entity;

/**
 * 等候价格.
 */
public class WaitPriceEntity {

	/**
	 * Null until assigned, since it is a boxed Integer.
	 */
	private Integer id; // 本地数据库_id
	private String waitPriceID; // 等候价格ID
	private String companyID; // 公司ID
	private String time; // 免费等候分钟
	private String price; // 等候价格
	private String addTime; // 每增加分钟
	private String addPrice; // 每增加价格

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getWaitPriceID() {
		return waitPriceID;
	}

	public void setWaitPriceID(String waitPriceID) {
		this.waitPriceID = waitPriceID;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getAddPrice() {
		return addPrice;
	}

	public void setAddPrice(String addPrice) {
		this.addPrice = addPrice;
	}
}
