/*
 * Binds news items as a title over a rounded image whose aspect ratio follows the photo's stored
 * size; tapping a row opens the item through UseUtil.openNewsDefault.
 */
package com.eltaria.adapter

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bean.NewsBo
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.base.BaseRecyclerAdapter
import com.eltaria.utils.NetUtils
import com.eltaria.utils.UseUtil
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.DensityUtil
import com.velneria.baseblock.util.image.ImageLoaders

class ZhenjiAdapter : BaseRecyclerAdapter<Any>(R.layout.item_zhenji) {
    override fun convert(holder: BaseViewHolder?, item: Any?) {
        holder!!.convertItem(item as NewsBo)
    }

    protected fun BaseViewHolder.convertItem(item: NewsBo) {
        setText(R.id.tv_title, item.title)
                .itemView.setOnClickListener {
            UseUtil.openNewsDefault(mContext, item)
        }
        val imageView = getView<ImageView>(R.id.iv)
        // The ratio is set only when both dimensions are non-zero, as width:height, e.g. 300 and
        // 400 give "300:400"; otherwise the layout's current ratio is left unchanged.
        if (item.photoHeight != 0 && item.photoWidth != 0) {
            val layoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.dimensionRatio = item.photoWidth.toString()+":"+item.photoHeight
        }
        // Corners are rounded by 10dp, converted to pixels for the current screen.
        ImageLoaders.ofView(imageView)
                .loadString(NetUtils.getImageUrl(item.image))
                .transform(RoundedCorners(DensityUtil.dpToPx(mContext, 10f)))
                .into(imageView)
    }
}
