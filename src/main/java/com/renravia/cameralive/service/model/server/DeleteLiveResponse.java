package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 删除直播结果 */
public class DeleteLiveResponse extends ResponseEntity {
}
