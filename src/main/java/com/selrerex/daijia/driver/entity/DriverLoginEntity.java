/*
 * Holds the logged-in driver's profile, money, account and position as strings, with one plain
 * getter and setter per field and no checks, so every value may be null until set.
 */
package com.selrerex.daijia.driver.entity;

import com.infinite.network.result.BaseResultEntity;

/**
 * 司机登录信息.
 */
public class DriverLoginEntity extends BaseResultEntity<DriverLoginEntity> {

	/**
	 * Changing it makes copies serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 7560943911235530877L;

	private String driverID; // 司机ID
	private String loginName; // 登录名
	private String passWord; // 密码
	private String name; // 姓名
	/**
	 * isOnline, status, driverCount and driverType are text whose values are not checked here, so
	 * readers compare the exact strings.
	 */
	private String isOnline;
	private String status; // 状态
	private String driverCount;
	private String driverNumber; // 司机编号
	private String driverType;
	private String driving; // 驾龄
	private String nativePlace; // 籍贯
	private String phoneNumber; // 电话
	private String province; // 省
	private String city; // 城市
	/**
	 * blance and yaMoney are text; amounts must be parsed before arithmetic, and an empty or null
	 * value cannot be parsed.
	 */
	private String blance; // 余额
	private String yaMoney; // 押金
	private String iDCard; // 身份证号
	private String accountNumber; // 账户号码
	private String payTypeName; // 账户类型
	/**
	 * Longitude and latitude are text and are parsed before use as coordinates.
	 */
	private String longitude; // 经度
	private String latitude; // 纬度
	private String email;
	private String qQ;
	private String photos;
	private String star; // 星级
	/**
	 * createDate and createUser are kept as received, with no format enforced.
	 */
	private String createDate;
	private String createUser;

	public String getDriverID() {
		return driverID;
	}

	public void setDriverID(String driverID) {
		this.driverID = driverID;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDriverCount() {
		return driverCount;
	}

	public void setDriverCount(String driverCount) {
		this.driverCount = driverCount;
	}

	public String getDriverNumber() {
		return driverNumber;
	}

	public void setDriverNumber(String driverNumber) {
		this.driverNumber = driverNumber;
	}

	public String getDriverType() {
		return driverType;
	}

	public void setDriverType(String driverType) {
		this.driverType = driverType;
	}

	public String getDriving() {
		return driving;
	}

	public void setDriving(String driving) {
		this.driving = driving;
	}

	public String getNativePlace() {
		return nativePlace;
	}

	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBlance() {
		return blance;
	}

	public void setBlance(String blance) {
		this.blance = blance;
	}

	public String getYaMoney() {
		return yaMoney;
	}

	public void setYaMoney(String yaMoney) {
		this.yaMoney = yaMoney;
	}

	/**
	 * The lowercase i after get keeps the bean property name iDCard; getIDCard would instead give
	 * the property IDCard under the JavaBeans naming rules.
	 */
	public String getiDCard() {
		return iDCard;
	}

	public void setiDCard(String iDCard) {
		this.iDCard = iDCard;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Same rule: getqQ yields the property qQ, matching the field name.
	 */
	public String getqQ() {
		return qQ;
	}

	public void setqQ(String qQ) {
		this.qQ = qQ;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
}
