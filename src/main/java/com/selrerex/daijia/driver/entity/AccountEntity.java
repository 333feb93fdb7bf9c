/*
 * Holds one settlement record as plain strings, with getters and setters and no checks, conversion
 * or default other than null.
 */
package com.selrerex.daijia.driver.entity;

import com.infinite.network.result.BaseResultEntity;

/**
 * 结算记录.
 */
public class AccountEntity extends BaseResultEntity<AccountEntity> {

	/**
	 * Changing this value makes objects serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 4901237760853125118L;

	private String id; // ID
	private String accountID; // 账户号码
	private String branchCompanyName; // 分公司
	/**
	 * Compared as text, so a reader must match the exact strings rather than parse a number.
	 */
	private String checkStatus; // 审核状态 "0" 通过, "3" 未通过
	private String createDate; // 申请时间
	private String driverName; // 司机姓名
	private String payType; // 账户类型
	/**
	 * Kept as text, so totals need parsing first, e.g. new BigDecimal("120.50"); an empty or null
	 * value throws there.
	 */
	private String settleMoney; // 结算金额
	private String source;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getBranchCompanyName() {
		return branchCompanyName;
	}

	public void setBranchCompanyName(String branchCompanyName) {
		this.branchCompanyName = branchCompanyName;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getSettleMoney() {
		return settleMoney;
	}

	public void setSettleMoney(String settleMoney) {
		this.settleMoney = settleMoney;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
