/*
 * Binds one live-text message per list row and picks which parts of the item layout to show from
 * the message's type code: 2 shows photos, 3 and 4 the video block, 5 a card and 6 a quoted reply.
 * convert passes each row to bindLiveMessage. That method first sets every text and visibility in
 * one chain, so a recycled row keeps nothing from the message it showed before. It then loads
 * images for photo and card types, and the photo count decides between one large image and a grid
 * of up to four cells.
 */
package com.eltaria.adapter

import android.text.TextUtils
import android.view.View
import com.bean.GovernmentZhiboBo
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.eltaria.utils.OtherUtils
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.image.ImageLoaders
import java.util.Date

class LiveTextMessageListAdapter : BaseRecyclerAdapter<GovernmentZhiboBo>(R.layout.item_live_message_content) {

    override fun convert(helper: BaseViewHolder, item: GovernmentZhiboBo) {
        bindLiveMessage(helper, item)
    }

    protected fun bindLiveMessage(helper: BaseViewHolder, item: GovernmentZhiboBo) {
        // The avatar URL in writerImage is loaded into the same iv_head view that was just looked
        // up; the other image loads below follow this pattern.
        helper.getView<View>(R.id.iv_head).let {
            ImageLoaders.ofView(it).loadString(item.writerImage).into(helper.getView(R.id.iv_head))
        }

        // setGone shows a view when its flag is true and sets it GONE when false, so each flag is
        // a show condition. The date label shows only on the row at adapter position 0, and
        // layout_top is always hidden. For type 2, one photo shows iv_image and two or more show
        // the grid, with a null list counted as 0. For type 5, iv_card_image needs at least one
        // photo, with null counted as -1. Reply fields are filled on every row, and a missing
        // review time falls back to epoch 0. Image taps go to the adapter's item-child-click
        // listener.
        helper.setText(R.id.tv_name, item.writer)
                .setGone(R.id.tv_date, helper.adapterPosition == 0)
                .setText(R.id.tv_date, OtherUtils.formatDateLabel(Date(item.pubTime)))
                .setText(R.id.tv_time, OtherUtils.formatDate(Date(item.pubTime), "HH:mm"))
                .setText(R.id.tv_content, item.comment)
                .setGone(R.id.tv_content, !TextUtils.isEmpty(item.comment))
                .setGone(R.id.layout_top, false)
                .setGone(R.id.layout_grid, if (item.type == 2) item.photo?.size ?: 0 > 1 else false)
                .setGone(R.id.layout_reply, item.type == 6)
                .setGone(R.id.layout_video_message, item.type == 4 || item.type == 3)
                .setGone(R.id.iv_image, if (item.type == 2) item.photo?.size == 1 else false)
                .setGone(R.id.layout_card, item.type == 5)
                .setGone(R.id.iv_card_image, if (item.type == 5) item.photo?.size ?: -1 > 0 else false)
                .setText(R.id.tv_card_title, item.title)
                .setText(R.id.tv_reply_comment, item.review?.ucContent)
                .setText(R.id.tv_reply_name, "@" + item.review?.ucUser)
                .setText(R.id.tv_reply_date, OtherUtils.formatDate(Date(item.review?.ucCreatetime ?: 0), "yyyy-MM-dd HH:mm"))
                .addOnClickListener(R.id.iv_image)
                .addOnClickListener(R.id.iv_first)
                .addOnClickListener(R.id.iv_second)
                .addOnClickListener(R.id.iv_third)
                .addOnClickListener(R.id.iv_fourth)

        // Images load after the chain has set visibility. A card loads its first photo, or null
        // when the list is empty or missing.
        if (item.type == 5) {
            helper.getView<View>(R.id.iv_card_image).let {
                ImageLoaders.ofView(it).loadString(item.photo?.firstOrNull()).into(helper.getView(R.id.iv_card_image))
            }
        } else if (item.type == 2) {
            // A null or empty photo list loads nothing. With 0 photos both the grid and iv_image
            // were already hidden above, so no old image shows.
            item.photo?.let { photo ->
                if (photo.isNotEmpty()) {
                    // Each grid branch sets all four cells' visibility before loading, because
                    // rows are recycled. For example, 3 photos show the first three cells and hide
                    // iv_fourth.
                    when (photo.size) {
                        // Exactly one photo goes to the large iv_image, not to the grid.
                        1 -> {
                            helper.getView<View>(R.id.iv_image).let {
                                ImageLoaders.ofView(it).loadString(photo[0]).into(helper.getView(R.id.iv_image))
                            }
                        }
                        2 -> {
                            helper.setGone(R.id.iv_first, true)
                                    .setGone(R.id.iv_second, true)
                                    .setGone(R.id.iv_third, false)
                                    .setGone(R.id.iv_fourth, false)
                            helper.getView<View>(R.id.iv_first).let {
                                ImageLoaders.ofView(it).loadString(photo[0]).into(helper.getView(R.id.iv_first))
                            }
                            helper.getView<View>(R.id.iv_second).let {
                                ImageLoaders.ofView(it).loadString(photo[1]).into(helper.getView(R.id.iv_second))
                            }
                        }
                        3 -> {
                            helper.setGone(R.id.iv_first, true)
                                    .setGone(R.id.iv_second, true)
                                    .setGone(R.id.iv_third, true)
                                    .setGone(R.id.iv_fourth, false)
                            helper.getView<View>(R.id.iv_first).let {
                                ImageLoaders.ofView(it).loadString(photo[0]).into(helper.getView(R.id.iv_first))
                            }
                            helper.getView<View>(R.id.iv_second).let {
                                ImageLoaders.ofView(it).loadString(photo[1]).into(helper.getView(R.id.iv_second))
                            }
                            helper.getView<View>(R.id.iv_third).let {
                                ImageLoaders.ofView(it).loadString(photo[2]).into(helper.getView(R.id.iv_third))
                            }
                        }
                        else -> {
                            // Four or more photos fill all four cells, and photos after index 3
                            // are not shown.
                            helper.setGone(R.id.iv_first, true)
                                    .setGone(R.id.iv_second, true)
                                    .setGone(R.id.iv_third, true)
                                    .setGone(R.id.iv_fourth, true)
                            helper.getView<View>(R.id.iv_first).let {
                                ImageLoaders.ofView(it).loadString(photo[0]).into(helper.getView(R.id.iv_first))
                            }
                            helper.getView<View>(R.id.iv_second).let {
                                ImageLoaders.ofView(it).loadString(photo[1]).into(helper.getView(R.id.iv_second))
                            }
                            helper.getView<View>(R.id.iv_third).let {
                                ImageLoaders.ofView(it).loadString(photo[2]).into(helper.getView(R.id.iv_third))
                            }
                            helper.getView<View>(R.id.iv_fourth).let {
                                ImageLoaders.ofView(it).loadString(photo[3]).into(helper.getView(R.id.iv_fourth))
                            }
                        }
                    }
                }
            }
        }
    }


}
