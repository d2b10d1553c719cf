/*
 * Shows a paged list of hot accounts fetched from remoteGbhresApi, lets the user follow or
 * unfollow each one, and tells its caller whether any follow state changed. initView wires the
 * refresh, load-more, item-click and child-click listeners, then loads page 1. loadData and its
 * observer share pageNo with the adapter's load-more state. toggleFollow and onActivityResult both
 * set followChanged, and finish turns that flag into GBACCOUNT_RSS_CHANGED_RESULT_CODE for the
 * caller.
 */
package com.eltaria.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bean.GbhResBo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.eltaria.adapter.GBAccountHotResAdapter
import com.eltaria.utils.UserManager
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.ToastUtil
import kotlinx.android.synthetic.main.activity_gbaccount_hot_res.*

class GBAccountHotResActivity : BaseActivity() {
    // Request code for EltariaAccountActivity. A result of 207 carries the item position and its new
    // follow state back to this list.
    private val ACCOUNT_REQUEST_CODE = 962
    // Also decides where paging ends: a page with fewer items than this ends load-more.
    private val pageSize = 10
    // Page index starting at 1. loadData advances it before each load-more request and steps it
    // back if that request fails, so the next attempt asks for the same page again.
    private var pageNo = 1
    // toggleFollow sets this before its request is sent, and onActivityResult sets it when an
    // account page reports a different state; finish reads it.
    private var followChanged = false
    // Created in initView, which must run before loadData or any listener touches it.
    private lateinit var adapter: GBAccountHotResAdapter


    companion object {
        /**
         * finish sets this when followChanged is true; GBAccountMyRssActivity reloads its feed
         * when it receives it.
         */
        const val GBACCOUNT_RSS_CHANGED_RESULT_CODE = 992

        fun start(context: Context) {
            context.startActivity(Intent(context, GBAccountHotResActivity::class.java))
        }

        /**
         * Accepts an Activity, an AndroidX Fragment or a framework Fragment, so the result goes
         * back to whichever one started it; any other type starts nothing.
         */
        fun startForResult(activityOrFragment: Any, requestCode: Int) {
            if (activityOrFragment is Activity) {
                val intent = Intent(activityOrFragment, GBAccountHotResActivity::class.java)
                activityOrFragment.startActivityForResult(intent, requestCode)
            } else if (activityOrFragment is Fragment) {
                val intent = Intent(activityOrFragment.getContext(), GBAccountHotResActivity::class.java)
                activityOrFragment.startActivityForResult(intent, requestCode)
            } else if (activityOrFragment is android.app.Fragment) {
                val intent = Intent(activityOrFragment.activity, GBAccountHotResActivity::class.java)
                activityOrFragment.startActivityForResult(intent, requestCode)
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gbaccount_hot_res
    }

    override fun initView() {
        super.initView()
        setToolbar()
        // Pull-to-refresh reloads from page 1 and replaces the current items.
        srl.setOnRefreshListener {
            loadData(false)
        }
        adapter= GBAccountHotResAdapter()
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        // A child view click asks toggleFollow for the opposite of the item's current follow
        // state.
        adapter.setOnItemChildClickListener { adapter, _, position ->
            val resBo = adapter.getItem(position) as GbhResBo
            toggleFollow(resBo, !resBo.isFollow)
        }
        adapter.setOnItemClickListener { adapter, _, position ->
            val resBo = adapter.getItem(position) as GbhResBo
            // The list position is passed along so the 207 result can be matched back to this row.
            EltariaAccountActivity.startForResult(this,ACCOUNT_REQUEST_CODE,resBo.resName,resBo.id,position)
        }
        // Scrolling to the end of rv requests the next page and appends it.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { loadData(true) }, rv)
        loadData(false)
    }

    // With loadMore false, pageNo resets to 1 and the data is replaced. With pageSize 10, after
    // two full pages a third page of 4 items is appended and load-more ends.
    private fun loadData(loadMore: Boolean) {
        if (loadMore) {
            pageNo++
        } else {
            pageNo = 1
        }
        NetworkManager.remoteGbhresApi.getGbhList(UserManager.getUserId(context), pageSize, pageNo).compose(getObservableTransformer())
            .subscribe(object : DefObserver<List<GbhResBo>>(context, false) {
                override fun onSuccess(data: List<GbhResBo>?) {
                    if (loadMore) {
                        // A null page appends nothing.
                        adapter.addData(data ?: listOf())
                    } else {
                        adapter.setNewData(data)
                    }
                    // A null page counts as 0 items, so a null or short page ends paging, while a
                    // full page of 10 keeps load-more enabled.
                    if ((data?.size ?: 0) < pageSize) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                    layout_reloading.visibility = View.GONE
                    layout_loading.visibility = View.GONE
                }

                // Called for a response the server marks as failed. Like handleError, it undoes
                // the page step for load-more, or shows the reload layout when the first page
                // failed.
                override fun showMessage(t: BaseResponse<List<GbhResBo>>) {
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

                // Runs after both outcomes, so the refresh spinner always stops.
                override fun onFinish() {
                    super.onFinish()
                    srl.isRefreshing = false
                }
            })
    }

    private fun toggleFollow(resBo: GbhResBo, favourite: Boolean) {
        // Without a login, the login screen opens and neither the item nor followChanged changes.
        if (!UserManager.isLoggedIn()) {
            LoginActivity.startForResult(this, 1)
            return
        }
        followChanged = true
        // The label depends on the requested state and is reused in both the success toast and the
        // failure toast.
        val opName = if (favourite) {
            "订阅"
        } else {
            "取消订阅"
        }
        NetworkManager.remoteGbhresApi
            .updateFavouriteGbh(UserManager.getUserId(context), resBo.id, if (favourite) 1 else 0).compose(getObservableTransformer())
            .subscribe(object : DefObserver<Boolean>(context) {
                override fun onSuccess(data: Boolean?) {
                    // Only a true result updates the item; false or null shows the failure toast
                    // and leaves the item's state as it was.
                    if (data == true) {
                        ToastUtil.showToastFull("${opName}成功")
                        resBo.isFollow = favourite
                        // The item is changed in place and only its object is known here, so the
                        // whole list is redrawn.
                        adapter.notifyDataSetChanged()
                    } else {
                        ToastUtil.showToastFull("${opName}失败")
                    }
                }
            })
    }

    override fun finish() {
        // Without a change, no result is set and the caller gets the default result.
        if (followChanged) {
            setResult(GBACCOUNT_RSS_CHANGED_RESULT_CODE)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Sync the follow state changed on the account page back into the list
        if (requestCode == ACCOUNT_REQUEST_CODE) {
            if (resultCode == 207 && data != null) {
                // -1 marks a missing position extra. The position indexes adapter.data as passed
                // to EltariaAccountActivity.start.
                val position = data.getIntExtra("position", -1)
                val isFollow = data.getBooleanExtra("follow", false)
                // The row is updated only when the state really differs, so returning from an
                // account page with no change does not set followChanged.
                if (position != -1 && adapter.data[position].isFollow != isFollow) {
                    adapter.data[position].isFollow = isFollow
                    adapter.notifyDataSetChanged()
                    followChanged = true
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
