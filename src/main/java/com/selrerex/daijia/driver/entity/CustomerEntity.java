/*
 * Describes one marker shown on the map, either a waiting customer or a driver, all as strings
 * except the driver flag.
 */
package com.selrerex.daijia.driver.entity;

import com.infinite.network.result.BaseResultEntity;

/**
 * 地图上显示的等候客户或司机.
 */
public class CustomerEntity extends BaseResultEntity<CustomerEntity> {

	/**
	 * Must stay fixed for serialized copies of this class to remain readable.
	 */
	private static final long serialVersionUID = -2380651796720431104L;

	private String userName; // 姓名 (司机时为司机编号)
	private String phoneNumber; // 电话
	/**
	 * Coordinates are text and must be parsed to numbers before they can place a marker.
	 */
	private String longitude; // 经度
	private String latitude; // 纬度
	private String status; // 状态, "2" 为忙碌
	private String star; // 星级
	private String isCrown; // 是否皇冠 ("是"/"否")
	private String distance; // 距离
	/**
	 * Defaults to false, so an entity counts as a customer until setDriver(true); the
	 * isDriver/setDriver pair gives the bean property driver.
	 */
	private boolean driver; // true 为司机

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getIsCrown() {
		return isCrown;
	}

	public void setIsCrown(String isCrown) {
		this.isCrown = isCrown;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public boolean isDriver() {
		return driver;
	}

	public void setDriver(boolean driver) {
		this.driver = driver;
	}
}
