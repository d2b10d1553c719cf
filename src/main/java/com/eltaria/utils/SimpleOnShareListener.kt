/*
 * An OnShareListener that does nothing; subclass it and override only the outcomes you need.
 */
package com.eltaria.utils

import cn.sharesdk.framework.Platform

open class SimpleOnShareListener() : OnShareListener {
    override fun onCancel(platform: Platform?, i: Int) {
    }

    override fun onError(platform: Platform?, i: Int, t: Throwable?) {
    }

    override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
    }
}
