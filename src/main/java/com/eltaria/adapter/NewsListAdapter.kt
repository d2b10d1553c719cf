/*
 * Binds news items into three row layouts chosen per item, and drives read-aloud playback from the
 * list. A multi-type delegate picks the layout. Each bind first sets the title, subtitle, view
 * count and listen button, then binds the images for that layout. The item's voice flag is the
 * only playing state, and it also colors the playing title. Tapping listen hands the tapped item
 * and a next-item callback to the shared NewsPlayerHelper, and the registered listener clears the
 * flags when playback ends or another list takes over.
 */
package com.eltaria.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bean.NewsBo
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.eltaria.base.BaseRecyclerAdapter
import com.eltaria.utils.NetUtils
import com.eltaria.utils.NewsPlayerGetNextCallback
import com.eltaria.utils.NewsPlayerHelper
import com.eltaria.utils.NewsPlayerListener
import com.eltaria.utils.UseUtil
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.DensityUtil
import com.velneria.baseblock.util.image.ImageLoaders
import java.text.DecimalFormat

class NewsListAdapter(
        private val showSubtitle: Boolean, private val showVoice: Boolean, private val highlightTop: Boolean) : BaseRecyclerAdapter<Any>() {

    /**
     * Formats view counts scaled to units of ten thousand with one decimal, e.g. 12345 becomes
     * 1.2.
     */
    private val decimalFormat = DecimalFormat("##0.0")

    /**
     * Identity string of this adapter instance, written to NewsPlayerHelper.currentText on tap so
     * the listener can tell whether the current playback was started from this list.
     */
    private val playerTag: String = this.toString()

    /**
     * Assigned in init; added to the helper when the RecyclerView attaches to a window and removed
     * when it detaches.
     */
    private val playerListener: NewsPlayerListener

    /**
     * View type ids registered with the delegate below; convertNews switches on the same values.
     */
    companion object {
        private const val TYPE_CONTENT = 0
        private const val TYPE_IMAGES = 1
        private const val TYPE_FACE = 2
    }

    init {
        val multiTypeDelegate = object : MultiTypeDelegate<Any>() {
            override fun getItemType(o: Any?): Int {
                return getNewsType(o as NewsBo?)
            }

            // Photo news wins over type: photoNews true gives TYPE_FACE, otherwise type 1 gives
            // TYPE_IMAGES, and every other case, such as type 2, falls back to TYPE_CONTENT. The
            // item must be non-null, since the !! throws otherwise.
            private fun getNewsType(newsBo: NewsBo?): Int {
                var i = 0
                with(newsBo!!)
                {
                    if (type != 0 || photoNews) {
                        if (photoNews) {
                            i = TYPE_FACE
                        } else if (type == 1) {
                            i = TYPE_IMAGES
                        }
                    }
                }
                return i
            }
        }

        // Each type id maps to its own row layout; convertNews relies on these same ids to pick
        // the image binder.
        multiTypeDelegate.registerItemType(TYPE_CONTENT, R.layout.item_content_list)
                .registerItemType(TYPE_IMAGES, R.layout.item_content_list_imgs)
                .registerItemType(TYPE_FACE, R.layout.item_content_list_face)
        setMultiTypeDelegate(multiTypeDelegate)


        // The helper is a shared singleton, so this listener receives events from playback started
        // anywhere while the adapter's list is on screen. When playback finishes, the playing mark is cleared.
        playerListener = object : NewsPlayerListener {
            override fun onSpeakBegin() {
            }

            override fun onPlaybackFinished() {
                setPlayingIndex(-1)
            }

            // If the owner tag was last set by a different adapter, this list drops its playing
            // mark so it stops showing one while another list plays.
            override fun onNewsPrepared(news: NewsBo) {
                if (NewsPlayerHelper.currentText.isNotBlank() && NewsPlayerHelper.currentText != playerTag)
                    setPlayingIndex(-1)
            }
        }
    }

    /**
     * Listener registration follows the RecyclerView's window attachment, so events stop reaching
     * this adapter once its list is detached.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = NewsPlayerHelper.getInstance().addListener(playerListener)

            override fun onViewDetachedFromWindow(v: View) = NewsPlayerHelper.getInstance().removeListener(playerListener)
        })
    }

    override fun convert(holder: BaseViewHolder, item: Any?) {
        holder.convertNews(item as NewsBo)
    }

    /**
     * Common fields are bound first, so layout-specific binders such as convertFace can override
     * settings like subtitle visibility.
     */
    protected fun BaseViewHolder.convertNews(news: NewsBo) {
        convertCommon(news)
        when (itemViewType) {
            TYPE_CONTENT -> convertPicture(news)
            TYPE_IMAGES -> convertGallery(news)
            TYPE_FACE -> convertFace(news)
        }
    }


    private fun BaseViewHolder.convertCommon(news: NewsBo) {
        var subTitle = news.subTitle
        // With this library's setGone, true means visible and false means gone; an empty subtitle
        // is always hidden, otherwise showSubtitle decides.
        if (TextUtils.isEmpty(subTitle)) {
            setGone(R.id.text_subtitle, false)
        } else {
            // Subtitles of 8 or more characters are cut to their first 8.
            if (subTitle.length > 7) subTitle = subTitle.substring(0, 8)
            setGone(R.id.text_subtitle, showSubtitle)
        }
        var pageView = news.pageView.toString()
        // Counts above 9999 are shown in ten-thousands, e.g. 25600 gives 2.6 plus the unit;
        // smaller counts are shown whole.
        if (news.pageView > 9999)
            pageView = decimalFormat.format(news.pageView.toFloat() / 10000) + "万"
        // The playing item takes the primary color; otherwise titles whose id is recorded under
        // readRecord are greyed and unread ones stay near-black.
        val color = if (news.voice) ContextCompat.getColor(mContext, R.color.colorPrimary)
        else if (UseUtil.isRecordSaved("readRecord", "" + news.getId(), mContext)) Color.parseColor("#7e7e7e")
        else Color.parseColor("#0D0D0D")

        // Position within the data list, excluding header rows; the same index is used by
        // setPlayingIndex and getItem.
        val position = layoutPosition - headerLayoutCount
        // With highlightTop on, the first two data rows hide the horn icon and listen label.
        val showTopHeightLight = highlightTop && (position == 1 || position == 0)
        setText(R.id.text_title, news.title)
                .setText(R.id.text_subtitle, subTitle)
                .setText(R.id.view_count, "${pageView}次阅读")
                .setTextColor(R.id.text_title, color)
                .setGone(R.id.iv_horn, !showTopHeightLight && showVoice)
                .setGone(R.id.tv_listen, !showTopHeightLight && showVoice)
        // A tap marks this adapter as playback owner before marking the row, then installs a
        // callback that walks forward through the list: tapping row 10 makes the first call return
        // item 11 and mark it playing, the next call item 12, and so on.
        getView<View>(R.id.ll_listen).setOnClickListener {
            NewsPlayerHelper.currentText = playerTag
            setPlayingIndex(position)
            val nextCallback = object : NewsPlayerGetNextCallback {
                var nextPosition = position + 1
                override fun getNextNews(): NewsBo? {
                    return if (nextPosition >= 0) {
                        val item = getItem(nextPosition) as NewsBo?
                        setPlayingIndex(nextPosition)
                        nextPosition++
                        item
                    } else null
                }
            }
            // The callback is installed on the helper before speakNews starts this item.
            NewsPlayerHelper.getInstance().nextCallback = nextCallback
            NewsPlayerHelper.getInstance().speakNews(news)
        }
    }


    //更新播报视图位置
    private fun setPlayingIndex(value: Int) {
        // Sets voice on the one item at the given index and clears it on all others; -1 clears
        // every item. The full refresh redraws titles in their new colors.
        mData.forEachIndexed { index, newsBo -> (newsBo as NewsBo).voice = (index == value) }
        notifyDataSetChanged()
    }

    private fun BaseViewHolder.convertPicture(news: NewsBo) {
        // Rows without an image path hide the picture view entirely.
        if (TextUtils.isEmpty(news.image)) {
            setGone(R.id.img_pic, false)
        } else {
            setGone(R.id.img_pic, true)
            ImageLoaders.ofView(getView(R.id.img_pic))
                    .loadString(NetUtils.getImageUrl(news.image))
                    .into(getView(R.id.img_pic) as ImageView)
        }
    }

    private fun BaseViewHolder.convertGallery(news: NewsBo) {
        val galleryString = news.getGalleryString()
        if (!TextUtils.isEmpty(galleryString)) {
            // Trailing empty entries are dropped, so "a,b," yields two urls; entries past the
            // second are not shown.
            val urls = galleryString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (urls.size > 1) {
                setGone(R.id.img_first, true).setGone(R.id.img_second, true)
            } else if (urls.size == 1) {
                setGone(R.id.img_first, true).setGone(R.id.img_second, false)
            } else {
                setGone(R.id.img_first, false).setGone(R.id.img_second, false)
            }
            val imgFirst = getView<ImageView>(R.id.img_first)
            val imgSecond = getView<ImageView>(R.id.img_second)
            // Images are loaded only into views just made visible, so urls[1] is read only when at
            // least two urls exist.
            if (imgFirst.visibility == View.VISIBLE) {
                ImageLoaders.ofView(imgFirst)
                        .loadString(NetUtils.getImageUrl(urls[0]))
                        .into(imgFirst)
            }
            if (imgSecond.visibility == View.VISIBLE) {
                ImageLoaders.ofView(imgSecond)
                        .loadString(NetUtils.getImageUrl(urls[1]))
                        .into(imgSecond)
            }
        } else {
            setGone(R.id.img_first, false).setGone(R.id.img_second, false)
        }
    }

    private fun BaseViewHolder.convertFace(news: NewsBo) {
        val imgFace = getView<ImageView>(R.id.img_face)
        val faceParam = imgFace.layoutParams as RelativeLayout.LayoutParams
        val isAdv = news.isAdv
        // Ad items hide the view count and subtitle and show the subtitle text in the ad label
        // instead; this overrides the subtitle visibility set in convertCommon.
        setGone(R.id.view_count, !isAdv)
                .setGone(R.id.text_adv, isAdv)
                .setGone(R.id.text_subtitle, !isAdv && showSubtitle && !TextUtils.isEmpty(news.subTitle))
                .setText(R.id.text_adv, news.subTitle)
        val TextTitle = getView<View>(R.id.text_title)
        // Both branches set margins, image height and scale type, so a recycled view does not keep
        // the other kind's layout.
        if (isAdv) {
            val titleParam = TextTitle.layoutParams as RelativeLayout.LayoutParams
            titleParam.setMargins(
                    UseUtil.dpToPx(mContext, 10f),
                    0, UseUtil.dpToPx(mContext, 25f), UseUtil.dpToPx(mContext, 5f))
            TextTitle.layoutParams = titleParam
            // The ad image is a third of screen width minus 20dp: at 1080px width and 3x density,
            // (1080 - 60) / 3 = 340px.
            faceParam.height = (DensityUtil.getScreenWidth(mContext) - UseUtil.dpToPx(mContext, 20f)) / 3
            imgFace.layoutParams = faceParam
            imgFace.scaleType = ImageView.ScaleType.FIT_XY

        } else {
            imgFace.scaleType = ImageView.ScaleType.CENTER_CROP
            val titleParam = TextTitle.layoutParams as RelativeLayout.LayoutParams
            titleParam.setMargins(UseUtil.dpToPx(mContext, 10f), 0, UseUtil.dpToPx(mContext, 10f), UseUtil.dpToPx(mContext, 5f))
            TextTitle.layoutParams = titleParam
            // Regular face images use a fixed 171dp height, cropped to fill.
            faceParam.height = UseUtil.dpToPx(mContext, 171f)
            imgFace.layoutParams = faceParam
        }
        ImageLoaders.ofView(imgFace)
                .loadString(NetUtils.getImageUrl(news.image))
                .into(imgFace)
    }


}
