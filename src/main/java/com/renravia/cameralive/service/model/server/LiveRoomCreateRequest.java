package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 创建直播间 */
public class LiveRoomCreateRequest extends RequestEntity {
}
