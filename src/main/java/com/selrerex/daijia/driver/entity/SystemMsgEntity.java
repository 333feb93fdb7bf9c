/*
 * System message that serves as a network result type, by extending BaseResultEntity parameterized
 * on itself, and as a local database row through its id. Every field is a plain string; flags such
 * as push and read state are stored as text, so comparisons must use the same string values the
 * writer used.
 */
package com.selrerex.daijia.driver.entity;

import com.infinite.network.result.BaseResultEntity;

/**
 * 系统消息: 接口返回并存入本地数据库.
 */
public class SystemMsgEntity extends BaseResultEntity<SystemMsgEntity> {

	/**
	 * Fixed so serialized forms stay readable after this class is recompiled.
	 */
	private static final long serialVersionUID = 3349563014431717265L;

	private Integer id; // 本地数据库_id
	private String systemMsgID; // 消息ID
	private String title; // 标题
	private String content; // 内容
	private String ispush; // 是否推送
	private String date; // 日期
	private String isRead; // 是否已读

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSystemMsgID() {
		return systemMsgID;
	}

	public void setSystemMsgID(String systemMsgID) {
		this.systemMsgID = systemMsgID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIspush() {
		return ispush;
	}

	public void setIspush(String ispush) {
		this.ispush = ispush;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
