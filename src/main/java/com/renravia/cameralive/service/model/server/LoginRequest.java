/*
 * Login request carrying the password plus app, system and device details on top of the base user
 * code. Each field has only a setter, so the object is filled field by field and then handed on.
 * netType is the only numeric field.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 登录 */
public class LoginRequest extends RequestEntity {
	// 密码
	private String userPasswd;
	// 应用版本号
	private String appVersion;
	// 系统版本
	private String os;
	// 手机号
	private String mobileID;
	// 硬件标识
	private String hardwareID;
	// 设备码
	private String deviceCode;
	// IMSI
	private String imsi;
	// MAC地址
	private String mac;
	// 网络类型
	private Integer netType;

	public void setUserPasswd(String userPasswd) {
		this.userPasswd = userPasswd;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setMobileID(String mobileID) {
		this.mobileID = mobileID;
	}

	public void setHardwareID(String hardwareID) {
		this.hardwareID = hardwareID;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * netType is a boxed Integer, so an unset network type remains null rather than 0.
	 */
	public void setNetType(Integer netType) {
		this.netType = netType;
	}
}
