/*
 * Base of every request type here. It adds the user code and validcode that each request carries
 * on top of BaseEntity.
 */
package com.renravia.cameralive.service.model.server.base;

/** 请求数据基类 */
public class RequestEntity extends BaseEntity {
	// 用户帐号
	private String userCode;
	// 登录后服务器返回的校验码
	private String validcode;

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getValidcode() {
		return validcode;
	}

	public void setValidcode(String validcode) {
		this.validcode = validcode;
	}
}
