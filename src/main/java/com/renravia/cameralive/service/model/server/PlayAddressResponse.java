/*
 * Response holding three play addresses as read-only strings. Each stays null unless filled, so
 * callers should check before use.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 播放地址 */
public class PlayAddressResponse extends ResponseEntity {
	// RTMP 地址
	private String rtmp;
	// HLS 地址
	private String hls;
	// RTSP 地址
	private String rtsp;

	public String getRtmp() {
		return rtmp;
	}

	public String getHls() {
		return hls;
	}

	public String getRtsp() {
		return rtsp;
	}
}
