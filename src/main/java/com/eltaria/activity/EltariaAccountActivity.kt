/*
 * Shows one column's page: a header with its icon, name, description and a subscribe toggle above
 * a paged news list. initData inflates the header, and initView then wires the list, refresh,
 * load-more and click handlers before starting the first page load. loadData fetches pages of
 * PAGE_SIZE items; a first-page load also fills the header and the follow state. toggleFollow
 * sends the subscription change and updates the button, and finish reports any change to the
 * caller through a result code, with the list position when one was passed in. The companion's
 * start and startForResult build the launch intent with the optional column name, id and position.
 */
package com.eltaria.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bean.EltariaIndexBo
import com.bean.NewsBo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.adapter.EltariaAccountAdapter
import com.eltaria.utils.NetUtils
import com.eltaria.utils.UseUtil
import com.eltaria.utils.UserManager
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.ToastUtil
import com.velneria.baseblock.util.image.ImageLoaders

class EltariaAccountActivity : BaseActivity() {
    private lateinit var mHeadImage // 头
            : ImageView
    private lateinit var mNameText // 名
            : TextView
    private lateinit var mBriefText // 简介
            : TextView
    /**
     * Inflated in initData and added to the adapter in initView; it holds the image, name, brief
     * and follow button views.
     */
    private lateinit var headerView: View
    private lateinit var followButton: Button
    private lateinit var adapter: EltariaAccountAdapter // 列表adapter
    private var resId // 上级页面传来的栏目id
            : String? = null
    private var resourceName // 上级页面传来的栏目名称
            : String? = null
    /**
     * Cleared and refilled on every first-page load before being handed to the adapter with
     * setNewData.
     */
    private val newsList = ArrayList<NewsBo>() // 列表项

    protected override fun initData() {
        super.initData()
        // initView adds headerView to the adapter and uses followButton, so this lookup must run
        // before initView.
        headerView = layoutInflater.inflate(R.layout.layout_eltaria_account_header, null)
        mHeadImage = headerView.findViewById<View>(R.id.iv_head) as ImageView
        mNameText = headerView.findViewById<View>(R.id.tv_name) as TextView
        mBriefText = headerView.findViewById<View>(R.id.tv_brief) as TextView
        followButton = headerView.findViewById(R.id.follow_button)
    }

