/*
 * Plain holder for one uploaded track point: coordinates, the fix time kept as a string of
 * milliseconds, a coordinate type code and a dispatch state. Each value is read and written
 * through its own getter and setter, with no checks.
 */
package com.selrerex.daijia.driver.entity;

/**
 * 轨迹点: 上传轨迹时的一个定位点.
 */
public class OrderLocationEntity {

	private double latitude; // 纬度
	private double longitude; // 经度
	private String loc_time; // 定位时间 (毫秒)
	/**
	 * An int code; this class gives no meaning to its values.
	 */
	private int coord_type; // 坐标类型
	private String dispatch_state; // 派单状态

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getLoc_time() {
		return loc_time;
	}

	public void setLoc_time(String loc_time) {
		this.loc_time = loc_time;
	}

	public int getCoord_type() {
		return coord_type;
	}

	public void setCoord_type(int coord_type) {
		this.coord_type = coord_type;
	}

	public String getDispatch_state() {
		return dispatch_state;
	}

	public void setDispatch_state(String dispatch_state) {
		this.dispatch_state = dispatch_state;
	}
}
