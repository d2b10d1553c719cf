package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 终端用户信息 */
public class TerminalUserInfoResponse extends ResponseEntity {
}
