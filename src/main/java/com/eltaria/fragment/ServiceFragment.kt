/*
 * Shows a list of website link sections in a RecyclerView, filling it first from the copy cached
 * in SpHelper and then replacing it with the result of getWebsiteLinks, which is written back to
 * that cache. Pull-to-refresh repeats the same request, and both results go through
 * setServiceData, which resets the adapter and scrolls to the top. The top bar opens the drawer,
 * scrolls the list to the top or opens search. The search item is hidden while
 * SpHelper.isDisableSearch is set, and that flag is read again on each DisplayConfigChangeEvent
 * from the event bus.
 */
package com.eltaria.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bean.WebsiteLinkSectionBo
import com.eltaria.activity.MainActivity
import com.eltaria.activity.SearchActivity
import com.eltaria.adapter.ServiceListAdapter
import com.eltaria.events.DisplayConfigChangeEvent
import com.eltaria.utils.EventBusManager
import com.eltaria.utils.SpHelper
import com.eltaria.view.TopBar
import com.gmedia.dayooapp.R
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.DensityUtil
import kotlinx.android.synthetic.main.fragment_service.*
import org.greenrobot.eventbus.Subscribe

class ServiceFragment : BaseFragment() {

    /**
     * Created together with the fragment, so getAdapter returns the same instance before and after
     * initData attaches it to rv.
     */
    private val adapter = ServiceListAdapter()

    fun getAdapter(): ServiceListAdapter {
        return adapter
    }

    companion object {
        fun newInstance(): ServiceFragment {
            return ServiceFragment()
        }
    }

    override fun initData() {
        super.initData()


        // Registers this fragment so the @Subscribe method below receives
        // DisplayConfigChangeEvent.
        EventBusManager.register(this)

        top_bar.setLeftIcon(R.mipmap.ic_toggle)
        top_bar.setRightIcon(R.mipmap.ic_search)

        // Only inside MainActivity does the top bar get the status bar height as top padding; the
        // left, right and bottom paddings are kept as they were.
        if (activity is MainActivity) {
            top_bar?.apply {
                setPadding(paddingLeft, DensityUtil.getStatusBarHeight(mContext), paddingRight, paddingBottom)
            }
        }
        updateItemVisibility()
        top_bar.listener = object : TopBar.OnItemClickListener {
            override fun onTopBarItemClick(v: View?, position: Int) {
                // Position 1 toggles the MainActivity drawer, 2 or 3 scrolls the list to the top,
                // and 4 or 5 opens search; any other position does nothing.
                when (position) {
                    1 -> {
                        val act = activity
                        if (act is MainActivity) {
                            act.toggleDrawer()
                        }
                    }
                    2, 3 -> {
                        rv.smoothScrollToPosition(0)
                    }
                    4, 5 -> {
                        SearchActivity.start(mContext)
                    }
                }
            }
        }
        srl.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                fetchServiceList()
            }

        })
        rv.layoutManager = LinearLayoutManager(mContext)
        rv.adapter = adapter

        // A missing cache becomes an empty list, so the adapter is cleared and
        // cachedSections.isEmpty() below is true.
        val cachedSections = SpHelper.serviceSection ?: emptyList()
        setServiceData(cachedSections)

        // The second DefObserver argument is true only when nothing was cached, while the refresh
        // request always passes false.
        NetworkManager.rmcRemoteApi.getWebsiteLinks(2).compose(bindUntilDestroy())
            .subscribe(object : DefObserver<List<WebsiteLinkSectionBo>>(mContext, cachedSections.isEmpty()) {
                override fun onSuccess(bo: List<WebsiteLinkSectionBo>?) {
                    // The response is cached before it is shown, so the next initData starts from
                    // it; a null body is stored and passed on unchanged.
                    SpHelper.serviceSection = bo
                    setServiceData(bo)
                }

            })
    }

    /**
     * Reloads the service sections on pull-to-refresh and stops the refresh indicator when done.
     */
    private fun fetchServiceList() {
        NetworkManager.rmcRemoteApi.getWebsiteLinks(2).compose(bindUntilDestroy())
            .subscribe(object : DefObserver<List<WebsiteLinkSectionBo>>(mContext, false) {
                // The refresh indicator is cleared in onFinish, which is a separate callback from
                // onSuccess.
                override fun onFinish() {
                    super.onFinish()
                    srl.isRefreshing = false
                }

                override fun onSuccess(bo: List<WebsiteLinkSectionBo>?) {
                    SpHelper.serviceSection = bo
                    setServiceData(bo)
                }


            })
    }

    /**
     * Replaces all rows and scrolls back to the first one; the cached load, the first request and
     * each refresh all end here.
     */
    private fun setServiceData(bo: List<WebsiteLinkSectionBo>?) {
        adapter.setNewData(bo)
        rv.smoothScrollToPosition(0)
    }


    @Subscribe
    fun onEventMainThread(event: DisplayConfigChangeEvent) {
        updateItemVisibility()
    }

    private fun updateItemVisibility() {
        // Item 4 is the top bar item that opens search in the click listener; it is hidden while
        // SpHelper.isDisableSearch is true.
        top_bar.setItemVisibilty(4, if (SpHelper.isDisableSearch) View.GONE else View.VISIBLE)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_service
    }
}
