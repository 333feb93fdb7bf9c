/*
 * Plain pair of a payment type id and its display name, both strings, with key constants written
 * in capitalized form.
 */
package com.selrerex.daijia.driver.entity;

/**
 * 支付类型
 */
public class PayTypeEntity{
	public static final String PAYTYPEID = "PayTypeID";
	public static final String TYPENAME = "TypeName";
	
	private String payTypeID ;//支付类型ID
	private String typeName; //支付类型名称

	public String getPayTypeID() {
		return payTypeID;
	}

	public void setPayTypeID(String payTypeID) {
		this.payTypeID = payTypeID;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
