/*
 * Shows a paged news list for one channel, with a collapsible panel that switches between hot and
 * newest order. newInstance stores the channel name and id in the arguments, and initData reads
 * them back, wires the views, paints the sort panel and loads page 1. loadNews serves both
 * pull-to-refresh, which resets to page 1, and the adapter's load-more, which moves to the next
 * page; its failure paths step the page counter back. Sort taps change sortType, collapse the
 * panel and reload, and scrollToTop makes the next successful load scroll the list to the top.
 * Item taps open the news, and activity results patch visit counts or redraw the list.
 */
package com.eltaria.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bean.GbhNewsBo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.eltaria.activity.EltariaAccountActivity
import com.eltaria.activity.GBAccountHotResActivity
import com.eltaria.activity.GBAccountMyRssActivity
import com.eltaria.activity.LoginActivity
import com.eltaria.activity.MainActivity
import com.eltaria.activity.NewsContentActivity
import com.eltaria.adapter.GbhIndexListAdapter
import com.eltaria.utils.UseUtil
import com.eltaria.utils.UserManager
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_gbhindex_list.*

class GBHIndexListFragment : BaseFragment() {
    // Page length sent to the API. A reply shorter than this is taken as the last page, so 7 items
    // with a size of 10 ends load-more.
    private val pageSize = 10
    // One-based page index. loadNews moves it before each request, and the failure handlers step
    // it back so a retry asks for the same page.
    private var page = 1
    private var channelId: String? = null
    private var channelName: String? = null
    // Starts true, so the first updateSortView(true) in initData skips the panel and mask branch
    // and only paints the colors and the label.
    private var sortCollapsed = true
    // Set by the sort taps and cleared by the next successful load, which then scrolls to position
    // 0.
    private var scrollToTop = false
    // Assigned by casting the host in initData, so hosting this fragment in any other activity
    // throws there.
    private lateinit var mainActivity: MainActivity
    /**
     * 排序方式
     * 最热：0
     * 最新：1
     */
    private var sortType = 1
    // Created in setupAdapter. onActivityResult, refreshToTop and clearVoiceFlags use it or the
    // views, so they depend on initData having run.
    private lateinit var listAdapter: GbhIndexListAdapter

