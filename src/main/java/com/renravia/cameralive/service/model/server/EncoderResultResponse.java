package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 编码器操作结果 */
public class EncoderResultResponse extends ResponseEntity {
}
