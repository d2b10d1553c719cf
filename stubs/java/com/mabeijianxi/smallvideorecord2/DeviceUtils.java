// Stand-in for small-video-record2 (mabeijianxi): device checks.
package com.mabeijianxi.smallvideorecord2;

import android.os.Build;

import java.util.Locale;

public class DeviceUtils {
    public static boolean isZte() {
        return (Build.MANUFACTURER + " " + Build.MODEL).toLowerCase(Locale.ROOT).contains("zte");
    }
}
