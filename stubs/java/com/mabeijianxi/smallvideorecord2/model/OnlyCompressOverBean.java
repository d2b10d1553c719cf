// Stand-in for small-video-record2 (mabeijianxi): the result of a compression.
package com.mabeijianxi.smallvideorecord2.model;

public class OnlyCompressOverBean {
    private final boolean succeed;
    private final String videoPath;

    public OnlyCompressOverBean(boolean succeed, String videoPath) {
        this.succeed = succeed;
        this.videoPath = videoPath;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
