package com.renravia.cameralive.service;

/** 服务器接口地址 */
public interface IServerAPI {
    /** 由服务名得到完整的请求地址 */
    String getServiceUrl(String serviceName);
}
