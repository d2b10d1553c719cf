/*
 * Wraps android.util.Log with two process-wide flags that init replaces; until init is called,
 * enable is true and debug is false.
 */
package com.velneria.baseblock.util

import android.util.Log

/**
 * 日志工具：enable 关闭时什么都不输出，d 级别只在 debug 时输出
 */
object LogUtil {
    private const val TAG = "LogUtil"
    private var debug = false
    private var enable = true

    @JvmStatic
    fun init(debug: Boolean, enable: Boolean) {
        this.debug = debug
        this.enable = enable
    }

    @JvmStatic
    fun log(msg: String?) {
        log(TAG, msg)
    }

    @JvmStatic
    fun log(tag: String, msg: String?) {
        // A null message is logged as an empty string.
        if (enable) Log.i(tag, msg ?: "")
    }

    @JvmStatic
    fun print(msg: String?) {
        // print writes to standard output rather than Log, and only the enable flag gates it.
        if (enable) println(msg)
    }

    @JvmStatic
    fun d(msg: String?) {
        d(TAG, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        if (enable && debug) Log.d(tag, msg ?: "")
    }

    @JvmStatic
    fun e(msg: String?) {
        if (enable) Log.e(TAG, msg ?: "")
    }

    @JvmStatic
    fun i(msg: String?) {
        if (enable) Log.i(TAG, msg ?: "")
    }
}
