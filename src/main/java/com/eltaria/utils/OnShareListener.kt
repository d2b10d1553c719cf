/*
 * Callback for the three outcomes of a share on a ShareSDK Platform, passed on by ShareHelper.
 */
package com.eltaria.utils

import cn.sharesdk.framework.Platform

interface OnShareListener {
    fun onCancel(platform: Platform?, i: Int)
    fun onError(platform: Platform?, i: Int, t: Throwable?)
    fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?)
}
