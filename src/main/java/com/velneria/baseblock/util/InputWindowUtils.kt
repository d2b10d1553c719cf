/*
 * Hides the soft keyboard of an activity through the input method manager.
 */
package com.velneria.baseblock.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * 软键盘工具
 */
object InputWindowUtils {

    /**
     * 隐藏当前焦点所在窗口的软键盘
     */
    @JvmStatic
    fun hideSoftInput(activity: Activity) {
        // With nothing focused the decor view's window token is used, so the keyboard can still be
        // hidden.
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
