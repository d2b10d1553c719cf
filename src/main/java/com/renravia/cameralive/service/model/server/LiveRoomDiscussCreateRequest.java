/*
 * Request for posting a comment that adds room ID, text and level to the base fields. The boxed
 * types leave each unset field null.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 发表评论 */
public class LiveRoomDiscussCreateRequest extends RequestEntity {
	// 房间ID
	private Long roomID;
	// 评论内容
	private String discussContent;
	// 评论级别
	private Integer discussLevel;

	public void setRoomID(Long roomID) {
		this.roomID = roomID;
	}

	public void setDiscussContent(String discussContent) {
		this.discussContent = discussContent;
	}

	public void setDiscussLevel(Integer discussLevel) {
		this.discussLevel = discussLevel;
	}
}
