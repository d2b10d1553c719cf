package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 代理商信息 */
public class AgentInfoResponse extends ResponseEntity {
}
