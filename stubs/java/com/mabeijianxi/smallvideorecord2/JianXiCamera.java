// Stand-in for small-video-record2 (mabeijianxi): global settings. There is no FFmpeg encoder to
// load here, so initialize has nothing to set up.
package com.mabeijianxi.smallvideorecord2;

public class JianXiCamera {
    private static String sVideoCachePath;

    public static void setVideoCachePath(String path) {
        sVideoCachePath = path;
    }

    public static String getVideoCachePath() {
        return sVideoCachePath;
    }

    public static void initialize(boolean isDebug, String logPath) {
    }
}
