/*
 * Binds a news comment row with the avatar loaded from writerIcon, the comment text, the writer
 * name and the creation time.
 */
package com.eltaria.adapter

import android.view.View
import com.bean.NewsCommentBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.eltaria.utils.OtherUtils
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.image.ImageLoaders
import java.util.Date

class NewsCommentListAdapter : BaseRecyclerAdapter<NewsCommentBo>(R.layout.item_news_comment_list) {
    override fun convert(helper: BaseViewHolder, item: NewsCommentBo) {
        bindNewsComment(helper, item)
    }

    protected fun bindNewsComment(helper: BaseViewHolder, item: NewsCommentBo) {
        helper.getView<View>(R.id.iv_head).let {
            ImageLoaders.ofView(it).loadString(item.writerIcon).into(helper.getView(R.id.iv_head))
        }
        // crtTime is wrapped in a Date, so it is read as epoch milliseconds and shown as
        // yyyy-MM-dd HH:mm.
        helper.setText(R.id.tv_comment, item.comment)
                .setText(R.id.tv_time, OtherUtils.formatDate(Date(item.crtTime), "yyyy-MM-dd HH:mm"))
                .setText(R.id.tv_name, item.writer)
    }


}
