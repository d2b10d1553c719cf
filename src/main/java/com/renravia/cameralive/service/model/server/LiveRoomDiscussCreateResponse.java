package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 发表评论结果 */
public class LiveRoomDiscussCreateResponse extends ResponseEntity {
}
