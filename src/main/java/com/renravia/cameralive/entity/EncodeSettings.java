package com.renravia.cameralive.entity;

/**
 * Fields are package-private with no accessors, so only classes in this package can read or set
 * them.
 */
public class EncodeSettings {
    /**
     * 目标缩放
     */
    float scale;
    /**
     * 图像质量
     */
    float quality;
    /**
     * 宽度
     */
    int width;
    /**
     * 高度
     */
    int height;
    /**
     * 帧率
     */
    int frameRate;
    /**
     * 比特率
     */
    int bitrate;
    /**
     * I帧时间间隔
     */
    int keyFrameInterval;
    /**
     * 采样率
     */
    int sampleRate;
    /**
     * 声道
     */
    int channels;
    /**
     * 缓冲
     */
    int bufferSize;
    /*声音持续时间 ms*/
    long durationMs;
    /**
     * 帧序列
     */
    int sequence;
    /**
     * 读取帧数量
     */
    int count;
    /**
     * 开始时间戳 ms
     */
    long startTimeMs;
}
