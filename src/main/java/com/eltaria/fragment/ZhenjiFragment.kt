/*
 * Shows a channel's news in two swipeable tabs. Each tab is a pull-to-refresh, two-column grid
 * with its own adapter and page counter. newInstance stores the channel id and name as arguments.
 * initData reads them, builds both pages through createPageView, wires the tab strip and the
 * search button, then loads the first page of each tab. Every fetch goes through loadNews, which
 * picks the tab's counter, adapter and refresh layout by comparing the tab string with NEW_TAB, so
 * any other value counts as the hot tab.
 */
package com.eltaria.fragment

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.bean.NewsBo
import com.eltaria.activity.ZhenjiSearchActivity
import com.eltaria.adapter.SimpleViewPagerAdapter
import com.eltaria.adapter.ZhenjiAdapter
import com.eltaria.utils.AppIdUtil
import com.gmedia.dayooapp.R
import com.google.android.material.tabs.TabLayout
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class ZhenjiFragment : BaseFragment() {
    /**
     * Fallback used when no "channelId" argument is present; it is sent as-is with the news
     * request and to the search screen.
     */
    private var channelId = "-1"
    private var channelName: String? = null
    private var newLayout: SmartRefreshLayout? = null
    private var hotLayout: SmartRefreshLayout? = null
    /**
     * Page last loaded successfully for each tab, where 0 means nothing has loaded yet. Only
     * onSuccess advances these counters, so after a failed request the next load-more asks for the
     * same page again.
     */
    private var newPage = 0
    private var hotPage = 0
    private val newAdapter = ZhenjiAdapter()
    private val hotAdapter = ZhenjiAdapter()

    companion object {
        // Items requested per page; a reply shorter than this ends paging for that tab.
        private const val PAGE_SIZE = 30
        // These tab keys are compared in every branch of loadNews and are also sent to the server
        // as the last request argument.
        private const val NEW_TAB = "new"
        private const val HOT_TAB = "hot"

        fun newInstance(channelName: String, channelId: String): ZhenjiFragment {
            val fragment = ZhenjiFragment()
            val bundle = Bundle()
            bundle.putString("channelId", channelId)
            bundle.putString("channelName", channelName)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_zhenji

    override fun initData() {
        super.initData()
        // getString with a default returns that default when the key is missing, and the elvis
        // covers a fragment created without arguments.
        channelId = arguments?.getString("channelId", channelId) ?: channelId
        channelName = arguments?.getString("channelName", channelName)
        // Pages and titles are matched by position: the first page is the NEW_TAB grid titled 全部,
        // the second is the HOT_TAB grid titled 推荐.
        requireView().findViewById<ViewPager>(R.id.vp).adapter = SimpleViewPagerAdapter(
            mContext,
            arrayListOf(
                createPageView(NEW_TAB),
                createPageView(HOT_TAB)
            ),
            arrayListOf("全部", "推荐")
        )
        // Binds the tab strip to the pager just built, so the tab titles come from the pager
        // adapter.
        requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById(R.id.vp))
        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        // Both tabs load at once with loadMore false, so each starts at page 1 whatever its
        // counter holds.
        loadNews(NEW_TAB, false)
        loadNews(HOT_TAB, false)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_search -> {
                ZhenjiSearchActivity.start(
                    mContext,
                    channelId
                )
            }
        }
    }

    private fun createPageView(tab: String): View {
        val smartLayout = SmartRefreshLayout(mContext)
        val recyclerView = RecyclerView(mContext)
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        // Stores the layout in the matching tab's field so the loadNews callbacks can end its
        // refresh; before that, those calls are skipped by the null-safe access.
        val adapter = when {
            NEW_TAB == tab -> {
                newLayout = smartLayout
                newAdapter
            }
            else -> {
                hotLayout = smartLayout
                hotAdapter
            }
        }
        recyclerView.adapter = adapter
        // Paging is driven by the adapter's own load-more on scroll, which calls loadNews with
        // loadMore true.
        adapter.setOnLoadMoreListener({
            loadNews(tab, true)
        }, recyclerView)
        smartLayout.addView(recyclerView)
        smartLayout.setOnRefreshListener(OnRefreshListener {
            loadNews(tab, false)
        })
        // The refresh layout's own load-more is off, so it only drives pull-to-refresh, which
        // reloads from page 1.
        smartLayout.setEnableLoadMore(false)
        return smartLayout
    }

    private fun loadNews(tab: String, loadMore: Boolean) {
        // A refresh requests from 0, so it fetches page 1, and the counter is set once it
        // succeeds. Load-more continues from the counter as it is.
        val pageNumber = when {
            NEW_TAB == tab ->
                if (loadMore) newPage else 0
            else ->
                if (loadMore) hotPage else 0
        }
        // The page sent is pageNumber + 1, together with the channel id, app id, device model and
        // tab key.
        NetworkManager.remoteApi.getChannelNews(
            channelId,
            PAGE_SIZE,
            pageNumber + 1,
            AppIdUtil.getAppId(),
            Build.MODEL,
            null,
            tab
        ).compose(bindUntilDestroy())
            .subscribe(object : DefObserver<List<NewsBo>>(mContext, false) {
                override fun onSuccess(t: List<NewsBo>?) {
                    val adt: ZhenjiAdapter
                    val refreshLayout: SmartRefreshLayout?
                    when {
                        NEW_TAB == tab -> {
                            // Worked example: a refresh sends page 1 and sets newPage to 1; the
                            // next load-more sends page 2 and sets it to 2.
                            newPage = pageNumber + 1
                            adt = newAdapter
                            refreshLayout = newLayout
                        }
                        else -> {
                            hotPage = pageNumber + 1
                            adt = hotAdapter
                            refreshLayout = hotLayout
                        }
                    }
                    // A refresh replaces the list and a load-more appends. On refresh a null reply
                    // is passed through, but when appending it becomes an empty list.
                    if (loadMore) adt.addData(t ?: emptyList<NewsBo>())
                    else adt.setNewData(t)
                    // Example: a reply of 30 items keeps paging open, while 12 items or a null
                    // reply marks the end, so the adapter stops asking for more.
                    if ((t?.size ?: 0) < PAGE_SIZE)
                        adt.loadMoreEnd()
                    else adt.loadMoreComplete()
                    refreshLayout?.finishRefresh(true)
                }

                // Runs when a reply arrives but is treated as unsuccessful. It marks the tab's
                // load-more as failed and ends the refresh as failed, leaving the page counter
                // unchanged.
                override fun showMessage(t: BaseResponse<List<NewsBo>>) {
                    super.showMessage(t)
                    val adapter = when {
                        NEW_TAB == tab -> newAdapter
                        else -> hotAdapter
                    }
                    adapter.loadMoreFail()
                    val refreshLayout = when {
                        NEW_TAB == tab -> newLayout
                        else -> hotLayout
                    }
                    refreshLayout?.finishRefresh(false)
                }

                // Network and processing errors take the same path as showMessage.
                override fun handleError(e: Throwable) {
                    super.handleError(e)
                    val adapter = when {
                        NEW_TAB == tab -> newAdapter
                        else -> hotAdapter
                    }
                    adapter.loadMoreFail()
                    val refreshLayout = when {
                        NEW_TAB == tab -> newLayout
                        else -> hotLayout
                    }
                    refreshLayout?.finishRefresh(false)
                }
            })
    }
}
