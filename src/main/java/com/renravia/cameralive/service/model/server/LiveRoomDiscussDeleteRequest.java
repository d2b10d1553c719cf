/*
 * Request that adds only a comment ID to the shared base request fields, nothing else.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 删除评论 */
public class LiveRoomDiscussDeleteRequest extends RequestEntity {
	// 评论ID
	private Long discussID;

	public void setDiscussID(Long discussID) {
		this.discussID = discussID;
	}
}
