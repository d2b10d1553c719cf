/*
 * Login result whose validcode matches the field of the same name in RequestEntity.
 * agentNameDisplay is a plain int, so it reads 0 until set.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 登录结果 */
public class LoginResponse extends ResponseEntity {
	// 校验码，后续请求带上
	private String validcode;
	// 是否显示代理商名称
	private int agentNameDisplay;
	// 代理商名称
	private String agentName;

	public String getValidcode() {
		return validcode;
	}

	public int getAgentNameDisplay() {
		return agentNameDisplay;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
}
