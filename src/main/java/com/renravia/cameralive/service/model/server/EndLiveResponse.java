package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 结束直播结果 */
public class EndLiveResponse extends ResponseEntity {
}
