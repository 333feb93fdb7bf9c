/*
 * Carries one order as strings: the people on it, the start, end and arrival places with
 * coordinates, the times and distances, and the price parts such as discount, coupon, promotion,
 * waiting fee and reward. Every field has a plain getter and setter with no checks or conversion,
 * so values stay exactly as set and are null until set. Screens that do arithmetic or place map
 * points must parse the text themselves.
 */
package com.selrerex.daijia.driver.entity;

import com.infinite.network.result.BaseResultEntity;

/**
 * 订单: 各订单接口返回的订单, 也在界面之间传递 (Serializable).
 */
public class OrderEntity extends BaseResultEntity<OrderEntity> {

	/**
	 * Instances travel between screens by serialization; changing this value makes copies written
	 * with the old value fail to read back.
	 */
	private static final long serialVersionUID = -6204716536618153952L;

	private String orderID; // 订单ID
	private String orderNumber; // 订单号
	/**
	 * orderstatus is the status as text and statusName its display name; they are set
	 * independently, and nothing here keeps them in step.
	 */
	private String orderstatus; // 订单状态
	private String statusName; // 状态名称
	private String driverID; // 司机ID
	private String driverPhoneNumber; // 司机电话
	private String loginName; // 登录名
	private String userID; // 客户ID
	private String userName; // 客户姓名
	private String userPhoneNumber; // 客户电话
	private String startAddress; // 出发地
	/**
	 * Coordinates are text and need parsing, e.g. Double.parseDouble(getStartLongitude()), before
	 * use on the map; an empty or null value fails to parse.
	 */
	private String startLongitude; // 出发地经度
	private String startLatitude; // 出发地纬度
	private String endAddress; // 目的地
	private String endLongitude; // 目的地经度
	private String endLatitude; // 目的地纬度
	private String reachAddress; // 就位地址
	/**
	 * Parse with the same pattern, e.g. new SimpleDateFormat("yyyy-MM-dd HH:mm"); no format is
	 * enforced on set, so other text passes through unchanged.
	 */
	private String startDate; // 开始时间 yyyy-MM-dd HH:mm
	private String endDate; // 结束时间
	private String usedTime; // 用时
	private String kilometreTime;
	/**
	 * mileage and distance are separate fields, and nothing here keeps them equal.
	 */
	private String mileage; // 里程
	private String distance; // 距离
	/**
	 * payType and orderPayName are separate values, set independently.
	 */
	private String payType; // 付款方式
	private String orderPayName;
	private String discount; // 折扣
	/**
	 * orderprice, money, discount, couponPrice, promotionPrice, waitpice and orderReward are all
	 * text, so totals need each one parsed first, e.g. new BigDecimal("35.5"), and nothing here
	 * derives one from another.
	 */
	private String orderprice; // 订单金额
	private String money; // 总金额
	/**
	 * The customer's balance as text, independent of money; nothing compares the two here.
	 */
	private String userBalance; // 客户余额
	private String waitpice; // 等候费
	private String waitTime; // 等候时间
	/**
	 * couponNumber names the coupon while couponPrice holds its amount; appCoupon is kept
	 * alongside, with no link enforced.
	 */
	private String couponNumber; // 优惠券号
	private String couponPrice; // 优惠金额
	private String appCoupon;
	private String promotionPrice; // 促销金额
	private String orderReward; // 订单奖励
	private String companyId; // 公司ID
	private String companyName; // 公司名称
	private String startMileage; // 起步里程
	private String freeMileage; // 免费里程
	private String plateNumber; // 车牌号
	/**
	 * note and remark are distinct fields despite their shared label, and are read and written
	 * separately.
	 */
	private String note; // 备注
	private String remark; // 备注
	private String serviceContent; // 服务内容
	private String typeName; // 服务类型

	/**
	 * Accessor names keep each field's case, such as getOrderstatus and getWaitpice, so the bean
	 * property names equal the field names.
	 */
	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getDriverID() {
		return driverID;
	}

	public void setDriverID(String driverID) {
		this.driverID = driverID;
	}

	public String getDriverPhoneNumber() {
		return driverPhoneNumber;
	}

	public void setDriverPhoneNumber(String driverPhoneNumber) {
		this.driverPhoneNumber = driverPhoneNumber;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoneNumber() {
		return userPhoneNumber;
	}

	public void setUserPhoneNumber(String userPhoneNumber) {
		this.userPhoneNumber = userPhoneNumber;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getStartLongitude() {
		return startLongitude;
	}

	public void setStartLongitude(String startLongitude) {
		this.startLongitude = startLongitude;
	}

	public String getStartLatitude() {
		return startLatitude;
	}

	public void setStartLatitude(String startLatitude) {
		this.startLatitude = startLatitude;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public String getEndLongitude() {
		return endLongitude;
	}

	public void setEndLongitude(String endLongitude) {
		this.endLongitude = endLongitude;
	}

	public String getEndLatitude() {
		return endLatitude;
	}

	public void setEndLatitude(String endLatitude) {
		this.endLatitude = endLatitude;
	}

	public String getReachAddress() {
		return reachAddress;
	}

	public void setReachAddress(String reachAddress) {
		this.reachAddress = reachAddress;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(String usedTime) {
		this.usedTime = usedTime;
	}

	public String getKilometreTime() {
		return kilometreTime;
	}

	public void setKilometreTime(String kilometreTime) {
		this.kilometreTime = kilometreTime;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getOrderPayName() {
		return orderPayName;
	}

	public void setOrderPayName(String orderPayName) {
		this.orderPayName = orderPayName;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getOrderprice() {
		return orderprice;
	}

	public void setOrderprice(String orderprice) {
		this.orderprice = orderprice;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getUserBalance() {
		return userBalance;
	}

	public void setUserBalance(String userBalance) {
		this.userBalance = userBalance;
	}

	public String getWaitpice() {
		return waitpice;
	}

	public void setWaitpice(String waitpice) {
		this.waitpice = waitpice;
	}

	public String getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(String waitTime) {
		this.waitTime = waitTime;
	}

	public String getCouponNumber() {
		return couponNumber;
	}

	public void setCouponNumber(String couponNumber) {
		this.couponNumber = couponNumber;
	}

	public String getCouponPrice() {
		return couponPrice;
	}

	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}

	public String getAppCoupon() {
		return appCoupon;
	}

	public void setAppCoupon(String appCoupon) {
		this.appCoupon = appCoupon;
	}

	public String getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public String getOrderReward() {
		return orderReward;
	}

	public void setOrderReward(String orderReward) {
		this.orderReward = orderReward;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getStartMileage() {
		return startMileage;
	}

	public void setStartMileage(String startMileage) {
		this.startMileage = startMileage;
	}

	public String getFreeMileage() {
		return freeMileage;
	}

	public void setFreeMileage(String freeMileage) {
		this.freeMileage = freeMileage;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getServiceContent() {
		return serviceContent;
	}

	public void setServiceContent(String serviceContent) {
		this.serviceContent = serviceContent;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
