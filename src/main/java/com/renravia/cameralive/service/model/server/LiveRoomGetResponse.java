/*
 * Response with a room's status and cover picture. status is a primitive int and starts at 0,
 * unlike the base result's -1.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 直播间信息 */
public class LiveRoomGetResponse extends ResponseEntity {
	// 房间状态，Const.RoomStatus 的序号
	private int status;
	// 房间封面图地址
	private String roomPic;

	public int getStatus() {
		return status;
	}

	public String getRoomPic() {
		return roomPic;
	}
}
