/*
 * Screen measurements read from the context's resources and display metrics.
 */
package com.velneria.baseblock.util

import android.content.Context

/**
 * 屏幕尺寸相关工具
 */
object DensityUtil {

    /**
     * 状态栏高度（px），取不到时为0
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
