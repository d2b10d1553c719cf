/*
 * Returns view type 2 (reply) when the comment has a parent whose ucId is non-empty, and 1 (plain
 * comment) otherwise. These literals must match TYPE_REPLY and TYPE_COMMENT in
 * LiveCommentListAdapter.
 */
package com.eltaria.adapter

import android.text.TextUtils
import com.bean.LiveCommentBo
import com.chad.library.adapter.base.util.MultiTypeDelegate

class LiveCommentListAdapterDelegate : MultiTypeDelegate<LiveCommentBo>() {

    override fun getItemType(entity: LiveCommentBo): Int {
        return resolveItemType(entity)
    }

    protected fun resolveItemType(liveCommentBo: LiveCommentBo): Int {
        val parentComment = liveCommentBo.parentComment
        return if ((parentComment != null) && (!TextUtils.isEmpty(parentComment.ucId))) 2 else 1
    }
}
