/*
 * Binds one website link as an icon and a name; tapping the row opens its url in
 * SZBWebViewActivity.
 */
package com.eltaria.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bean.WebsiteLinkDetailBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.activity.SZBWebViewActivity
import com.eltaria.base.BaseRecyclerAdapter
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.image.ImageLoaders

class ServiceSubListAdapter : BaseRecyclerAdapter<Any>(R.layout.item_service_sub_list) {
    override fun convert(holder: BaseViewHolder?, item: Any?) {
        holder!!.convertLink(item as WebsiteLinkDetailBo)
    }

    protected fun BaseViewHolder.convertLink(item: WebsiteLinkDetailBo) {
        // The logo url is loaded as given, without passing it through NetUtils.getImageUrl as the
        // news adapters do.
        ImageLoaders.ofView(getView(R.id.iv_icon))
                .loadString(item.logoImageUrl)
                .into(getView(R.id.iv_icon) as ImageView)
        setText(R.id.tv_name, item.name)
        itemView.setOnClickListener {
            val url = item.url
            // For an item with an empty url, a tap does nothing.
            if(!TextUtils.isEmpty(url))
            SZBWebViewActivity.start(mContext, url, null, false)
        }
    }
}
