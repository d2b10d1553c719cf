/*
 * Lists ReadingLogBo favorites with their title and collect time, and adds a selection mode. While
 * editMode is on, each row shows a toggle whose selected state is copied into that item's
 * isChecked.
 */
package com.eltaria.adapter

import android.view.View
import com.bean.ReadingLogBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.eltaria.utils.UseUtil
import com.gmedia.dayooapp.R

class FavoritesListAdapter : BaseRecyclerAdapter<ReadingLogBo>(R.layout.item_favorite) {

    /**
     * Turning editMode off clears isChecked on every loaded item, so leaving the mode drops the
     * selection. Either way the whole list is rebound, so the toggles appear or disappear.
     */
    var editMode = false// 编辑模式
        set(editMode) {
            field = editMode
            if (!editMode)
                for (bo in data)
                    bo.isChecked = false
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: ReadingLogBo) {
        bindItem(helper, item)

    }

    protected fun bindItem(helper: BaseViewHolder, item: ReadingLogBo) {
        helper.setText(R.id.text_title, item.title)
                .setText(R.id.text_time, UseUtil.formatDateTimeWithSeconds(item.collectTime))
                .setGone(R.id.iv_favorite, editMode)
                .getView<View>(R.id.iv_favorite).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        view.isSelected = !view.isSelected
                        item.isChecked = view.isSelected
                    }
                })
        // Holders are recycled, so the toggle takes its state from this item rather than keeping
        // whatever the previous row left on the view.
        helper.getView<View>(R.id.iv_favorite).isSelected = item.isChecked
    }
}
