package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 直播中心跳结果 */
public class StreamingLiveResponse extends ResponseEntity {
}
