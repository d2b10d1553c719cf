package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 获取终端用户信息 */
public class TerminalUserInfoRequest extends RequestEntity {
}
