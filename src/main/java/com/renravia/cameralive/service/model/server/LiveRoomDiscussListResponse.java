package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 评论列表结果 */
public class LiveRoomDiscussListResponse extends ResponseEntity {
}
