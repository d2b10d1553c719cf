/*
 * General request that adds only a room ID to the shared base request fields.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 按房间ID请求 */
public class RoomIDRequest extends RequestEntity {
	// 房间ID
	private Long roomID;

	public void setRoomID(Long roomID) {
		this.roomID = roomID;
	}
}
