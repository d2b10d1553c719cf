/*
 * Lists the logged-in user's own comments in a RecyclerView with pull-to-refresh and paged
 * load-more, under a header showing the user's name or phone and avatar. getData drives both
 * gestures. It moves pageIndex and requests that page for userId. It then replaces or appends the
 * adapter data and tells the adapter whether more pages may exist. When nobody is logged in, the
 * header shows placeholders and no request is made at start.
 */
package com.eltaria.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bean.MyCommentBo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.eltaria.adapter.MyCommentListAdapter
import com.eltaria.utils.UserManager
import com.eltaria.view.CircleImageView
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.image.ImageLoaders

class MyCommentActivity : BaseActivity() {

    companion object {
        /**
         * Ten comments per page; a page this full is taken as a sign that more may follow.
         */
        private const val PAGE_SIZE = 10
        fun start(context: Context) {
            context.startActivity(Intent(context, MyCommentActivity::class.java))
        }
    }


    private lateinit var myCommentListAdapter: MyCommentListAdapter
    /**
     * Stays empty unless the login branch of initView fills it.
     */
    private var userId = ""
    /**
     * One-based number of the page last requested.
     */
    private var pageIndex = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_mycomment
    }

    override fun initView() {
        super.initView()
        myCommentListAdapter = MyCommentListAdapter()
        findViewById<RecyclerView>(R.id.rv).adapter = myCommentListAdapter
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        // A pull reloads from page 1 and replaces the list.
        findViewById<SwipeRefreshLayout>(R.id.srl).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getData(false)
            }

        })

        myCommentListAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getData(true)
            }
        }, findViewById(R.id.rv))
        if (UserManager.isLogin()) {
            val userBo = UserManager.getUser(this)
            val userName = userBo?.userName
            val userPhone = userBo?.userPhone
            val userPhoto = userBo?.userPhoto
            //没有用户名时显示手机号
            if (!TextUtils.isEmpty(userName)) {
                findViewById<TextView>(R.id.tv_name).text = userName
            } else if (!TextUtils.isEmpty(userPhone)) {
                findViewById<TextView>(R.id.tv_name).text = userPhone
            }
            // Skips loading when the photo is empty or equals the not_set string, leaving whatever
            // the layout already shows.
            if (!TextUtils.isEmpty(userPhoto) && userPhoto != getString(R.string.not_set)) {
                ImageLoaders.ofFragmentActivity(this)
                        .loadString(userPhoto)
                        .into(findViewById<CircleImageView>(R.id.iv_head))
            }
            userId = UserManager.getUserId(this)
            getData(false)
        } else {
            findViewById<TextView>(R.id.tv_name).setText(R.string.text_main_nologin)
            findViewById<CircleImageView>(R.id.iv_head).setImageResource(R.mipmap.ic_default_header_pic)
        }
        // Set in both branches, so a tap on the avatar opens UserInfoActivity whether or not
        // anyone is logged in.
        findViewById<CircleImageView>(R.id.iv_head).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.iv_head -> UserInfoActivity.start(context)
        }
    }

    /**
     * Example: after a refresh, pageIndex is 1. A load-more asks for page 2, and if that fails the
     * counter drops back to 1, so the next load-more asks for page 2 again.
     */
    fun getData(loadMore: Boolean) {
        if (loadMore) {
            pageIndex++
        } else {
            pageIndex = 1
        }
        NetworkManager.remoteApi.getUserComments(userId, PAGE_SIZE, pageIndex)
                .compose(getObservableTransformer())
                .subscribe(object : DefObserver<List<MyCommentBo>?>(context, false) {
                    override fun onSuccess(l: List<MyCommentBo>?) {
                        // A refresh replaces the list; a load-more appends to it, treating a null
                        // page as empty.
                        if (!loadMore) {
                            myCommentListAdapter.setNewData(l)
                        } else {
                            myCommentListAdapter.addData(l ?: emptyList())
                        }
                        //加载更多
                        if ((l?.size ?: 0) >= PAGE_SIZE) {
                            myCommentListAdapter.loadMoreComplete() //表示加载更多完成
                        } else {
                            myCommentListAdapter.loadMoreEnd() //表示没有更多数据
                        }
                        // Hides the initial loading overlay once any page arrives.
                        findViewById<LinearLayout>(R.id.layout_loading).visibility = View.GONE
                        myCommentListAdapter.notifyDataSetChanged()
                    }

                    // For a load-more, undoes the page increment and marks the load as failed so
                    // the adapter can offer a retry. A refresh keeps pageIndex at 1.
                    override fun showMessage(response: BaseResponse<List<MyCommentBo>?>) {
                        super.showMessage(response)
                        if (loadMore) {
                            pageIndex--
                            myCommentListAdapter.loadMoreFail()
                        }
                    }

                    override fun handleError(e: Throwable) {
                        // Applies the same rollback as for an error message, here for a request
                        // that threw.
                        super.handleError(e)
                        if (loadMore) {
                            pageIndex--
                            myCommentListAdapter.loadMoreFail()
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Stops the pull-to-refresh spinner here in onFinish rather than in each
                        // result path.
                        findViewById<SwipeRefreshLayout>(R.id.srl).isRefreshing = false
                    }
                })
    }

}
