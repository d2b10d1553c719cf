/*
 * Shows a paged list of live items from getGovernmentLives, with pull-to-refresh, load-more and a
 * retry view. Every load goes through loadData, which resets page to 1 for a fresh load or
 * advances it for load-more. The success callback then either replaces or appends the adapter's
 * data. A failed load-more steps page back and marks the load as failed in the adapter, while a
 * failed fresh load shows layout_reloading, whose click starts a fresh load again.
 */
package com.eltaria.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bean.GovernmentZhiboBo
import com.eltaria.activity.GovernmentWebViewLiveActivity
import com.eltaria.adapter.GovernmentMesZhiboAdapter
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import kotlinx.android.synthetic.main.fragment_government_mes_zhibo.*

class GovernmentMesZhiboFragment : BaseFragment() {

    private lateinit var governmentMesZhiboAdapter: GovernmentMesZhiboAdapter
    // Holds the number of the last page requested. It starts at 1 and is changed before each
    // request is sent.
    private var page = 1

    override fun getLayoutId(): Int = R.layout.fragment_government_mes_zhibo

    override fun initData() {
        super.initData()
        governmentMesZhiboAdapter = GovernmentMesZhiboAdapter()
        rv.layoutManager = LinearLayoutManager(mContext)
        rv.adapter = governmentMesZhiboAdapter
        governmentMesZhiboAdapter.setOnItemClickListener { adapter, _, position ->
            val bo = adapter.getItem(position) as GovernmentZhiboBo
            // Opens the live page using the tapped item's id, title, image and brief.
            GovernmentWebViewLiveActivity.start(mContext, bo.id, bo.title, bo.image, bo.brief)
        }
        governmentMesZhiboAdapter.setOnLoadMoreListener({
            loadData(true)
        }, rv)
        // Clicks on the retry view are routed to onClick below.
        layout_reloading.setOnClickListener(this)
        srl.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadData(false)
            }
        })
        // The spinner is switched on by hand for the first load, because setting isRefreshing does
        // not call the refresh listener.
        srl.isRefreshing = true
        loadData(false)
    }

    private fun loadData(loadMore: Boolean) {
        if (loadMore) {
            // page is incremented before the request is sent, and the failure handlers decrement
            // it again so a retry asks for the same page. For example, if page 3 fails, page goes
            // back to 2 and the next load-more requests 3 again.
            page ++
        } else {
            page = 1
        }
        NetworkManager.remoteApi.getGovernmentLives(PAGE_SIZE, page).compose(bindUntilDestroy())
                .subscribe(object : DefObserver<List<GovernmentZhiboBo>>(mContext, false) {
                    override fun onSuccess(data: List<GovernmentZhiboBo>?) {
                        // A page shorter than PAGE_SIZE means there is nothing more to load
                        if ((data?.size ?: 0) < PAGE_SIZE) {
                            governmentMesZhiboAdapter.loadMoreEnd()
                        } else {
                            governmentMesZhiboAdapter.loadMoreComplete()
                        }
                        if (loadMore) {
                            // A null response appends nothing; the null check above has already
                            // ended load-more in that case.
                            governmentMesZhiboAdapter.addData(data?: emptyList())
                        } else {
                            // A fresh load replaces every item, dropping any pages that were
                            // appended earlier.
                            governmentMesZhiboAdapter.setNewData(data)
                        }
                        layout_reloading.visibility = View.GONE
                    }

                    override fun showMessage(t: BaseResponse<List<GovernmentZhiboBo>>) {
                        super.showMessage(t)
                        if (loadMore) {
                            page --
                            governmentMesZhiboAdapter.loadMoreFail()
                        } else {
                            // The retry view appears only when a fresh load fails; a failed
                            // load-more leaves the current list in place.
                            layout_reloading.visibility = View.VISIBLE
                        }
                    }

                    // Network or parsing errors get the same handling as an error response in
                    // showMessage.
                    override fun handleError(e: Throwable) {
                        super.handleError(e)
                        if (loadMore) {
                            page --
                            governmentMesZhiboAdapter.loadMoreFail()
                        } else {
                            layout_reloading.visibility = View.VISIBLE
                        }
                    }

                    // Runs after both success and failure paths, clearing the first-load view and
                    // the pull-to-refresh spinner.
                    override fun onFinish() {
                        super.onFinish()
                        layout_loading.visibility = View.GONE
                        srl.isRefreshing = false
                    }
                })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v) {
            layout_reloading -> {
                layout_reloading.visibility = View.GONE
                layout_loading.visibility = View.VISIBLE
                // A retry always restarts from page 1.
                loadData(false)
            }
        }
    }

    fun refresh() {
        rv.smoothScrollToPosition(0)
        // Pulls page 1 again, which replaces the whole list once the response arrives.
        loadData(false)
    }

    companion object {
        private const val PAGE_SIZE = 20
        fun newInstance(): GovernmentMesZhiboFragment {
            return GovernmentMesZhiboFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
