/*
 * Binds search results as a title with its publication time, coloring red every title character
 * that also occurs in the current keyword. The keyword comes from the constructor or setKeyword
 * and applies on the next bind.
 */
package com.eltaria.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.bean.NewsBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.eltaria.utils.OtherUtils
import com.gmedia.dayooapp.R
import java.util.Date

class SearchListAdapter : BaseRecyclerAdapter<Any> {
    private var keyword: String? = null

    constructor() : super(R.layout.item_search_result) {}

    constructor(keyword: String) : super(R.layout.item_search_result) {
        this.keyword = keyword
    }

    override fun convert(holder: BaseViewHolder, item: Any?) {
        holder.convertResult(item as NewsBo)
    }

    protected fun BaseViewHolder.convertResult(news: NewsBo) {
        val title = news.title
        with(SpannableStringBuilder(title)) {
            var i = 0
            title.toCharArray().forEach {
                // Matching is per character, not per substring: with keyword "ab", title "bca"
                // colors positions 0 and 2. i advances once per character in either branch, so
                // each span covers exactly one character; a null keyword colors nothing.
                if (keyword != null && keyword!!.contains(it)) {
                    setSpan(ForegroundColorSpan(Color.RED), i, (i++) + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                } else {
                    i++
                }
            }
            setText(R.id.text_title, this)
                    .setText(R.id.text_time, OtherUtils.formatDate(Date(news.pubTime)))
        }
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }
}
