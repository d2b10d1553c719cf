/*
 * Binds each link section as a title above a nested two-column grid of its links, which
 * ServiceSubListAdapter renders.
 */
package com.eltaria.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bean.WebsiteLinkSectionBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.gmedia.dayooapp.R

class ServiceListAdapter : BaseRecyclerAdapter<Any>(R.layout.item_service_list) {
    override fun convert(holder: BaseViewHolder?, item: Any?) {
        holder!!.convertSection(item as WebsiteLinkSectionBo)
    }

    protected fun BaseViewHolder.convertSection(item: WebsiteLinkSectionBo) {
        setText(R.id.tv_title, item.name)
        // A new grid manager and sub-adapter are created on every bind, so a recycled row shows
        // only its current section's data; nested scrolling is off so the inner grid moves with
        // the outer list.
        getView<RecyclerView>(R.id.list).apply {
            layoutManager = GridLayoutManager(mContext, 2)
            val subAdapter = ServiceSubListAdapter()
            adapter = subAdapter
            isNestedScrollingEnabled = false
            subAdapter.setNewData(item.data as List<Any>?)
        }
    }

}
