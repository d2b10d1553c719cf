/*
 * Plain holder of encoder statistics; every field is public, with no accessors or checks, and is
 * read and written directly.
 */
package com.renravia.cameralive.entity;

/**
 * 编码状态，由 NativeEngine.encode_info 填写
 */
public class EncodeInfo {
    public float bitrateRatio;
    public float quality;
    public int fps;
    /**
     * 已推送时长 ms
     */
    public int elapsedMs;
    public int encodedBitrate;
    public int sentBitrate;
    public int measuredBitrate;
}
