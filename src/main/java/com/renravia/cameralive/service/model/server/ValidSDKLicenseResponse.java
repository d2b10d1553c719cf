package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;

/** 校验SDK授权结果 */
public class ValidSDKLicenseResponse extends ResponseEntity {
}
