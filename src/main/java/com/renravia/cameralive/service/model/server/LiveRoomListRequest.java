/*
 * Request for one page of live rooms of a given type. All three fields are boxed Integers that
 * stay null until their setters run.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 直播间列表 */
public class LiveRoomListRequest extends RequestEntity {
	// 页码
	private Integer pagenum;
	// 每页条数
	private Integer pagesize;
	// 类型
	private Integer type;

	public void setPagenum(Integer pagenum) {
		this.pagenum = pagenum;
	}

	public void setPagesize(Integer pagesize) {
		this.pagesize = pagesize;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
