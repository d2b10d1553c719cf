/*
 * Shows government accounts in one list where some items act as section headings.
 * GovernmentCountAdapterDelegate picks the view type for each item, and bindItem fills either the
 * heading layout or an account row. Tapping an account row opens item.url in SZBWebViewActivity.
 */
package com.eltaria.adapter

import android.view.View
import com.bean.GovernmentCountBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.activity.SZBWebViewActivity
import com.eltaria.base.BaseRecyclerAdapter
import com.gmedia.dayooapp.R

/**
 * desc：政务账号列表，按分类显示
 */
class GovernmentCountAdapter : BaseRecyclerAdapter<GovernmentCountBo>() {

    init {
        val adapterDelegate = GovernmentCountAdapterDelegate()
        // These ids must equal the literals GovernmentCountAdapterDelegate returns, 0 for a
        // heading and 1 for an account, because the delegate does not use these constants.
        adapterDelegate.registerItemType(TYPE_TITLE, R.layout.item_government_count_type1)
        adapterDelegate.registerItemType(TYPE_ITEM, R.layout.item_government_count)
        setMultiTypeDelegate(adapterDelegate)
    }

    override fun convert(helper: BaseViewHolder, item: GovernmentCountBo) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: GovernmentCountBo) {
        if (helper.itemViewType == TYPE_TITLE) {
            helper.setText(R.id.tv_type, item.name)
        } else {
            // item.logo goes to setBackgroundRes, so it is used as a drawable resource id, not as
            // an image URL.
            helper.setText(R.id.text_name, item.name)
                    .setBackgroundRes(R.id.iv_pic, item.logo)
                    .itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            SZBWebViewActivity.start(mContext, item.url)
                        }
                    })


        }

    }

    companion object {

        private val TYPE_TITLE = 0
        private val TYPE_ITEM = 1
    }
}
