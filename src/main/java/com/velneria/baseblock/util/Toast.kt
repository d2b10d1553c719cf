/*
 * Forwards a message, as a string or null, to ToastUtil.
 */
package com.velneria.baseblock.util

/**
 * 显示一条短提示
 */
fun Toast(message: CharSequence?) {
    ToastUtil.showToast(message?.toString())
}
