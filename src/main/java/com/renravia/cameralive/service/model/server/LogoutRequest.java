package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 退出登录 */
public class LogoutRequest extends RequestEntity {
}
