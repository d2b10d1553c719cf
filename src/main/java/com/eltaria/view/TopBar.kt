/*
 * A top bar view inflated from view_topbar with five children: a back icon, a title icon, a title
 * text, a right icon and a right text. Each child sends its clicks to onClick, which maps the view
 * id to an ITEM_ constant and passes it to listener. The title and right-side setters switch icon
 * and text against each other, so showing one usually hides its partner. Children are looked up by
 * id on every call, and no view references are kept as fields.
 */
package com.eltaria.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import com.gmedia.dayooapp.R
import kotlin.annotation.AnnotationRetention

class TopBar :FrameLayout, View.OnClickListener{
    /**
     * Item codes accepted by setItemVisibilty and reported to OnItemClickListener; they are the
     * only values that Which allows.
     */
    companion object {
        const val ITEM_BACK = 1
        const val ITEM_TITLE_ICON = 2
        const val ITEM_TITLE_TEXT = 3
        const val ITEM_RIGHT_ICON = 4
        const val ITEM_RIGHT_TEXT = 5
    }

    /**
     * Both constructors inflate the same layout into this view and register it as click listener
     * for all five children, so a change in one must be repeated in the other.
     */
    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null , defStyleAttr : Int = 0 )
            : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_topbar, this)
        findViewById<ImageView>(R.id.top_bar_iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.top_bar_iv_title).setOnClickListener(this)
        findViewById<TextView>(R.id.top_bar_tv_title).setOnClickListener(this)
        findViewById<ImageView>(R.id.top_bar_iv_right_menu).setOnClickListener(this)
        findViewById<TextView>(R.id.top_bar_tv_right_menu).setOnClickListener(this)
    }

    /**
     * Passes defStyleRes on to the four-argument FrameLayout constructor, which exists only from
     * API 21.
     */
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr : Int = 0, defStyleRes : Int)
            : super(context, attributeSet, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.view_topbar, this)
        findViewById<ImageView>(R.id.top_bar_iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.top_bar_iv_title).setOnClickListener(this)
        findViewById<TextView>(R.id.top_bar_tv_title).setOnClickListener(this)
        findViewById<ImageView>(R.id.top_bar_iv_right_menu).setOnClickListener(this)
        findViewById<TextView>(R.id.top_bar_tv_right_menu).setOnClickListener(this)
    }

    @Which
    fun setItemVisibilty(item : Int, visibility : Int) {
        // visibility goes straight to the child, so it takes View.VISIBLE, INVISIBLE or GONE; an
        // item code outside 1 to 5 changes nothing.
        when(item) {
            ITEM_BACK -> findViewById<ImageView>(R.id.top_bar_iv_back).visibility = visibility
            ITEM_TITLE_ICON -> findViewById<ImageView>(R.id.top_bar_iv_title).visibility = visibility
            ITEM_TITLE_TEXT -> findViewById<TextView>(R.id.top_bar_tv_title).visibility = visibility
            ITEM_RIGHT_ICON -> findViewById<ImageView>(R.id.top_bar_iv_right_menu).visibility = visibility
            ITEM_RIGHT_TEXT -> findViewById<TextView>(R.id.top_bar_tv_right_menu).visibility = visibility
        }
    }

    fun setTitle(title: CharSequence? = null) {
        // A null or empty title shows the title icon instead of the text. Example: setTitle() with
        // no argument leaves only the icon visible.
        if(title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.top_bar_tv_title).visibility = View.GONE
            findViewById<ImageView>(R.id.top_bar_iv_title).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.top_bar_tv_title).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.top_bar_iv_title).visibility = View.GONE
            findViewById<TextView>(R.id.top_bar_tv_title).text = title
        }
    }

    fun setTitle(@StringRes titleRes: Int) {
        // Resolves the string and goes through the CharSequence overload, so an empty string
        // resource also shows the icon.
        setTitle(context.getString(titleRes))
    }

    fun setRightTextBackground(@DrawableRes resid : Int) {
        findViewById<TextView>(R.id.top_bar_tv_right_menu).setBackgroundResource(resid)
    }

    fun setRightTextBackground(bg: Drawable) {
        findViewById<TextView>(R.id.top_bar_tv_right_menu).background = bg
    }

    /**
     * A null side clears that drawable, so calling with no arguments removes all four.
     */
    @JvmOverloads
    fun setRightTextCompoundDrawablesWithIntrinsicBounds(left : Drawable? = null, top : Drawable? = null
                                                         , right : Drawable? = null, bottom : Drawable?= null) {
        findViewById<TextView>(R.id.top_bar_tv_right_menu).setCompoundDrawablesWithIntrinsicBounds(left, top
            ,right, bottom)
    }

    /**
     * Returns the stored text even when the view is hidden.
     */
    fun getRightText(): CharSequence? {
        return findViewById<TextView>(R.id.top_bar_tv_right_menu).text
    }

    fun setRightText(right: CharSequence? = null) {
        // Null or empty hides only the text view and leaves the right icon as it was. Non-empty
        // text shows the text and hides the icon.
        if(right.isNullOrEmpty()) {
            findViewById<TextView>(R.id.top_bar_tv_right_menu).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.top_bar_tv_right_menu).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.top_bar_iv_right_menu).visibility = View.GONE
            findViewById<TextView>(R.id.top_bar_tv_right_menu).text = right
        }
    }

    fun setRightText(@StringRes rightRes: Int) {
        setRightText(context.getString(rightRes))
    }

    /**
     * The mirror of setRightText: showing the icon hides the right text.
     */
    fun setRightIcon(@DrawableRes  drawableRes: Int) {
        findViewById<ImageView>(R.id.top_bar_iv_right_menu).setImageResource(drawableRes)
        findViewById<ImageView>(R.id.top_bar_iv_right_menu).visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_bar_tv_right_menu).visibility = View.GONE
    }

    /**
     * Unlike setRightIcon, nothing else is hidden here.
     */
    fun setLeftIcon(@DrawableRes  drawableRes: Int) {
        findViewById<ImageView>(R.id.top_bar_iv_back).setImageResource(drawableRes)
        findViewById<ImageView>(R.id.top_bar_iv_back).visibility = View.VISIBLE
    }


    override fun onClick(view: View?) {
        // Clicks from a null view, from an unknown id, or while no listener is set are dropped.
        when(view?.id) {
            R.id.top_bar_iv_back -> { listener?.onTopBarItemClick(view, ITEM_BACK) }
            R.id.top_bar_iv_title -> { listener?.onTopBarItemClick(view, ITEM_TITLE_ICON) }
            R.id.top_bar_tv_title -> { listener?.onTopBarItemClick(view, ITEM_TITLE_TEXT) }
            R.id.top_bar_iv_right_menu -> { listener?.onTopBarItemClick(view, ITEM_RIGHT_ICON) }
            R.id.top_bar_tv_right_menu -> { listener?.onTopBarItemClick(view, ITEM_RIGHT_TEXT) }
        }
    }

    /**
     * SOURCE retention makes this a lint-time check only; nothing remains at runtime.
     */
    @IntDef(ITEM_BACK, ITEM_TITLE_ICON, ITEM_TITLE_TEXT, ITEM_RIGHT_ICON, ITEM_RIGHT_TEXT)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Which

    interface OnItemClickListener{
        fun onTopBarItemClick(view: View?, @Which item : Int)
    }

    /**
     * Holds a single listener; setting a new one replaces the old.
     */
    var listener : OnItemClickListener? = null
}
