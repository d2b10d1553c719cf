/*
 * Logs page visits and events while a static started flag is set by init. onPageStart stores a
 * start time per page name, and onPageEnd removes it and logs the elapsed milliseconds. Resume,
 * pause and event calls each log one line. exit clears the flag and the stored times, and nothing
 * is logged again until init runs.
 */
package com.eltaria.utils;

import android.content.Context;

import com.velneria.baseblock.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面与事件统计。此版本不接入统计服务，init（同意协议后）之后只把页面停留时长和事件写入日志。
 */
public class PageAnalyticsHelper {
    private static final String TAG = "PageAnalytics";
    private static boolean started;
    /**
     * Keyed by page name, so starting the same page twice keeps only the later time.
     */
    private static final Map<String, Long> pageStartTimes = new HashMap<>();

    public static void init(Context context, boolean debug) {
        started = true;
    }

    public static void exit(Context context) {
        started = false;
        pageStartTimes.clear();
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(Context context, String pageName) {
        // Starts before init are not stored, so their matching end logs nothing.
        if (started) {
            pageStartTimes.put(pageName, System.currentTimeMillis());
        }
    }

    public static void onPageEnd(Context context, String pageName) {
        // Removing the entry means a second end for the same page, or an end with no start, logs
        // nothing.
        Long start = pageStartTimes.remove(pageName);
        if (start != null) {
            record("page " + pageName + " " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record("event " + eventId + " " + attributes);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        record("event " + eventId + " " + attributes + " value=" + value);
    }

    private static void record(String message) {
        if (started) {
            LogUtil.log(TAG, message);
        }
    }
}
