package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 直播间列表结果 */
public class LiveRoomListResponse extends ResponseEntity {
}
