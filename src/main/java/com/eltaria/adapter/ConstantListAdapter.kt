/*
 * Shows each ConstantMapBo as one row of R.layout.item_constant_list, and its name in text_text is
 * the only field bound; convert passes every item straight to bindItem.
 */
package com.eltaria.adapter

import com.bean.ConstantMapBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.gmedia.dayooapp.R

/**
 * 功能：常量列表
 */
class ConstantListAdapter : BaseRecyclerAdapter<ConstantMapBo>(R.layout.item_constant_list) {
    override fun convert(helper: BaseViewHolder, item: ConstantMapBo) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: ConstantMapBo) {
        helper.setText(R.id.text_text, item.name)

    }

}
