/*
 * Response entity extending BaseResultEntity that describes an available app version: note,
 * version code and name, upgrade flag, client URL and client version, all as strings. UPGRADE_ZERO
 * and UPGRADE_ONE give the two flag values to compare against getUpgrade().
 */
package com.selrerex.daijia.driver.entity;

import com.infinite.network.result.BaseResultEntity;

public class VersionUpdateEntity extends BaseResultEntity<VersionUpdateEntity> {

	public static final String NOTE = "note";
	public static final String VERSIONNAME = "versionName";
	public static final String VERSIONCODE = "versionCode";
	public static final String UPGRADE = "upgrade";// 是否强制更新(0：不强制；１：强制更新)
	/**
	 * Compare with UPGRADE_ONE.equals(getUpgrade()), so a null flag reads as not forced instead of
	 * throwing.
	 */
	public static final String UPGRADE_ZERO = "0";
	public static final String UPGRADE_ONE = "1";
	public static final String CLIENTURL = "clientUrl";
	public static final String CLIENTVERSION = "clientVersion";

	private String clientVersion;
	private String note;// 版本信息
	/**
	 * Kept as a string, so compareTo orders it by text and "10" sorts before "9"; parse it to an
	 * integer before comparing versions.
	 */
	private String versionCode;// 版本号code
	private String versionName;// 版本名称
	private String upgrade;// 是否强制更新(0：不强制；１：强制更新)
	private String clientUrl;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}

	public String getClientUrl() {
		return clientUrl;
	}

	public void setClientUrl(String clientUrl) {
		this.clientUrl = clientUrl;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

}
