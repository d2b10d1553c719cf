// Stand-in for small-video-record2 (mabeijianxi): there is no video encoder here, so the
// "compressed" video is a copy of the input in the video cache directory. A missing input fails.
package com.mabeijianxi.smallvideorecord2;

import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalMediaCompress {
    private final LocalMediaConfig mConfig;

    public LocalMediaCompress(LocalMediaConfig config) {
        mConfig = config;
    }

    public OnlyCompressOverBean startCompress() {
        File input = mConfig.getVideoPath() == null ? null : new File(mConfig.getVideoPath());
        if (input == null || !input.isFile()) {
            return new OnlyCompressOverBean(false, null);
        }
        String cacheDir = JianXiCamera.getVideoCachePath();
        File dir = cacheDir != null ? new File(cacheDir) : input.getParentFile();
        File output = new File(dir, System.currentTimeMillis() + ".mp4");
        try (InputStream in = new FileInputStream(input)) {
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            return new OnlyCompressOverBean(false, null);
        }
        return new OnlyCompressOverBean(true, output.getAbsolutePath());
    }
}
