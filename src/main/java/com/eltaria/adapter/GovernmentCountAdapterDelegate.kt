/*
 * An account becomes a heading (type 0) only when its name is exactly "官网" or "微博". Every other
 * name, null included, gives type 1.
 */
package com.eltaria.adapter

import com.bean.GovernmentCountBo
import com.chad.library.adapter.base.util.MultiTypeDelegate

class GovernmentCountAdapterDelegate : MultiTypeDelegate<GovernmentCountBo>() {

    override fun getItemType(entity: GovernmentCountBo): Int {
        return resolveItemType(entity)
    }

    protected fun resolveItemType(item: GovernmentCountBo): Int {
        return if (item.name == "官网" || item.name == "微博") 0 else 1
    }
}
