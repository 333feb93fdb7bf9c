/*
 * Response entity extending BaseResultEntity for one punch-card record: record id, driver id,
 * phone number, date, longitude, latitude and an online flag, all as strings. It only stores these
 * values; coordinates and dates are not parsed or checked here.
 */
package com.selrerex.daijia.driver.entity;

import com.infinite.network.result.BaseResultEntity;

/**
 * 打卡
 */
public class PunchCardEntity extends BaseResultEntity<PunchCardEntity> {

	private static final long serialVersionUID = 5177544239656122744L;
	
	/**
	 * 打卡
	 */
	public static final String PUNCHCARDID = "PunchCardID"; 
	public static final String DRIVERID = "DriverID";
	public static final String PHONENUMBER = "PhoneNumber";
	public static final String PUNCHDATE  = "PunchDate";
	public static final String LONGITUDE = "Longitude";
	public static final String LATITUDE = "Latitude";
	public static final String ISONLINE = "Isonline";
	
	
	
	private String punchCardID; //打卡ID
	private String driverID; //司机ID
	private String phoneNumber; //联系电话
	private String punchDate;//打卡日期
	/**
	 * Coordinates are kept as text, so Double.parseDouble is needed before use, and it throws on
	 * null or empty strings.
	 */
	private String longitude;// 经度
	private String latitude; //纬度
	private String isonline;
	public String getPunchCardID() {
		return punchCardID;
	}
	public void setPunchCardID(String punchCardID) {
		this.punchCardID = punchCardID;
	}
	public String getDriverID() {
		return driverID;
	}
	public void setDriverID(String driverID) {
		this.driverID = driverID;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getPunchDate() {
		return punchDate;
	}
	public void setPunchDate(String punchDate) {
		this.punchDate = punchDate;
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
	public String getIsonline() {
		return isonline;
	}
	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}
	/**
	 * Declared explicitly because the one-argument constructor below would otherwise remove Java's
	 * implicit no-argument one.
	 */
	public PunchCardEntity() {
		super();
	}
	/**
	 * Sets only the date, and every other field stays null until its setter runs; for example, new
	 * PunchCardEntity(d).getDriverID() returns null.
	 */
	public PunchCardEntity(String punchDate) {
		super();
		this.punchDate = punchDate;
	}
	
	

}
