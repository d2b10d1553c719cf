/*
 * Binds each related-news NewsBo to R.layout.item_comment_related. The title is always set. The
 * picture view is shown and loaded only when the item has a non-empty image, whose path
 * NetUtils.getImageUrl turns into the URL to load.
 */
package com.eltaria.adapter

import android.text.TextUtils
import com.bean.NewsBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.eltaria.utils.NetUtils
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.image.ImageLoaders

/**
 * 功能：评论相关新闻列表
 */
class CommentRelatedListAdapter : BaseRecyclerAdapter<NewsBo>(R.layout.item_comment_related) {
    override fun convert(helper: BaseViewHolder, item: NewsBo) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: NewsBo) {
        helper.setText(R.id.text_title, item.title)
                .setGone(R.id.img_pic, !TextUtils.isEmpty(item.image))
        if (!TextUtils.isEmpty(item.image)) {
            ImageLoaders.ofView(helper.getView(R.id.img_pic)).loadString(NetUtils.getImageUrl(item.image))
                    .into(helper.getView(R.id.img_pic))
        }
    }
}
