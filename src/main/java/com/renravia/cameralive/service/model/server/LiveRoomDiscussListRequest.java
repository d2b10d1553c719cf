/*
 * Request for one page of a room's comments. Page number and size are boxed Integers, so either
 * stays null unless its setter is called.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 评论列表 */
public class LiveRoomDiscussListRequest extends RequestEntity {
	// 房间ID
	private Long roomID;
	// 页码
	private Integer pagenum;
	// 每页条数
	private Integer pagesize;

	public void setRoomID(Long roomID) {
		this.roomID = roomID;
	}

	public void setPagenum(Integer pagenum) {
		this.pagenum = pagenum;
	}

	public void setPagesize(Integer pagesize) {
		this.pagesize = pagesize;
	}
}
