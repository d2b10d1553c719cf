/*
 * Shows each search-history entry, a plain string, as one keyword row.
 */
package com.eltaria.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.gmedia.dayooapp.R

class ZhenjiSearchHistoryAdapter : BaseRecyclerAdapter<Any>(R.layout.item_zhenji_search_history) {
    override fun convert(holder: BaseViewHolder?, item: Any?) {
        holder!!.convertKeyword(item as String)
    }

    protected fun BaseViewHolder.convertKeyword(item:String){
        setText(R.id.tv_keyword,item)
    }
}
