/*
 * Response entity extending BaseResultEntity for one revenue record of a driver: record and driver
 * ids, revenue and paid amounts, creation date, order type id and name, a balance and a check
 * flag, all as strings. The class only stores these; amounts and dates are neither parsed nor
 * checked. Its constants include both BALANCE and BLANCE, whose values differ in spelling, while
 * only one balance field exists.
 */
package com.selrerex.daijia.driver.entity;

import com.infinite.network.result.BaseResultEntity;

public class GetRevenueEntity extends BaseResultEntity<GetRevenueEntity> {
	/**
	 * Same numeric value as the id in GetNoticeEntity; the value only has to stay fixed for this
	 * class.
	 */
	private static final long serialVersionUID = -4657743113591665091L;
	public static final String REVENUEID = "RevenueID";
	public static final String DRIVERID = "DriverID";
	public static final String REVENUEPRICE = "RevenuePrice";
	public static final String PAYPRICE = "PayPrice";
	public static final String CREATEDATE = "CreateDate";
	public static final String TYPE = "Type";
	public static final String NAME = "Name";
	public static final String BALANCE = "Balance";
	public static final String BLANCE = "Blance";
	public static final String YAMONEY = "YaMoney";
	public static final String ISCHECK = "isCheck";
	
	private String isCheck;
	
	/**
	 * Capitalized field name, so setBalance and setType can assign without this. because their
	 * lowercase parameters do not shadow the field; renaming the field to lowercase would require
	 * adding this. there.
	 */
	private String Balance;//总收入 
	private String Type;//当前订单类型ID
	private String name;// 当前订单类型
	private String revenueID;// 收益ID
	private String driverID;// 司机ID
	private String revenuePrice;// 收益金额
	private String payPrice;// 实际到账金额
	private String createDate;// 创建时间

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String balance) {
		Balance = balance;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getRevenueID() {
		return revenueID;
	}

	public void setRevenueID(String revenueID) {
		this.revenueID = revenueID;
	}

	public String getDriverID() {
		return driverID;
	}

	public void setDriverID(String driverID) {
		this.driverID = driverID;
	}

	public String getRevenuePrice() {
		return revenuePrice;
	}

	public void setRevenuePrice(String revenuePrice) {
		this.revenuePrice = revenuePrice;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
