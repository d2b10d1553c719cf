/*
 * Shows the logged-in user's paged feed of news from followed accounts. The empty view's button
 * and a header row both open GBAccountHotResActivity to add subscriptions. Tapping an item opens
 * that news item, and tapping its author opens the account page. Both account screens are started
 * with RSS_REQUEST_CODE, and a change result from either reloads the feed from page 1. loadData
 * shares pageNo with the adapter's load-more state and steps the page back when a load-more
 * request fails.
 */
package com.eltaria.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bean.GbhNewsBo
import com.bean.NewsBo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.eltaria.adapter.GBAccountMyRssAdapter
import com.eltaria.utils.UseUtil
import com.eltaria.utils.UserManager
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import kotlinx.android.synthetic.main.activity_gbaccount_my_rss.*

class GBAccountMyRssActivity : BaseActivity() {
    private val RSS_REQUEST_CODE = 9932
    // Twenty items per page; a page with fewer items ends load-more.
    private val pageSize = 20
    private var pageNo = 1
    private lateinit var adapter: GBAccountMyRssAdapter


    override fun getLayoutId(): Int {
        return R.layout.activity_gbaccount_my_rss
    }


    override fun initView() {
        super.initView()
        setToolbar()
        // Clicks on these views, and on the empty view's add button, go to onClick below.
        layout_reloading.setOnClickListener(this)
        rss_more_gbh_layout.setOnClickListener(this)
        adapter= GBAccountMyRssAdapter()
        findViewById<RecyclerView>(R.id.rss_listView).layoutManager = LinearLayoutManager(context)
        // The adapter shows this view while the list has no items; its add button opens the hot
        // account list.
        val emptyView = layoutInflater.inflate(R.layout.empty_my_rss, rss_listView, false)
        emptyView.findViewById<View>(R.id.add_rss_button)?.setOnClickListener(this)
        adapter.setEmptyView(emptyView)
        findViewById<RecyclerView>(R.id.rss_listView).adapter=adapter

        // Only the author view reacts here. A null item or author passes a null name and id to the
        // account page.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val gbhNewsBo = adapter.getItem(position) as GbhNewsBo?
            val gbhResBo = gbhNewsBo?.authorDetail
            when (view?.id) {
                R.id.gbh_res_author_textView ->
                    EltariaAccountActivity.startForResult(
                        this@GBAccountMyRssActivity,
                        RSS_REQUEST_CODE,
                        gbhResBo?.resName,
                        gbhResBo?.id
                    )
                else -> {
                }
            }
        }
        adapter.setOnItemClickListener { adapter, _, position ->
            val newBo = adapter.getItem(position) as GbhNewsBo
            // Request code 642 is matched in onActivityResult, which redraws the list when the
            // news page returns.
            UseUtil.openNews(context, newBo as NewsBo,642,null)
        }
        srl.setOnRefreshListener {
            loadData(false)
        }
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { loadData(true) }, rss_listView)
        loadData(false)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // The empty view's button and the header row both open the hot list for a result under
        // RSS_REQUEST_CODE.
        if (view?.id == R.id.add_rss_button || view?.id == R.id.rss_more_gbh_layout) {
            GBAccountHotResActivity.startForResult(this, RSS_REQUEST_CODE)
        }
    }


    private fun loadData(loadMore: Boolean) {
        // When not logged in, the login screen opens, no request is made and the page stays.
        if (!UserManager.isLoggedIn()) {
            LoginActivity.startForResult(this@GBAccountMyRssActivity, 1)
            return
        }
        // Same paging scheme as the hot list: load-more advances pageNo, and a failed load-more
        // steps it back so the next attempt retries that page.
        if (loadMore) {
            pageNo++
        } else {
            pageNo = 1
        }
        NetworkManager.remoteGbhresApi.getMyGbhNews(UserManager.getUserId(context), pageSize, pageNo).compose(getObservableTransformer())
            .subscribe(object : DefObserver<List<GbhNewsBo>>(context, false) {
                override fun onSuccess(data: List<GbhNewsBo>?) {
                    if (!loadMore) {
                        adapter.setNewData(data)
                    } else {
                        adapter.addData(data ?: listOf())
                    }
                    // A null page counts as 0 items. A page of 20 keeps load-more on, and 19 or
                    // fewer ends it.
                    if ((data?.size ?: 0) < pageSize) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                    layout_loading.visibility = View.GONE
                    layout_reloading.visibility = View.GONE
                }

                // Failure reported by the server: the load-more page is rolled back, or the reload
                // layout is shown for a failed first page.
                override fun showMessage(t: BaseResponse<List<GbhNewsBo>>) {
                    super.showMessage(t)
                    if (loadMore) {
                        pageNo--
                        adapter.loadMoreFail()
                    } else {
                        layout_reloading.visibility = View.VISIBLE
                    }
                }

                override fun handleError(e: Throwable) {
                    super.handleError(e)
                    if (loadMore) {
                        pageNo--
                        adapter.loadMoreFail()
                    } else {
                        layout_reloading.visibility = View.VISIBLE
                    }
                }

                // Stops the refresh spinner after success or failure.
                override fun onFinish() {
                    super.onFinish()
                    srl.isRefreshing = false
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RSS_REQUEST_CODE) {
            // Result code 992 comes from GBAccountHotResActivity.finish; 203 is handled the same
            // way. Either one refetches page 1 and replaces the whole feed.
            if (resultCode == GBAccountHotResActivity.GBACCOUNT_RSS_CHANGED_RESULT_CODE || resultCode == 203) {
                loadData(false)
            }
        } else if (requestCode == 642) {
            // Returning from a news item only redraws the rows; nothing is fetched again.
            adapter.notifyDataSetChanged()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, GBAccountMyRssActivity::class.java))
        }
    }
}
