/*
 * Holds the waiting-time state of one order as strings: accumulated wait, creation time, pause and
 * wait flags, and the wait start and end marks. It has no behaviour, so any timing math and flag
 * changes happen in callers, which read and write these fields through the accessors. Each of the
 * eight fields has a key constant whose value equals the field's own name, and a table name sits
 * beside them.
 */
package com.selrerex.daijia.driver.entity;

/**
 * 订单结束等待时间
 */
public class FinishOrderWaitTimeEntity{
	public static final String TABLE_NAME = "finish_order_wait_time";
	public static final String WAITTIME = "waitTime";
	public static final String ORDERNUMBER = "orderNumber";
	public static final String CREATETIME = "createTime";
	public static final String ISPAUSE = "isPause";
	public static final String ISWAIT = "isWait";
	public static final String TEMPWAITTIMETO = "tempWaitTimeTo";
	public static final String WAITTIMETO = "waitTimeTo";
	public static final String WAITSTARTTIME = "waitStartTime";
	/**
	 * Kept as text, so units and format are whatever the writer chose; parse it before comparing
	 * or summing.
	 */
	private String waitTime;
	private String orderNumber;
	private String createTime;
	private String isPause;//1：点击等待，其他：点击继续。
	private String isWait;//1：处于等待中，其他：为非等待中。
	private String tempWaitTimeTo;//临时等待时间到
	private String waitTimeTo;//等待时间到
	private String waitStartTime;//等待开始时间
	
	public String getTempWaitTimeTo() {
		return tempWaitTimeTo;
	}
	public void setTempWaitTimeTo(String tempWaitTimeTo) {
		this.tempWaitTimeTo = tempWaitTimeTo;
	}
	public String getWaitTimeTo() {
		return waitTimeTo;
	}
	public void setWaitTimeTo(String waitTimeTo) {
		this.waitTimeTo = waitTimeTo;
	}
	/**
	 * Test the flag with "1".equals(getIsPause()), so a null value falls into the non-"1" case
	 * instead of throwing.
	 */
	public String getIsPause() {
		return isPause;
	}
	public void setIsPause(String isPause) {
		this.isPause = isPause;
	}
	public String getIsWait() {
		return isWait;
	}
	public void setIsWait(String isWait) {
		this.isWait = isWait;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getWaitStartTime() {
		return waitStartTime;
	}
	public void setWaitStartTime(String waitStartTime) {
		this.waitStartTime = waitStartTime;
	}
	public String getWaitTime() {
		return waitTime;
	}
	public void setWaitTime(String waitTime) {
		this.waitTime = waitTime;
	}
}
