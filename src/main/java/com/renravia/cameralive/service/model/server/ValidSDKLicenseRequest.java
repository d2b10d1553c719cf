/*
 * Request checking an SDK license with a counter flag and license string. Both are boxed or
 * reference fields that stay null until set.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 校验SDK授权 */
public class ValidSDKLicenseRequest extends RequestEntity {
	// 计数标志
	private Integer counterFlag;
	// 授权码摘要
	private String license;

	public void setCounterFlag(Integer counterFlag) {
		this.counterFlag = counterFlag;
	}

	public void setLicense(String license) {
		this.license = license;
	}
}
