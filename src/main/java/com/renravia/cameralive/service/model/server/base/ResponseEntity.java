/*
 * Base of all response types, exposing only the read-only result code.
 */
package com.renravia.cameralive.service.model.server.base;

/** 响应数据基类 */
public class ResponseEntity extends BaseEntity {
	// 返回结果，Const.ServiceResult 的序号；未返回时为 -1
	private int result = -1;

	public int getResult() {
		return result;
	}
}
