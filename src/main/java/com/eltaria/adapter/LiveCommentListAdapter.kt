/*
 * Shows live-stream comments in two layouts chosen by LiveCommentListAdapterDelegate: plain
 * comments, and replies that also show whom they answer and the quoted parent text. Both kinds
 * bind the avatar, content, time, date, author name and a reply button. Clicks on that button go
 * to the adapter's child-click listener.
 */
package com.eltaria.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.bean.LiveCommentBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.eltaria.utils.OtherUtils
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.image.ImageLoaders
import java.util.Date

/**
 * 功能：直播评论列表
 */
class LiveCommentListAdapter : BaseRecyclerAdapter<LiveCommentBo>() {

    init {
        val adapterDelegate = LiveCommentListAdapterDelegate()
        adapterDelegate.registerItemType(TYPE_COMMENT, R.layout.item_live_comment)
        adapterDelegate.registerItemType(TYPE_REPLY, R.layout.item_live_reply)
        setMultiTypeDelegate(adapterDelegate)
    }

    override fun convert(helper: BaseViewHolder, item: LiveCommentBo) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: LiveCommentBo) {
        // The delegate makes a reply row whenever the parent has a non-empty ucId. The label here
        // depends on the parent's ucUser, so a parent with an id but no author gets an empty
        // label.
        if (helper.itemViewType == TYPE_REPLY) {
            val parentComment = item.parentComment // 被回复的评论
            val ucUser = parentComment?.ucUser // 被回复的评论的作者

            // 回复评论：评论名称红色显示
            if (!TextUtils.isEmpty(ucUser)) {
                val ss = SpannableString("回复" + ucUser + "：")

                val colorSpan = ForegroundColorSpan(Color.parseColor("#FD3343"))
                // The name starts after the two-character prefix. For a user "abc" the text is
                // "回复abc：" and the span covers indices 2 to 5, so the prefix and the colon keep
                // the default colour.
                ss.setSpan(colorSpan, 2, 2 + ucUser!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.tv_replyname, ss)
            } else {
                helper.setText(R.id.tv_replyname, "")
            }
            // 回复的评论
            helper.setText(R.id.tv_original, item.parentComment?.ucContent)
        }

        ImageLoaders.ofView(helper.getView(R.id.iv_head)).loadString(item.ucHeadImage).into(helper.getView(R.id.iv_head))
        helper.setText(R.id.tv_comment, item.ucContent)
                .setText(R.id.tv_time, OtherUtils.formatDate(Date(item.ucCreatetime * 1000), "HH:mm"))
                .setGone(R.id.tv_date, helper.adapterPosition == 0)
                .setText(R.id.tv_date, OtherUtils.getDateText(Date(item.ucCreatetime * 1000)))
                .setText(R.id.tv_name, item.ucUser)

                .addOnClickListener(R.id.btn_reply)

    }

    companion object {

        private val TYPE_COMMENT = 1
        private val TYPE_REPLY = 2
    }

}
