/*
 * Binds each GoodsBo into a grid cell showing the sales count, title, price, market price and
 * picture.
 */
package com.eltaria.adapter

import com.bean.GoodsBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.image.ImageLoaders

class LiveGoodsListAdapter : BaseRecyclerAdapter<GoodsBo>(R.layout.item_live_goods_gird) {

    override fun convert(helper: BaseViewHolder, item: GoodsBo) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: GoodsBo) {
        // Sales are shown as "已售" + count + "+份", so sales 20 gives "已售20+份". Price and
        // marketprice are shown as given, and the picture is loaded straight from picurl.
        helper.setText(R.id.tv_count, "已售" + item.sales + "+份")
                .setText(R.id.tv_title, item.title)
                .setText(R.id.tv_price, item.price)
                .setText(R.id.tv_marketprice, item.marketprice)
        ImageLoaders.ofView(helper.getView(R.id.iv_image)).loadString(item.picurl)
                .into(helper.getView(R.id.iv_image))


    }


}
