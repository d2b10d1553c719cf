/*
 * Uses the same heading-and-row scheme as GovernmentCountAdapter, but for WebsiteLinkDetailBo.
 * Items that GovernmentRemoteCountAdapterDelegate marks as headers (type 0) get only a heading
 * text. Every other item gets a name, a logo loaded from logoImageUrl, and a click that opens
 * item.url in SZBWebViewActivity.
 */
package com.eltaria.adapter

import android.view.View
import com.bean.WebsiteLinkDetailBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.activity.SZBWebViewActivity
import com.eltaria.base.BaseRecyclerAdapter
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.image.ImageLoaders

/**
 * desc：网站链接列表，按分类显示
 */
class GovernmentRemoteCountAdapter : BaseRecyclerAdapter<WebsiteLinkDetailBo>() {

    init {
        val adapterDelegate = GovernmentRemoteCountAdapterDelegate()
        // Reuses the heading and row layouts of GovernmentCountAdapter. The ids 0 and 1 must match
        // the literals the delegate returns.
        adapterDelegate.registerItemType(TYPE_TITLE, R.layout.item_government_count_type1)
        adapterDelegate.registerItemType(TYPE_ITEM, R.layout.item_government_count)
        setMultiTypeDelegate(adapterDelegate)
    }

    override fun convert(helper: BaseViewHolder, item: WebsiteLinkDetailBo) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: WebsiteLinkDetailBo) {
        if (helper.itemViewType == TYPE_TITLE) {
            helper.setText(R.id.tv_type, item.name)
        } else {
            helper.setText(R.id.text_name, item.name)
                    .itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            SZBWebViewActivity.start(mContext, item.url)
                        }
                    })
            // logoImageUrl is passed to the loader as it is, without going through
            // NetUtils.getImageUrl.
            ImageLoaders.ofView(helper.getView(R.id.iv_pic)).loadString(item.logoImageUrl)
                    .into(helper.getView(R.id.iv_pic))
        }

    }

    companion object {

        private val TYPE_TITLE = 0
        private val TYPE_ITEM = 1
    }
}
