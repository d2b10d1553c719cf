/*
 * Extends the encode settings with streaming options: target server and key, source mode, timing
 * and reconnect values, audio and video switches, and a list of push targets. It inherits the base
 * constructor, so every instance also carries the camera-derived small sizes.
 */
package com.renravia.cameralive.entity;

import com.renravia.cameralive.core.NativeEngine;

import java.util.List;

/**
 * 网络传输参数
 */
public class LiveParameters extends EncodeParameters {

    public final static int MODE_CAMERA = 1, MODE_SCREEN = 2, MODE_AUDIO = 3;
    public static class PushInfo {
        public Long roomId;
        public int type;
        public String title;
        public String cover;
        public String url;
        public int status;
        public String key;
        public String name;
        public int index;
    }

    public String serverUrl = null;
    public String streamKey = null;
    public int sourceType = MODE_CAMERA;
    public int screenOrientation = 0;
    public int heartbeatMs = 3000;
    public int timeoutMs;
    public int retryCount = 0;
    public int reconnectDelay = 0;
    public boolean autoReconnect;

    public boolean enableAudio = true;
    public boolean enableVideo = true;
    public boolean audioRelayEnabled;
    public boolean noiseRemovalEnabled;
    /**
     * 音量加倍
     */
    public boolean boostVolume;
    /**
     * 无视频时推送的图片
     */
    public String noVideoImagePath;
    /**
     * 自适应码率，预留码率 kbps
     */
    public boolean adaptiveBitrate = true;
    public int reservedBitrate;

    /**
     * 目标推流地址
     */
    public List<PushInfo> pushAddresses;

    /**
     * Orientation 0 selects the size taken from the back-facing list, and any other value the
     * front-facing one; either may be null.
     */
    public Size getEncodeSize() {
        if (screenOrientation == 0) {
            return smallSize;
        }
        return smallSizeAlt;
    }

    /**
     * Integer-divides the native result by 8, so 1000 becomes 125 and 7 becomes 0.
     */
    public static long measureNetworkBitrate(String nativeLib){
        return new NativeEngine().caculateRtmpNetworkBitrate(nativeLib) / 8;
    }

}