    override fun initView() {
        super.initView()
        resourceName = extras?.getString("resourceName")
        resId = extras?.getString("resId")
        // -1 means no position was passed in; finish uses this to choose which result to send.
        position = intent.getIntExtra(ResDetailModelLastViewPosition, -1)
        findViewById<RecyclerView>(R.id.lv_data).setPadding(0, UseUtil.dpToPx(this, -1.5f),
                0, 0)
        adapter = EltariaAccountAdapter()
        adapter.addHeaderView(headerView)
        findViewById<RecyclerView>(R.id.lv_data).adapter = adapter
        findViewById<RecyclerView>(R.id.lv_data).layoutManager = LinearLayoutManager(context)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val bo = adapter?.getItem(position) as NewsBo
                UseUtil.markNewsAsRead(bo, context)
                if (!TextUtils.isEmpty(bo.keyword)) {
                    // 去掉末尾的空关键词
                    val keywords = bo.keyword.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (keyword in keywords) {
                        UseUtil.addSearchKeyword(context, keyword)
                    }
                }
                // Type 0 opens the in-app article with request code 2, which onActivityResult
                // handles to update the view count; every other type goes to openNewsDefault.
                when (bo.type) {
                    0 -> NewsContentActivity.startForResult(this@EltariaAccountActivity, 2, bo, null)
                    1, 2, 3, 4 -> UseUtil.openNewsDefault(context, bo)
                    else -> UseUtil.openNewsDefault(context, bo)
                }
            }
        }
        findViewById<SwipeRefreshLayout>(R.id.srl).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh restarts from page 1 and replaces the list.
                loadData(false)
            }
        })
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Load-more asks for the next page and appends it.
                loadData(true)
            }
        }, findViewById<RecyclerView>(R.id.lv_data))
        // The activity itself is the listener; onClick routes follow_button to toggleFollow.
        followButton.setOnClickListener(this)
        // Before any data arrives, isFollowed is false, so the button starts in the unsubscribed
        // look.
        updateFollowButton()
        loadData(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_dayooaccount
    }



    /**
     * 1-based page of the latest request; loadData moves it before each request, and a failed
     * load-more steps it back.
     */
    private var page = 1
    private fun loadData(loadMore: Boolean) {
        // E.g. with page 3 a load-more requests page 4, while a refresh always requests page 1.
        if (loadMore) {
            page++
        } else {
            page = 1
        }
        // A missing resId is sent as an empty string.
        NetworkManager.remoteGbhresApi
                .getGbhNewsById(UserManager.getUserId(context), resId ?: "", PAGE_SIZE,
                        page)
                .compose(getObservableTransformer()).subscribe(object : DefObserver<EltariaIndexBo>(context, false) {
                    override fun onSuccess(bo: EltariaIndexBo?) {
                        val size =
                            bo?.ctBeanList?.size ?: 0
                        // E.g. 12 items is fewer than 20, so loading more is ended; exactly 20
                        // leaves it open; a null response counts as 0 and also ends it.
                        if (size < PAGE_SIZE) {
                            adapter.loadMoreEnd()
                        } else {
                            adapter.loadMoreComplete()
                        }
                        // The header and follow state are refreshed only together with the first
                        // page.
                        if (!loadMore) {
                            mNameText.text = bo?.resName
                            mBriefText.text = bo?.descr
                            ImageLoaders.ofFragmentActivity(this@EltariaAccountActivity)
                                    .loadString(NetUtils.getFullUrl(bo?.resIcon))
                                    .into(mHeadImage)
                        // The server's follow state overrides any local toggle whenever page 1
                        // reloads.
                        isFollowed = bo?.isFollow ?: false


                            followButton.visibility = View.VISIBLE


                            updateFollowButton()
                            newsList.clear()
                            bo?.ctBeanList?.let { newsList.addAll(it) }
                            adapter.setNewData(newsList)
                        } else {
                            // Later pages are appended to the adapter; a null list appends
                            // nothing.
                            adapter.addData(bo?.ctBeanList ?: emptyList())
                        }
                    }

                    override fun showMessage(t: BaseResponse<EltariaIndexBo>) {
                        super.showMessage(t)
                        // Undo the increment so the next load-more asks for the same page again,
                        // e.g. page 4 fails and page returns to 3.
                        if (loadMore) {
                            page--
                        }
                    }

                    override fun handleError(e: Throwable) {
                        super.handleError(e)
                        if (loadMore) {
                            page--
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Runs for refresh and load-more alike, so the swipe indicator is cleared
                        // whatever the outcome.
                        findViewById<SwipeRefreshLayout>(R.id.srl).isRefreshing = false
                    }
                })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Requests the opposite of the current state; isFollowed only changes once the server
            // confirms it.
            R.id.follow_button -> toggleFollow(resId, !isFollowed)
        }
    }

    override fun onTopBarItemClick(v: View?, id: Int) {
        super.onTopBarItemClick(v, id)
        when (id) {
            // Top-bar items 2 and 3 scroll the list back to its first row.
            2, 3 -> findViewById<RecyclerView>(R.id.lv_data).scrollToPosition(0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 2 matches the NewsContentActivity launch in the item click; only result
            // code 0 with extras is handled.
            2 -> if (resultCode == 0) {
                if (data != null) {
                    val extras = data.extras
                    val newsBoId = extras!!.getString("newsBoId")
                    val pvs = extras.getString("visitCount")
                    // Only a positive visit count updates the list; the matching item is found by
                    // comparing its id as a string with newsBoId, e.g. id 42 matches "42".
                    if ((pvs != null && !TextUtils.isEmpty(pvs))) {
                        val pv = Integer.parseInt(pvs)
                        if (pv > 0) {
                            if (adapter.data != null && adapter.data.size > 0) {
                                for (newsBo in adapter.data) {
                                    if ((newsBoId == newsBo.id.toString()+"")) {
                                        newsBo.pageView=pv
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }

    }

    private var isFollowed = false //是否已关注
    private var followChanged = false //是否改变过关注状态, 如果改变了在退出页面时返回结果
    private var position = -1
    private fun toggleFollow(id: String?, follow: Boolean) {
        if (!UserManager.isLogin()) {
            LoginActivity.startForResult(this, 1)
            return
        }
        // Set before the request is sent, so finish reports a change even when the server call
        // fails; a logged-out user is sent to login and this flag stays unchanged.
        followChanged = true
        val actionName = if (follow) "订阅" else "取消订阅"
        NetworkManager.remoteGbhresApi.updateFavouriteGbh(UserManager.getUserId(context), id?:"", if (follow) 1 else
            0)
                .compose(getObservableTransformer()).subscribe(object : DefObserver<Boolean>(context) {
                    override fun onSuccess(result: Boolean?) {
                        // A null or false result keeps the old state and shows the failure toast.
                        if (result != null && result) {
                            ToastUtil.showToastFull("${actionName}成功")
                            isFollowed = follow
                            updateFollowButton()
                        } else {
                            ToastUtil.showToastFull("${actionName}失败")
                        }
                    }

                    // Overrides without calling super and puts the server message into the failure
                    // toast.
                    override fun showMessage(t: BaseResponse<Boolean>) {
                        ToastUtil.showToastFull("${actionName}失败,${t.message}")
                    }
                })
    }




    /**
     * Label and background follow isFollowed; called at startup, after each page-1 load and after
     * each confirmed toggle.
     */
    private fun updateFollowButton() {
        if (isFollowed) {
            followButton.text = "取消订阅"
            followButton.setBackgroundResource(R.drawable.shape_gbh_detail_follow_btn)
        } else {
            followButton.text = "订阅"
            followButton.setBackgroundResource(R.drawable.shape_gbh_detail_unfollow_btn)
        }
    }

    override fun finish() {
        // With no toggle attempt, no result is set here.
        if (followChanged) {
            // With a launch position the caller gets code 207 plus the new state and that
            // position, so it can update one row; otherwise it gets code 203 with no data.
            if (position != -1) {
                val intent = Intent()
                intent.putExtra(ResDetailModelLastFollowStatus, isFollowed)
                intent.putExtra(ResDetailModelLastViewPosition, position)
                setResult(GBH_RES_DETAIL_CHANGED_FOLLOW_RESULT_ID_CODE, intent)
            } else {
                setResult(GBH_RES_DETAIL_CHANGED_FOLLOW_RESULT_CODE)
            }
        }
        super.finish()
    }

    companion object {
        /**
         * The same key is used to read the launch position and to return it in finish.
         */
        const val ResDetailModelLastViewPosition: String = "position"
        const val ResDetailModelLastFollowStatus: String = "follow"

        /**
         * 打开栏目列表页面
         * @param context 用于启动页面的上下文
         * @param resourceName 栏目名称
         * @param resId 栏目id
         */
        @JvmOverloads
        fun start(context: Context, resourceName: String? = null, resId: String? = null) {
            val intent =
                Intent(context, EltariaAccountActivity::class.java)
            // Empty values are left out, so initView reads null for them.
            if (!TextUtils.isEmpty(resourceName)) {
                intent.putExtra("resourceName", resourceName)
            }
            if (!TextUtils.isEmpty(resId)) {
                intent.putExtra("resId", resId)
            }
            context.startActivity(intent)
        }

        const val GBH_RES_DETAIL_CHANGED_FOLLOW_RESULT_CODE: Int = 203
        const val GBH_RES_DETAIL_CHANGED_FOLLOW_RESULT_ID_CODE: Int = 207

        /**
         * 以startActivityForResult方式打开栏目列表页面
         * @param actOrFragment Activity或Fragment, 其他类型不做处理
         * @param requestCode 请求码
         * @param resourceName 栏目名称
         * @param resId 栏目id
         * @param position 列表位置, -1表示不传
         */
        @JvmOverloads
        fun startForResult(
            actOrFragment: Any, requestCode: Int, resourceName: String? = null, resId: String? = null,
            position: Int = -1
        ) {
            val intent: Intent
            // Each supported caller type supplies the Context; any other type returns without
            // launching anything.
            when (actOrFragment) {
                is Activity -> {
                    intent = Intent(actOrFragment,
                        EltariaAccountActivity::class.java)
                }

                is Fragment -> {
                    // requireContext throws if the fragment is not attached.
                    intent = Intent(actOrFragment.requireContext(),
                        EltariaAccountActivity::class.java)
                }

                is android.app.Fragment -> {
                    intent = Intent(actOrFragment.activity,
                        EltariaAccountActivity::class.java)
                }

                else -> {
                    return
                }
            }

            if (!TextUtils.isEmpty(resourceName)) {
                intent.putExtra("resourceName", resourceName)
            }
            if (!TextUtils.isEmpty(resId)) {
                intent.putExtra("resId", resId)
            }
            // -1 is the default and is not put, which matches the -1 that initView falls back to.
            if (position != -1) {
                intent.putExtra(ResDetailModelLastViewPosition, position)
            }
            // Launching through the same object sends the result back to that Activity or
            // Fragment.
            when (actOrFragment) {
                is Activity -> {
                    actOrFragment.startActivityForResult(intent,
                        requestCode)
                }

                is Fragment -> {
                    actOrFragment.startActivityForResult(intent, requestCode)
                }

                is android.app.Fragment -> {
                    actOrFragment.startActivityForResult(intent,
                        requestCode)
                }
            }
        }

        /**
         * Sent with each request; a page shorter than this marks the end of the list.
         */
        private const val PAGE_SIZE: Int = 20
    }
}
