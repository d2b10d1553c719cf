package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 创建直播间结果 */
public class LiveRoomCreateResponse extends ResponseEntity {
}
