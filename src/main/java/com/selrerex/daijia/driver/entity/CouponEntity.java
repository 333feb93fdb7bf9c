/*
 * Plain coupon record holding an id, a fee, a source name and a coupon number, all as strings,
 * with key constants that include a table name.
 */
package com.selrerex.daijia.driver.entity;

public class CouponEntity {

	public static final String TABLE_NAME = "couponAndPayType";
	public static final String ID = "_id";
	public static final String COUPONFEE = "CouponFee";
	public static final String SOURCENAME = "SourceName";
	public static final String COUPONNUMBER = "CouponNumber";
	private String id;
	private String couponFee;// 优惠券金额
	private String sourceName;
	private String couponNumber;// 优惠券代号

	/**
	 * Leaves id null, so call setId afterwards when the record needs one.
	 */
	public CouponEntity(String couponFee, String sourceName,
			String couponNumber) {
		super();
		this.couponFee = couponFee;
		this.sourceName = sourceName;
		this.couponNumber = couponNumber;
	}

	/**
	 * Declared explicitly because adding the three-argument constructor removes Java's implicit
	 * no-argument one; without it, new CouponEntity() would not compile.
	 */
	public CouponEntity() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCouponFee() {
		return couponFee;
	}

	public void setCouponFee(String couponFee) {
		this.couponFee = couponFee;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getCouponNumber() {
		return couponNumber;
	}

	public void setCouponNumber(String couponNumber) {
		this.couponNumber = couponNumber;
	}
}
