/*
 * Plain holder for one recorded position of an order; unlike the result entities, it has no base
 * class and no serialVersionUID.
 */
package com.selrerex.daijia.driver.entity;

/**
 * 订单行驶中的定位点及累计距离 (数据库行, 也按字段名写成JSON).
 */
public class FinishOrderDistanceEntity {

	private String orderNumber; // 订单号
	private String lat; // 纬度
	private String lon; // 经度
	private String createTime; // 时间 (毫秒)
	/**
	 * Cumulative, so the latest point of an order holds the total so far, e.g. points at 0, 120
	 * and 350 meters mean 350 driven.
	 */
	private String distance; // 累计距离 (米)

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
