/*
 * Request with room IDs held as one String, unlike the Long room ID of the other room requests.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 获取房间连接数据 */
public class RoomConnectionRequest extends RequestEntity {
	// 房间ID，多个以 | 分隔
	private String roomID;

	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}
}
