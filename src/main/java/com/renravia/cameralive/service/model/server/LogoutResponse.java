package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 退出登录结果 */
public class LogoutResponse extends ResponseEntity {
}
