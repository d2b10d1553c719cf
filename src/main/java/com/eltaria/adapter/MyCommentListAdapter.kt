/*
 * Binds the user's own comments into rows that show the comment text, the title of the item it was
 * left on and its creation time. Tapping the title opens that item.
 */
package com.eltaria.adapter

import android.view.View
import com.bean.MyCommentBo
import com.bean.NewsBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.eltaria.utils.UseUtil
import com.gmedia.dayooapp.R
import java.text.SimpleDateFormat

class MyCommentListAdapter : BaseRecyclerAdapter<MyCommentBo>(R.layout.item_mycomment) {
    /**
     * One formatter is shared by every row. Its pattern is applied once in init, so each format
     * call gives yyyy-MM-dd HH:mm.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat.getInstance() as SimpleDateFormat

    init {
        dateFormat.applyPattern("yyyy-MM-dd HH:mm")
    }

    override fun convert(helper: BaseViewHolder, item: MyCommentBo) {
        bindMyComment(helper, item)
    }

    protected fun bindMyComment(helper: BaseViewHolder, item: MyCommentBo) {
        helper.setText(R.id.text_comment, item.comment)
                .setText(R.id.text_title, item.ctxTitle)
                .setText(R.id.text_time, dateFormat.format(item.crtTime))
                .getView<View>(R.id.text_title).setOnClickListener {
                    // Only the title and id are copied into a new NewsBo before it is opened.
                    val bo = NewsBo()
                    bo.title = item.ctxTitle
                    bo.id = item.cntxId
                    UseUtil.openNewsDefault(mContext, bo)
                }
    }


}
