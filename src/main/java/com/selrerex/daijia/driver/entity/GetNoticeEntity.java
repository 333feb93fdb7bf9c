/*
 * Response entity extending BaseResultEntity that carries two unrelated groups of string values:
 * three order counts (in progress, waiting, history) and one system setting described by an id, an
 * explanation, a code and a value. It has only accessors, so nothing here validates or converts
 * the values. The constants are key names beside the fields, written in capitalized form while the
 * fields are camelCase.
 */
package com.selrerex.daijia.driver.entity;

import com.infinite.network.result.BaseResultEntity;

public class GetNoticeEntity extends BaseResultEntity<GetNoticeEntity> {
	private static final long serialVersionUID = -4657743113591665091L;
	public static final String DOINGORDERCOUNT = "DoingOrderCount";
	public static final String WAITORDERCOUNT = "WaitOrderCount";
	public static final String HISTORYORDERCOUNT = "HistoryOrderCount";
	public static final String SYSTEMCONFIGID = "SystemConfigID";
	public static final String SYSTEMEXPLAIN = "SystemExplain";
	public static final String SYSTEMCODE = "SystemCode";
	public static final String SYSTEMVALUE = "SystemValue";

	/**
	 * The counts arrive as text, and Integer.parseInt throws on a null or non-numeric value, so
	 * callers that show or compare counts must guard the parse.
	 */
	private String doingOrderCount;
	private String waitOrderCount;
	private String historyOrderCount;

	/**
	 * The four System fields together describe one setting, so a list of settings needs several
	 * instances.
	 */
	private String systemConfigID;
	private String systemExplain;
	private String systemCode;
	private String systemValue;

	public String getDoingOrderCount() {
		return doingOrderCount;
	}

	public void setDoingOrderCount(String doingOrderCount) {
		this.doingOrderCount = doingOrderCount;
	}

	public String getWaitOrderCount() {
		return waitOrderCount;
	}

	public void setWaitOrderCount(String waitOrderCount) {
		this.waitOrderCount = waitOrderCount;
	}

	public String getHistoryOrderCount() {
		return historyOrderCount;
	}

	public void setHistoryOrderCount(String historyOrderCount) {
		this.historyOrderCount = historyOrderCount;
	}

	public String getSystemConfigID() {
		return systemConfigID;
	}

	public void setSystemConfigID(String systemConfigID) {
		this.systemConfigID = systemConfigID;
	}

	public String getSystemExplain() {
		return systemExplain;
	}

	public void setSystemExplain(String systemExplain) {
		this.systemExplain = systemExplain;
	}

	public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

	public String getSystemValue() {
		return systemValue;
	}

	public void setSystemValue(String systemValue) {
		this.systemValue = systemValue;
	}
}
