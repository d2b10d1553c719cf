/*
 * Request that adds only a room ID to the shared base request fields.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 检查水印 */
public class CheckWatermarkRequest extends RequestEntity {
	// 房间ID
	private Long roomID;

	public void setRoomID(Long roomID) {
		this.roomID = roomID;
	}
}
