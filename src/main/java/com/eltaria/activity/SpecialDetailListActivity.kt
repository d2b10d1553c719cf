/*
 * Shows a paged list of news for one special topic, queried by the title of the NewsBo passed in
 * and a specialId. loadData serves three cases: the first load with a loading indicator, pull to
 * refresh, and load-more from the adapter. pageIndex is shared state: reset to 1 for a fresh load,
 * raised before a load-more request and lowered again if that request fails. Each response either
 * replaces or appends rows and then tells the adapter whether another page may follow.
 */
package com.eltaria.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bean.NewsBo
import com.eltaria.adapter.SpecialListAdapter
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import kotlinx.android.synthetic.main.activity_special_detail_list.*

class SpecialDetailListActivity : BaseActivity() {

    private var newsBo: NewsBo? = null
    private var specialId: String? = null
    // One-based page number of the last page requested.
    private var pageIndex = 1

    private lateinit var specialListAdapter: SpecialListAdapter

    companion object {
        const val PAGE_SIZE = 20

        /**
         * The extra keys "newsBo" and "specialId" must match those read back in initView.
         */
        fun start(context: Context, newsBo: NewsBo, specialId: String) {
            val intent = Intent(context, SpecialDetailListActivity::class.java)
            intent.putExtra("newsBo", newsBo)
            intent.putExtra("specialId", specialId)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_special_detail_list

    override fun initView() {
        super.initView()

        newsBo = extras?.getSerializable("newsBo") as NewsBo?
        specialId = extras?.getString("specialId")

        specialListAdapter = SpecialListAdapter()
        rv.adapter = specialListAdapter
        rv.layoutManager = LinearLayoutManager(context)
        // A pull to refresh reloads page 1 without the loading indicator.
        srl.setOnRefreshListener { loadData(false, false) }

        specialListAdapter.setOnLoadMoreListener({ loadData(true, false) }, rv)
        // The first load also starts at page 1 but passes showLoading true to the observer.
        loadData(false, true)
    }

    private fun loadData(loadMore: Boolean, showLoading: Boolean) {
        if (loadMore) {
            // Raised before the request so this call fetches the next page; the failure callbacks
            // undo it.
            pageIndex++
        } else {
            pageIndex = 1
        }
        NetworkManager.remoteApi
                .getNewsBySrckey(newsBo?.title ?: "", specialId ?: "", PAGE_SIZE, pageIndex)
                .compose(getObservableTransformer())
                .subscribe(object : DefObserver<List<NewsBo>?>(context, showLoading) {

                    override fun onSuccess(t: List<NewsBo>?) {
                        bindList(t)
                    }

                    override fun showMessage(t: Any?) {
                        showMessage(t as BaseResponse<List<NewsBo>?>)
                    }

                    private fun bindList(list: List<NewsBo>?) {
                        // loadMore is captured from the loadData call, so each response is applied
                        // in the mode it was requested in.
                        if (loadMore) {
                            specialListAdapter.addData(list ?: emptyList())
                        } else {
                            specialListAdapter.setNewData(list)
                        }
                        // A short page ends paging: with PAGE_SIZE 20, 12 items call loadMoreEnd,
                        // while exactly 20 call loadMoreComplete because another page may exist; a
                        // null list counts as 0.
                        if ((list?.size ?: 0) < PAGE_SIZE) {
                            specialListAdapter.loadMoreEnd()
                        } else {
                            specialListAdapter.loadMoreComplete()
                        }
                    }

                    override fun showMessage(t: BaseResponse<List<NewsBo>?>) {
                        super.showMessage(t)
                        // Only a failed load-more rolls back pageIndex, so a retry asks for the
                        // same page again (a failed page 2 returns to 1, and the next load-more
                        // requests 2). A failed refresh leaves it at 1.
                        if (loadMore) {
                            pageIndex--
                            specialListAdapter.loadMoreFail()
                        }
                    }

                    override fun handleError(e: Throwable) {
                        super.handleError(e)
                        if (loadMore) {
                            pageIndex--
                            specialListAdapter.loadMoreFail()
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        srl.isRefreshing = false
                    }
                })
    }


    override fun onTopBarItemClick(v: View?, position: Int) {
        super.onTopBarItemClick(v, position)
        when (position) {
            // Top bar positions 2 and 3 jump straight to the first row without animation.
            2, 3 -> rv.scrollToPosition(0)
        }
    }
}
