package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

import java.util.List;

/** 获取房间与服务器的多个连接数据 */
public class RoomConnectionResponse extends ResponseEntity {
	// 房间连接链接推流数据
	public List<RoomConnectionEntity> roomCsList;

	/** 房间连接数据 */
	public static class RoomConnectionEntity {
		// 房间ID
		public Long roomId;
		// 推流ID
		public Long csId;
	}
}
