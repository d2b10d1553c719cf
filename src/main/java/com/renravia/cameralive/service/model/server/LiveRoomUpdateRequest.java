package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 修改直播间 */
public class LiveRoomUpdateRequest extends RequestEntity {
}
