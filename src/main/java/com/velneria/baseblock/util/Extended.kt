/*
 * Turns an HTML string into styled text; null or empty input is returned unchanged.
 */
package com.velneria.baseblock.util

import android.os.Build
import android.text.Html

/**
 * 将HTML字符串转换为可显示的文本
 */
fun parseHtml(source: String?):CharSequence? {
    return if(source==null||source.isEmpty())source
    else{
        // On API 24 and newer, the flag-taking overload with legacy mode is used.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            Html.fromHtml(source,Html.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(source)
    }
}
