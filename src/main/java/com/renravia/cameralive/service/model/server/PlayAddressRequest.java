/*
 * Request for a play address by room, live ID and play type. All three are boxed and stay null
 * until their setters run.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 获取播放地址 */
public class PlayAddressRequest extends RequestEntity {
	// 房间ID
	private Long roomID;
	// 直播ID，大于0时为回放
	private Long liveID;
	// 播放类型，Const.PlayType 的序号
	private Integer playType;

	public void setRoomID(Long roomID) {
		this.roomID = roomID;
	}

	public void setLiveID(Long liveID) {
		this.liveID = liveID;
	}

	public void setPlayType(Integer playType) {
		this.playType = playType;
	}
}
