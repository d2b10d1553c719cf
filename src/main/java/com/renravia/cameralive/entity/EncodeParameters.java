/*
 * Holds encoding settings with defaults and offers static lists of selectable frame rates,
 * bitrates, audio bitrates and sample rates. Constructing an instance calls getPreviewSizes for
 * the back and front camera, which opens the camera to read its supported preview sizes and keeps
 * the sorted list in static fields. After the first successful lookup for a facing, later calls
 * and instances reuse that cached list. The constructor then keeps one small size per facing, and
 * getMaxEncodePixelsPerMs hands off to the native engine.
 */
package com.renravia.cameralive.entity;

import android.hardware.Camera;
import android.os.Build;

import com.renravia.cameralive.core.NativeEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 录制参数
 */
public class EncodeParameters {

    public boolean mirrored = false;
    public int quality = 17;
    public boolean useHardwareEncoder;
    public boolean audioEnabled = true;
    public String codec;
    public int channels = 2;
    /**
     * 帧率
     */
    public int frameRate = 15;
    /**
     * 比特率
     */
    public int bitrate = 300;
    public int sampleRate = 22050;
    /**
     * I帧时间间隔
     */
    public int keyFrameInterval = 24;
    public Size smallSize;
    public Size smallSizeAlt;

    /**
     * Keeps, per facing, the tallest preview size under 250 pixels high. The lists are sorted by
     * height then width, and a replacement needs a strictly greater height, so on a tie the
     * narrower size stays. A copy is stored, so editing smallSize leaves the cached list alone.
     * Either field stays null if the lookup failed or no size is under 250.
     */
    public EncodeParameters() {
        List<Size> backSizes = getPreviewSizes(Camera.CameraInfo.CAMERA_FACING_BACK);
        List<Size> frontSizes = getPreviewSizes(Camera.CameraInfo.CAMERA_FACING_FRONT);

        if (backSizes != null) {
            for (Size size : backSizes) {
                if (size.height < 250) {
                    if (smallSize == null || smallSize.height < size.height) {
                        smallSize = new Size(size.width, size.height, size.sourceWidth, size.sourceHeight);
                    }
                }
            }
        }

        if (frontSizes != null) {
            for (Size size : frontSizes) {
                if (size.height < 250) {
                    if (smallSizeAlt == null || smallSizeAlt.height < size.height) {
                        smallSizeAlt = new Size(size.width, size.height, size.sourceWidth, size.sourceHeight);
                    }
                }
            }
        }

    }

    public static class Size {
        public int width;
        public int height;
        public int sourceWidth = 0;
        public int sourceHeight = 0;

        public Size(int width, int height, int sourceWidth, int sourceHeight) {
            this.width = width;
            this.height = height;
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }


    /**
     * Every integer from 2 to 50, which is 49 values.
     */
    public static List<Integer> getFrameRates() {
        List<Integer> frameRates = new ArrayList<>();
        for (int i = 2; i <= 50; i++) {
            frameRates.add(i);
        }
        return frameRates;
    }

    /**
     * Per-facing caches filled only on a successful lookup; a null result is not cached, so the
     * next call tries the camera again.
     */
    static List<Size> backSizeCache;
    static List<Size> frontSizeCache;

    /**
     * The cameraId is compared with the facing constants to choose a cache and is also passed to
     * Camera.open; the result is sorted by height then width, or null when no camera could be
     * obtained.
     */
    public static List<Size> getPreviewSizes(int cameraId) {
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK && backSizeCache != null) {
            return backSizeCache;
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && frontSizeCache != null) {
            return frontSizeCache;
        }
        Camera camera = null;
        // Up to six open attempts. Each RuntimeException sleeps 100 ms and decrements from 5, and
        // the loop continues while the count is still at least 0. The sixth failure therefore
        // leaves camera null and ends the loop.
        int retryCount = 5;
        for (; ; ) {
            try {
                if (Build.VERSION.SDK_INT > 8) {
                    camera = Camera.open(cameraId);
                } else {
                    camera = Camera.open();
                }
            } catch (RuntimeException e) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {
                }
                retryCount -= 1;
                if (retryCount >= 0) {
                    continue;
                }
                camera = null;
            }
            if (camera == null) {
                break;
            }
            List<Camera.Size> supportedSizes = camera.getParameters().getSupportedPreviewSizes();
            // The camera is released right after its parameters are read, so only the size list
            // outlives it.
            camera.release();
            ArrayList<Size> sizes = new ArrayList();
            Camera.Size previewSize = null;
            boolean contain640_360 = false;
            for (Camera.Size size : supportedSizes) {
                sizes.add(new Size(size.width, size.height, 0, 0));
                if (size.width == 640 && size.height == 360) {
                    contain640_360 = true;
                }
                // Integer test for 16:9. 1280x720 gives 1280*9/16 = 720 and matches; 854x480 gives
                // 480.375, truncated to 480, and also matches. Among the matches, the lowest
                // height is kept.
                if (size.width * 9 / 16 == size.height) {
                    if (previewSize == null) {
                        previewSize = size;
                    } else {
                        if (size.height < previewSize.height) {
                            previewSize = size;
                        }
                    }
                }
            }
            // When 640x360 is not listed but some 16:9 size is, a 640x360 entry is added whose
            // source fields carry the smallest 16:9 size; the listed sizes have source 0x0.
            if (!contain640_360 && previewSize != null) {
                sizes.add(new Size(640, 360, previewSize.width, previewSize.height));
            }
            // 先按高度排序，高度相同时按宽度
            Collections.sort(sizes, new Comparator<Size>() {
                @Override
                public int compare(Size first, Size second) {
                    if (first.height == second.height) {
                        return first.width - second.width;
                    }
                    return first.height - second.height;
                }
            });
            // Only a successful lookup reaches here, so only real lists are cached.
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backSizeCache = sizes;
            }
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontSizeCache = sizes;
            }
            return sizes;
        }
        // Reached only when no camera was obtained after the open attempts.
        return null;
    }

    /**
     * Steps by 40 up to 1000, then by 100. 40 through 1000 gives 25 values and 1100 through 8000
     * gives 70, for 95 in all.
     */
    public static List<Integer> getBitrates() {
        ArrayList<Integer> bitrates = new ArrayList();
        int i = 40;
        while (i <= 8000) {
            bitrates.add(i);
            if (i >= 1000) {
                i += 100;
            } else {
                i += 40;
            }
        }
        return bitrates;
    }

    /**
     * Steps by 8 up to 128, then by 16. 8 through 128 gives 16 values and 144 through 256 gives 8,
     * for 24 in all.
     */
    public static List<Integer> getAudioBitrates() {
        ArrayList<Integer> bitrates = new ArrayList();
        int i = 8;
        while (i <= 256) {
            bitrates.add(i);
            if (i >= 128) {
                i += 16;
            } else {
                i += 8;
            }
        }
        return bitrates;
    }

    public static List<Integer> getSampleRates() {
        ArrayList<Integer> sampleRates = new ArrayList();
        sampleRates.add(8000);
        sampleRates.add(11025);
        sampleRates.add(16000);
        sampleRates.add(22050);
        sampleRates.add(32000);
        sampleRates.add(44100);
        return sampleRates;
    }

    /**
     * Creates a new NativeEngine on every call and returns its result unchanged.
     */
    public static long getMaxEncodePixelsPerMs() {
        return new NativeEngine().caculateMaxEncodePixelsPerMs();
    }

}
