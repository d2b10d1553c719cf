/*
 * Shows a paged list of live streams for one channel, whose id and name come from the fragment
 * arguments. Pull-to-refresh, the adapter's load-more callback and the reload view all call
 * loadData, which sets the page and requests that page of the channel's lives. A successful result
 * goes through showList, which replaces the list on page 1 and appends on later pages. On failure,
 * load-more steps the page back, and an empty list reveals the reload layout.
 */
package com.eltaria.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bean.LiveBo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.activity.LiveVideoActivity
import com.eltaria.adapter.LiveListAdapter
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_live.*

class LiveListFragment : BaseFragment() {
    private lateinit var liveListAdapter: LiveListAdapter
    private var channelId: String? = null
    private var channelName: String? = null
    // One-based page counter shared by loadData and showList; loadData sets it before the request,
    // and showList reads it to choose between replacing and appending.
    private var page = 1

    override fun getLayoutId(): Int
        = R.layout.fragment_live

    override fun initData() {
        super.initData()
        channelId = arguments?.getString("channelId")
        channelName = arguments?.getString("name")
        // The refresh layout only handles pull-to-refresh; paging is driven by the adapter's
        // load-more listener below.
        srl.setEnableLoadMore(false)
        srl.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })
        liveListAdapter = LiveListAdapter()
        list_live.adapter = liveListAdapter
        list_live.layoutManager = LinearLayoutManager(mContext)
        liveListAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadData(true)
            }
        }, list_live)
        liveListAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // The cast holds because the adapter is only filled with LiveBo lists in showList.
                LiveVideoActivity.start(mContext, adapter.getItem(position) as LiveBo)
            }
        })
        // The first page is fetched as soon as the views are wired.
        loadData(false)

        layout_reloading.setOnClickListener(this)
    }

    override fun getPageName(): String
        {
            // Falls back to the argument while channelName is still empty, so the title does not
            // depend on initData having run first.
            if (TextUtils.isEmpty(channelName) && arguments != null) {
                channelName = arguments!!.getString("name")
            }
            return "频道" + channelName
        }

    // Example: with pages 1 and 2 loaded, page is 2; load-more makes it 3, and a failure steps it
    // back to 2. A refresh always restarts at 1.
    private fun loadData(isLoadMore: Boolean) {
        if (isLoadMore) {
            page++
        } else {
            page = 1
        }
        // channelId comes from the newInstance arguments; the !! throws if that argument is
        // missing.
        NetworkManager.rmcLiveApi.getChannelLives(channelId!!, pageSize, page)
            .compose(bindUntilDestroy())
            .subscribe(object : DefObserver<List<LiveBo>>(mContext, false) {
                override fun onSuccess(liveBos: List<LiveBo>?) {
                    showList(liveBos)
                    srl.finishRefresh(true)
                    var size = 0
                    if (liveBos!=null){
                        size = liveBos!!.size
                    }
                    // A short page, such as 12 of 20, marks the end of data and stops load-more; a
                    // full page of 20 keeps it enabled.
                    if (size < pageSize) {
                        liveListAdapter.loadMoreEnd()
                    } else {
                        liveListAdapter.loadMoreComplete()
                    }
                }

                override fun showMessage(baseResponse: BaseResponse<List<LiveBo>>) {
                    super.showMessage(baseResponse)
                    if (isLoadMore) {
                        // the requested page failed, step back to the last loaded one
                        --page
                        liveListAdapter.loadMoreFail()
                    } else {
                        // A failed refresh closes the pull indicator as unsuccessful and leaves
                        // the current items in place.
                        srl.finishRefresh(false)
                    }
                    // The reload layout appears only when nothing is shown, so earlier results
                    // stay visible after a failure.
                    if (liveListAdapter.itemCount <= 0) {
                        layout_reloading.visibility = View.VISIBLE
                    }
                }

                override fun handleError(throwable: Throwable) {
                    super.handleError(throwable)
                    if (isLoadMore) {
                        // the requested page failed, step back to the last loaded one
                        --page
                        liveListAdapter.loadMoreFail()
                    } else {
                        srl.finishRefresh(false)
                    }
                    if (liveListAdapter.itemCount <= 0) {
                        layout_reloading.visibility = View.VISIBLE
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Hides the loading layout that the reload click makes visible.
                    layout_loading.visibility = View.GONE
                }
            })
    }

    private fun showList(liveBos: List<LiveBo>?) {
        layout_reloading.visibility = View.GONE
        // Page 1 replaces the data, so a refresh drops old items; later pages append, and a null
        // later page adds nothing.
        if (page == 1) {
            liveListAdapter.setNewData(liveBos)
        } else if (liveBos != null) {
            liveListAdapter.addData(liveBos)
        }
        var size = 0
        if (liveBos!=null){
            size = liveBos!!.size
        }
        if (size < pageSize) {
            liveListAdapter.loadMoreEnd()
        } else {
            liveListAdapter.loadMoreComplete()
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.layout_reloading -> {
                // Shows the loading layout until the request's onFinish hides it again.
                layout_loading.visibility = View.VISIBLE
                loadData(false)
            }
        }
    }

    // Reloads from page 1, the same path as pull-to-refresh.
    fun refresh() {
        loadData(false)
    }

    companion object {
        /**
         * Serves both as the request size and as the threshold that marks the last page.
         */
        private const val pageSize = 20

        /**
         * These argument keys must match the ones read in initData and getPageName.
         */
        fun newInstance(channelName: String, channelId: String): LiveListFragment {
            val fragment = LiveListFragment()
            val args = Bundle()
            args.putString("name", channelName)
            args.putString("channelId", channelId)
            fragment.setArguments(args)
            return fragment
        }
    }
}
