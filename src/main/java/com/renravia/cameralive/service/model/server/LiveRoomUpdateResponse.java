package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 修改直播间结果 */
public class LiveRoomUpdateResponse extends ResponseEntity {
}
