package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 房间状态变化 */
public class RoomStatusResponse extends ResponseEntity {
	// 变化类型位标志：1 直播状态，2 点赞数，4 播放数，8 新评论
	private byte type;
	// 房间状态，Const.RoomStatus 的序号
	private int liveStatus;
	// 播放数
	private long playCount;
	// 点赞数
	private long commendNum;
	// 服务器时间 yyyy-MM-dd HH:mm:ss.SSS
	private String activityTime;

	public byte getType() {
		return type;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public long getPlayCount() {
		return playCount;
	}

	public long getCommendNum() {
		return commendNum;
	}

	public String getActivityTime() {
		return activityTime;
	}
}
