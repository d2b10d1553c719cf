package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 通知 */
public class NoticeResponse extends ResponseEntity {
}
