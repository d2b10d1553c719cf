/*
 * Request that adds only a live ID to the shared base request fields.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 删除直播 */
public class DeleteLiveRequest extends RequestEntity {
	// 直播ID
	private Long liveID;

	public void setLiveID(Long liveID) {
		this.liveID = liveID;
	}
}
