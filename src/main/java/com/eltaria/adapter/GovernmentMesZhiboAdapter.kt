/*
 * Binds each GovernmentZhiboBo live-stream row: its title, a status label picked from the numeric
 * status, and an image loaded from NetUtils.getImageUrl(item.image).
 */
package com.eltaria.adapter

import com.bean.GovernmentZhiboBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.eltaria.utils.NetUtils
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.image.ImageLoaders

/**
 * 功能：政务号 直播 列表
 */
class GovernmentMesZhiboAdapter : BaseRecyclerAdapter<GovernmentZhiboBo>(R.layout.item_government_mes_zhibo) {

    override fun convert(helper: BaseViewHolder, item: GovernmentZhiboBo) {
        bindItem(helper, item)

    }

    protected fun bindItem(helper: BaseViewHolder, item: GovernmentZhiboBo) {
        helper.setText(R.id.text_name, item.title)
        val status: Int
        // Status 0 maps to not started, 1 to live and 2 to ended. Any other value, for example 5,
        // falls back to the not-started text.
        when (item.status) {
            0 -> status = R.string.text_zhibo_no_start
            1 -> status = R.string.text_zhibo_live_in
            2 -> status = R.string.text_zhibo_live_end
            else -> status = R.string.text_zhibo_no_start
        }
        // Passing an Int to setText supplies a string resource id, so the label text comes from
        // resources.
        helper.setText(R.id.text_status, status)

        ImageLoaders.ofView(helper.getView(R.id.img_pic)).loadString(NetUtils.getImageUrl(item.image))
                .into(helper.getView(R.id.img_pic))

    }


}
