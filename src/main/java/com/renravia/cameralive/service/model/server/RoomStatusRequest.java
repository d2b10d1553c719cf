/*
 * Request sending a room ID with a start time. The time is a preformatted string, so the caller
 * must format it before setting it.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 房间状态签到 */
public class RoomStatusRequest extends RequestEntity {
	// 房间ID
	private Long roomID;
	// 起始时间 yyyy-MM-dd HH:mm:ss.SSS
	private String startTime;

	public void setRoomID(Long roomID) {
		this.roomID = roomID;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