    companion object {
        /**
         * Passed to EltariaAccountActivity when an item's child view is tapped and checked again in
         * onActivityResult.
         */
        private const val requestCode = 638
        /**
         * The "name" and "channelId" keys used here must match the ones read in initData and
         * getPageName.
         */
        fun newInstance(channelName: String, channelId: String): GBHIndexListFragment {
            val fragment = GBHIndexListFragment()
            val args = Bundle()
            args.putString("name", channelName)
            args.putString("channelId", channelId)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun initData() {
        super.initData()
        mainActivity = requireActivity() as MainActivity
        channelId = arguments?.getString("channelId")
        channelName = arguments?.getString("name")
        // Load-more on the refresh layout stays off. Paging comes from the adapter's own load-more
        // listener set in setupAdapter.
        srl.setEnableLoadMore(false)
        setupAdapter()
        // setupAdapter must run before loadNews, because the observer callbacks write into
        // listAdapter.
        updateSortView(true)
        loadNews(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_gbhindex_list
    }

    override fun getPageName(): String {
        // getPageName can run before initData has filled channelName, so it reads the argument
        // itself.
        if (TextUtils.isEmpty(channelName) && arguments != null) {
            channelName = arguments!!.getString("name")
        }
        return "频道$channelName"
    }

    private fun setupAdapter() {
        rl_my_rss.setOnClickListener(this)
        rl_hot_rss.setOnClickListener(this)
        sort_mask.setOnClickListener(this)
        tv_sort_hot.setOnClickListener(this)
        tv_sort_new.setOnClickListener(this)
        rl_sort.setOnClickListener(this)
        layout_reloading.setOnClickListener(this)
        listAdapter = GbhIndexListAdapter()
        // A tap on an item's child view opens the author's account page with the author's name and
        // id. A null item or author passes nulls, and the return is handled in onActivityResult.
        listAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bo = adapter.getItem(position) as GbhNewsBo?
            EltariaAccountActivity.startForResult(this@GBHIndexListFragment, requestCode, bo?.authorDetail?.resName, bo?.authorDetail?.id)
        }
        srl.setEnableLoadMore(false)
        srl.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                loadNews(false)
            }
        })
        // The adapter calls loadNews(true) when list_gbhindex scrolls to its end, unless
        // loadMoreEnd has been signalled.
        listAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { loadNews(true) }, list_gbhindex)
        list_gbhindex.layoutManager = LinearLayoutManager(mContext)
        list_gbhindex.adapter = listAdapter
        listAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position -> openNewsItem(position) })
    }

    // Example: a refresh sets page to 1, and two load-mores then request pages 2 and 3. If page 3
    // fails, page drops back to 2, and the next load-more asks for 3 again.
    private fun loadNews(loadMore: Boolean) {
        if (loadMore) {
            page++
        } else {
            page = 1
        }
        // Keeps the request at page 1 or higher if earlier failures have pushed the counter to
        // zero or below.
        if (page <= 0) page = 1
        // channelId!! throws if the channelId argument was missing. The order field is "visit"
        // only when sortType is 0.
        NetworkManager.remoteGbhresApi.getGbhChannelNews(channelId!!, if (sortType == 0) "visit" else "", pageSize, page)
                .compose(bindUntilDestroy())
                .subscribe(object : DefObserver<List<GbhNewsBo>>(mContext, false) {
                    override fun onSuccess(t: List<GbhNewsBo>?) {
                        if (loadMore) {
                            // On load-more a null reply appends nothing. A refresh replaces the
                            // whole list with the reply.
                            listAdapter.addData(t ?: emptyList())
                        } else {
                            listAdapter.setNewData(t)
                        }
                        // A null reply counts as size 0, so it also ends load-more.
                        if ((t?.size ?: 0) < pageSize) {
                            listAdapter.loadMoreEnd()
                        } else {
                            listAdapter.loadMoreComplete()
                        }
                        layout_reloading!!.visibility = View.GONE
                        layout_loading!!.visibility = View.GONE
                        srl!!.finishRefresh()
                        // The scroll waits for new data, so after a sort change the list shows the
                        // fresh first item.
                        if (scrollToTop) {
                            scrollToTop = false
                            list_gbhindex!!.smoothScrollToPosition(0)
                        }
                    }

                    // Server-side failure. It steps page back, then either marks load-more failed
                    // or shows the reload layout, whose tap calls loadNews(false).
                    override fun showMessage(baseResponse: BaseResponse<List<GbhNewsBo>>) {
                        super.showMessage(baseResponse)
                        --page
                        if (loadMore) {
                            listAdapter.loadMoreFail()
                        } else {
                            layout_reloading!!.visibility = View.VISIBLE
                            layout_loading!!.visibility = View.GONE
                            srl!!.finishRefresh()
                        }
                    }

                    // Network or parsing failure, undone the same way as showMessage.
                    override fun handleError(e: Throwable) {
                        super.handleError(e)
                        --page
                        if (loadMore) {
                            listAdapter.loadMoreFail()
                        } else {
                            layout_reloading!!.visibility = View.VISIBLE
                            layout_loading!!.visibility = View.GONE
                            srl!!.finishRefresh()
                        }
                    }
                })
    }

    // Shows or hides the panel and mask only when the collapsed state changes. Colors and the
    // label are repainted on every call. Example: rl_sort tapped while collapsed calls this with
    // false, so the panel shows, the mask fades in and the arrow points up.
    private fun updateSortView(collapsed: Boolean) {
        if (sortCollapsed != collapsed) {
            sortCollapsed = collapsed
            if (sortCollapsed) {
                ll_sort!!.visibility = View.GONE
                animateSortMask(true)
                tv_sort_type!!.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.mipmap.icon_gbaccount_arrow_down), null)
            } else {
                ll_sort!!.visibility = View.VISIBLE
                animateSortMask(false)
                tv_sort_type!!.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.mipmap.icon_gbaccount_arrow_up), null)
            }
        }
        val colorSelect = Color.parseColor("#ff0000")
        val colorUnSelect = Color.parseColor("#707070")
        // A sortType other than 0 or 1 leaves both colors as they were, while the label reads
        // 最新文章.
        if (sortType == 0) {
            tv_sort_hot!!.setTextColor(colorSelect)
            tv_sort_new!!.setTextColor(colorUnSelect)
        } else if (sortType == 1) {
            tv_sort_hot!!.setTextColor(colorUnSelect)
            tv_sort_new!!.setTextColor(colorSelect)
        }
        tv_sort_type!!.setText(if (sortType == 0) "最热文章" else "最新文章")
    }

    fun setTopHidden(hidden: Boolean) {
        if (hidden) {
            ll_top!!.visibility = View.GONE
        } else {
            ll_top!!.visibility = View.VISIBLE
        }
    }

    // Fades the mask between alpha 0 and 0.3 over 300 ms. fillAfter holds the end alpha. When
    // showing, the mask is made visible first so the fade-in can be seen.
    private fun animateSortMask(hide: Boolean) {
        var start = 0.3f
        var end = 0f
        if (!hide) {
            sort_mask!!.visibility = View.VISIBLE
            start = 0f
            end = 0.3f
        }
        val animation = AlphaAnimation(start, end)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // After the fade-out the animation is cleared and the mask set to GONE, so it no
                // longer takes taps.
                if (hide) {
                    animation.cancel()
                    sort_mask!!.clearAnimation()
                    sort_mask!!.visibility = View.GONE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        animation.duration = 300
        animation.fillAfter = true
        sort_mask!!.startAnimation(animation)
    }

    // A null item returns early. A missing channelId becomes -1, which skips marking the item read
    // and saving its keywords. parseInt throws if channelId is not numeric.
    private fun openNewsItem(pos: Int) {
        val aBo: GbhNewsBo = (listAdapter.getItem(pos) ?: return) as GbhNewsBo
        val channelID = Integer.parseInt(channelId ?: "-1")
        if (channelID != -1) {
            UseUtil.markNewsAsRead(aBo, mContext)
            if (!TextUtils.isEmpty(aBo.keyword)) {
                // trailing empty entries are dropped
                val keys = aBo.keyword!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (key in keys) {
                    UseUtil.addSearchKeyword(mContext, key)
                }
            }
            // Only type 0 opens NewsContentActivity, with request code 2, which onActivityResult
            // matches. Every other type takes the default opener.
            when (aBo.type) {
                0 -> NewsContentActivity.startForResult(this, 2, aBo, "" + channelID)
                3, 1, 2, 4 -> UseUtil.openNewsDefault(mContext, aBo)
                else -> UseUtil.openNewsDefault(mContext, aBo)
            }
        } else {
            UseUtil.openNewsDefault(mContext, aBo)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.rl_my_rss -> {
                if (!UserManager.isLogin()) {
                    LoginActivity.startForResult(this, 1)
                } else {
                    GBAccountMyRssActivity.start(mContext)
                }
            }
            R.id.rl_hot_rss -> GBAccountHotResActivity.start(mContext)
            R.id.sort_mask -> {
                updateSortView(true)
            }
            // Both sort taps follow one order: set the type, flag the scroll, collapse the panel,
            // then reload from page 1.
            R.id.tv_sort_hot -> {
                sortType = 0
                scrollToTop = true
                updateSortView(true)
                loadNews(false)
            }
            R.id.tv_sort_new -> {
                sortType = 1
                scrollToTop = true
                updateSortView(true)
                loadNews(false)
            }
            R.id.rl_sort -> {
                updateSortView(!sortCollapsed)
            }
            R.id.layout_reloading -> {
                loadNews(false)
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The reply from NewsContentActivity carries newsBoId and visitCount as strings, and ids
        // are compared as strings. Example: visitCount "15" with a matching id sets that item's
        // pageView to 15. toInt throws on non-numeric text.
        if (requestCode == 2 && resultCode == 0 && data != null) {
            val bundle = data.extras
            val newsBoId = bundle?.getString("newsBoId")
            val visitCountStr = bundle?.getString("visitCount")
            if (!TextUtils.isEmpty(visitCountStr)) {
                val visitCount = visitCountStr!!.toInt()
                if (visitCount > 0) {
                    val array = listAdapter.data
                    if (array.size > 0) {
                        for (o in array) {
                            if (newsBoId == o.id.toString()) {
                                o.pageView = visitCount
                            }
                        }
                    }
                    listAdapter.notifyDataSetChanged()
                }
            }
        } else if (requestCode == Companion.requestCode) {
            listAdapter.notifyDataSetChanged()
        }
    }

    // autoRefresh fires the refresh listener set in setupAdapter, which reloads page 1.
    fun refreshToTop() {
        list_gbhindex!!.smoothScrollToPosition(0)
        srl!!.autoRefresh()
    }

    // This resets voice on every loaded item and then redraws the whole list.
    fun clearVoiceFlags() {
        val array = listAdapter.data
        for (o in array) {
            o.voice = false
        }
        listAdapter.notifyDataSetChanged()
    }

    // Adds nothing beyond the base class.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
