package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 删除直播间结果 */
public class LiveRoomDeleteResponse extends ResponseEntity {
}
