/*
 * Result of starting a stream, with live ID, record ID and push address. Both IDs are boxed Longs,
 * so check them for null before unboxing.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 开始直播结果 */
public class StartLiveResponse extends ResponseEntity {
	// 直播ID
	private Long liveID;
	// 录像ID
	private Long recordID;
	// 推流地址
	private String rtmpAddress;

	public Long getLiveID() {
		return liveID;
	}

	public Long getRecordID() {
		return recordID;
	}

	public String getRtmpAddress() {
		return rtmpAddress;
	}
}
