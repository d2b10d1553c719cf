/*
 * Shows Android toasts through the application context stored by init, and drops a repeat of the
 * same text shown within the last 2.5 seconds. Every public entry point funnels into
 * showToastFull, which uses a custom icon layout when iconResId is positive and the platform toast
 * otherwise. init must run before any show call, because app is lateinit and is read on every
 * toast. lastMessage and lastToastTime are shared across all callers and are updated only after a
 * toast is shown.
 */
package com.velneria.baseblock.util

import android.app.Application
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.velneria.baseblock.R

import kotlin.math.abs

/**
 * Toast工具类
 */
object ToastUtil {
    // 上一次显示的消息
    private var lastMessage: String = ""
    // 上一次显示的时间
    private var lastToastTime: Long = 0
    /**
     * Reading this before init has run throws UninitializedPropertyAccessException, so every show
     * method depends on init having been called first.
     */
    private lateinit var app: Application

    @JvmStatic
    fun init(application: Application): Unit {
        app = application
    }

    @JvmStatic
    fun showToast(message: String?) {
        // Duration 0 is the same value as Toast.LENGTH_SHORT, the default in showToastFull.
        showToastFull(message, 0, 0, 0, null)
    }

    @JvmStatic
    fun showToastWithIcon(message: String?, duration: Int, iconResId: Int) {
        showToastFull(message, duration, iconResId, 0, null)
    }

    @JvmStatic
    fun showToastWithDuration(message: String?, duration: Int) {
        showToastFull(message, duration, 0, 0, null)
    }

    @JvmStatic
    fun showToastWithGravity(message: String?, duration: Int, iconResId: Int, gravity: Int) {
        showToastFull(message, duration, iconResId, gravity, null)
    }

    @JvmStatic
    fun showToastResource(resId: Int) {
        // The string is resolved through app, so this call also needs init to have run.
        showToastFull(app.getString(resId), 0, 0, 0, null)
    }

    /**
     * 显示Toast（根据iconResId决定是否使用自定义布局）
     * @param message 消息内容
     * @param duration 显示时长
     * @param iconResId 图标资源ID
     * @param gravity 显示位置
     * @param listener 自定义布局的挂载状态监听（可选）
     */
    @JvmStatic
    fun showToastFull(
        message: String?,
        duration: Int = Toast.LENGTH_SHORT,
        iconResId: Int = 0,
        gravity: Int = 0,
        listener: View.OnAttachStateChangeListener? = null
    ) {
        // A null or empty message returns here without touching lastMessage or lastToastTime.
        if (TextUtils.isEmpty(message)) return
        val currentTime = System.currentTimeMillis()
        // 防止重复显示相同内容
        if (message.equals(lastMessage, ignoreCase = true) && abs(currentTime - lastToastTime) <= 2500) {
            // The match ignores case, so "Saved" then "saved" counts as a repeat; with the last
            // toast at 10000 ms and now at 12400 ms, the gap is 2400 ≤ 2500 and nothing is shown.
            return
        }
        // 如果有图标，使用自定义布局
        if (iconResId > 0) {
            val inflate = LayoutInflater.from(app).inflate(R.layout.view_base_toast, null)
            // The !! throws if view_base_toast has no toast_msg view.
            val text = inflate.findViewById<TextView>(R.id.toast_msg)!!
            text.setText(message)
            // The icon goes in the left compound drawable slot at its own intrinsic size.
            text.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0)
            // 添加视图挂载状态监听
            listener?.let {
                inflate.addOnAttachStateChangeListener(it)
            }
            val toast = Toast(app)
            toast.view = inflate
            // 设置位置
            if (gravity == Gravity.CENTER) {
                toast.setGravity(gravity, 0, 0)
            } else {
                // Any gravity other than CENTER, including the default 0, gets a y offset of 35
                // pixels.
                toast.setGravity(gravity, 0, 35)
            }
            // 设置显示时长
            toast.duration = duration
            toast.show()
        } else {
            // 使用系统默认Toast
            Toast.makeText(app, message, duration).show()
        }
        // 更新最后显示的消息和时间
        lastMessage = message!!
        // The time is taken after show(), so the 2.5 second window counts from the end of this
        // call.
        lastToastTime = System.currentTimeMillis()
    }
}
