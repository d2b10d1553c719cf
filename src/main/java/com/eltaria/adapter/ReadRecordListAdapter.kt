package com.eltaria.adapter

import com.bean.ReadingLogBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.gmedia.dayooapp.R

/**
 * Read records (and the hot list, which has no reading day): title and the day it was read.
 */
class ReadRecordListAdapter : BaseRecyclerAdapter<ReadingLogBo>(R.layout.item_search_result) {

    override fun convert(helper: BaseViewHolder, item: ReadingLogBo) {
        helper.setText(R.id.text_title, item.title)
                .setText(R.id.text_time, item.readingTime)
    }
}
