/*
 * Maps each WebsiteLinkDetailBo to view type 0 when isHeaderItem() is true and to 1 otherwise.
 * These match the heading and row types that GovernmentRemoteCountAdapter registers.
 */
package com.eltaria.adapter

import com.bean.WebsiteLinkDetailBo
import com.chad.library.adapter.base.util.MultiTypeDelegate

class GovernmentRemoteCountAdapterDelegate : MultiTypeDelegate<WebsiteLinkDetailBo>() {

    override fun getItemType(entity: WebsiteLinkDetailBo): Int {
        return resolveItemType(entity)
    }

    protected fun resolveItemType(websiteLinkDetailBo: WebsiteLinkDetailBo): Int {
        return if (!websiteLinkDetailBo.isHeaderItem()) 1 else 0
    }
}
