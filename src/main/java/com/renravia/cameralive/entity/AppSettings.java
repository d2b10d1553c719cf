/*
 * Groups a context with camera, live and session settings; building LiveParameters here may open
 * cameras to list their preview sizes.
 */
package com.renravia.cameralive.entity;

import android.content.Context;

/**
 * 采集&编码&传输参数
 */
public class AppSettings {
    public Context context;
    public CameraParameters cameraParams;
    public LiveParameters liveParams;
    public SessionInfo session;

    public AppSettings() {
        cameraParams = new CameraParameters();
        liveParams = new LiveParameters();
        session = new SessionInfo();
    }
}
