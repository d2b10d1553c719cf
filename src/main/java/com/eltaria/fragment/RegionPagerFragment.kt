/*
 * Shows a banner carousel above a two-page pager of news lists, one for a region and one for a
 * street, and keeps both lists filled from the network with a local cache as a fallback. initData
 * builds the two lists and their adapters, then loadCachedData shows whatever SpHelper has stored
 * and calls loadData. loadData fetches the banners and the first page of each list in one zipped
 * batch, writes the lists back to the cache and resets the page counters. Scrolling to the end of
 * a list calls loadMoreRegionNews or loadMoreStreetNews to append the next page, and setRegion
 * swaps the ids and starts a fresh refresh.
 */
package com.eltaria.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bean.NewsBo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.eltaria.adapter.BannerAdapter
import com.eltaria.adapter.NewsListAdapter
import com.eltaria.adapter.SimpleViewPagerAdapter
import com.eltaria.utils.AppIdUtil
import com.eltaria.utils.NetUtils
import com.eltaria.utils.SpHelper
import com.eltaria.utils.UseUtil
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.velneria.baseblock.util.ToastUtil
import com.velneria.baseblock.util.image.ImageLoaders
import com.velneria.network.BaseSimpleObserver

import io.reactivex.Observable

import kotlinx.android.synthetic.main.fragment_region_pager.*

import java.lang.ref.WeakReference

class RegionPagerFragment : BaseFragment() {

    /**
     * Last page loaded for each list: loadData sets it to FIRST_PAGE, and each successful
     * load-more adds one.
     */
    private var regionPage = 0
    private var streetPage = 0
    private var streetId: String? = null
    private var regionId = "th"
    /**
     * TAB_REGION + 1 is page 1 of vp, the street list, which initData also selects first.
     */
    private var currentTab = TAB_REGION + 1

    /**
     * Holds the banners read from the cache so they can be shown before the network answers.
     */
    private var cachedRegionNews: List<NewsBo>? = emptyList()

    /**
     * Each list gets its own adapter so its data and load-more state stay separate; the street
     * adapter goes on pager page 1 and the region adapter on page 0.
     */
    private val regionAdapter = NewsListAdapter(false, true, false)
    private val streetAdapter = NewsListAdapter(false, true, false)

    override fun getLayoutId(): Int = R.layout.fragment_region_pager

    override fun initData() {
        super.initData()

        // newInstance only stores streetId when it is non-null, so a missing key leaves streetId
        // null here.
        regionId = arguments?.getString("regionId", regionId) ?: regionId
        streetId = arguments?.getString("streetId", streetId)

        layout_loading.setOnClickListener(this)
        layout_reloading.setOnClickListener(this)
        rb_regionnews.setOnClickListener(this)
        rb_streetnews.setOnClickListener(this)
        // Pull-to-refresh and srl.autoRefresh in setRegion both end up in loadData.
        srl.setOnRefreshListener(OnRefreshListener { loadData() })

        val regionRecyclerView = RecyclerView(mContext)
        val streetRecyclerView = RecyclerView(mContext)

        regionRecyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        streetRecyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        regionAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadMoreRegionNews()
            }
        }, regionRecyclerView)

        streetAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadMoreStreetNews()
            }
        }, streetRecyclerView)

        regionRecyclerView.layoutManager = LinearLayoutManager(mContext)
        regionRecyclerView.adapter = regionAdapter
        streetRecyclerView.layoutManager = LinearLayoutManager(mContext)
        streetRecyclerView.adapter = streetAdapter

        streetAdapter.setEmptyView(R.layout.empty_region_news)

        // One listener serves both adapters. Unless the item has type 2, it adds one to its local
        // page-view count before opening it, and notifyItemChanged redraws that row with the new
        // count.
        val onItemClickListener: BaseQuickAdapter.OnItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                val newsBo = adapter.getItem(i) as NewsBo
                if (newsBo.type != 2) {
                    newsBo.pageView = newsBo.pageView.plus(1)
                }

                UseUtil.openNewsDefault(mContext, newsBo)

                adapter.notifyItemChanged(i)
            }
        }
        streetAdapter.setOnItemClickListener(onItemClickListener)
        regionAdapter.setOnItemClickListener(onItemClickListener)

        // List order sets the page index: region list at 0, street list at 1, which is what
        // selectTab expects.
        vp.adapter = SimpleViewPagerAdapter(
            mContext,
            listOf(regionRecyclerView, streetRecyclerView)
        )

        // Must run after the adapters are attached, because it fills them and then starts the
        // network load.
        loadCachedData()

        selectTab(TAB_REGION + 1)
    }

    /**
     * Used to switch this fragment to other ids without recreating it. The header is expanded and
     * each RecyclerView child of vp scrolled to the top, then autoRefresh reloads both lists
     * through the refresh listener.
     */
    fun setRegion(regionId: String, streetId: String?) {
        this.regionId = regionId
        this.streetId = streetId

        header.setExpanded(true)
        for (i in 0..vp.childCount) {
            vp.getChildAt(i).run {
                if (this is androidx.recyclerview.widget.RecyclerView) {
                    this.scrollToPosition(0)
                }
            }
        }
        srl.autoRefresh()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.getId()) {
            R.id.rb_regionnews -> selectTab(TAB_REGION)
            R.id.rb_streetnews -> selectTab(TAB_REGION + 1)
            // Retry after a failed batch: the reload overlay gives way to the loading overlay
            // while loadData runs.
            R.id.layout_reloading -> {
                loadData()

                layout_reloading.visibility = View.GONE
                layout_loading.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Cache keys put the prefix "region" or "street" before the id, so a region and a street with
     * the same id don't overwrite each other. A cached street list that comes back empty is not
     * shown, so the street adapter keeps whatever it had.
     */
    private fun loadCachedData() {
        if (regionId.isNotEmpty()) {
            cachedRegionNews = SpHelper.getBannerByChannelId(regionId)
            showBanners(cachedRegionNews ?: emptyList())
            updateRegionNews(false, SpHelper.getDataByChannelId("region" + regionId))
        } else {
            updateRegionNews(false, null)
        }

        val streetIdValue = streetId
        if (!streetIdValue.isNullOrBlank()) {
            val streets = SpHelper.getDataByChannelId("street" + streetIdValue)
            if (streets.isNotEmpty()) {
                updateStreetNews(false, streets)
            }
        } else {
            updateStreetNews(false, null)
        }

        loadData()
    }

    private fun loadData() {
        val requests = ArrayList<io.reactivex.Observable<BaseResponse<List<NewsBo>?>>>()

        // Banners, region news and street news are added in this order, and onSuccess dispatches
        // on each response's index in the list, shifted past the two region requests when they
        // are left out.
        val skipped = if (regionId.isNotEmpty()) 0 else 2
        // With no region id, the banner and the region list are cleared right away instead of
        // being fetched.
        if (regionId.isNotEmpty()) {
            requests.add(NetworkManager.remoteApi.getRegionFocusImages(regionId, AppIdUtil.getAppId(), Build.MODEL))
            requests.add(NetworkManager.remoteApi.getRegionNews(regionId, PAGE_SIZE, FIRST_PAGE, AppIdUtil.getAppId(), Build.MODEL))
        } else {
            showBanners(emptyList())
            updateRegionNews(false, null)
        }

        val streetIdValue = streetId
        if (!streetIdValue.isNullOrBlank()) {
            requests.add(NetworkManager.remoteApi.getStreetNews(streetIdValue, PAGE_SIZE, FIRST_PAGE))
        } else {
            updateStreetNews(false, null)
        }

        // zip waits for every request and emits one list of responses in request order, and
        // bindUntilDestroy ties the subscription to this fragment's lifetime.
        val allDisposable = Observable.zip<BaseResponse<List<NewsBo>?>, List<BaseResponse<List<NewsBo>>>>(requests) { arr ->
            arr.map { it as BaseResponse<List<NewsBo>> }
        }
            .compose(bindUntilDestroy<List<BaseResponse<List<NewsBo>>>>())

        allDisposable.subscribe(object : BaseSimpleObserver<List<BaseResponse<List<NewsBo>>>>(null, false) {
            // The batch counts as failed only when every response failed: with 3 responses and 2
            // failures, 2 < 3 returns true, but with 3 failures it returns false.
            override fun isSuccess(t: List<BaseResponse<List<NewsBo>>>): Boolean {
                var failures = 0
                for (response in t) {
                    if (response.success != true) {
                        failures++
                    }
                }
                return failures < t.size
            }

            // Shows the reload overlay so the user can retry through onClick.
            override fun onFailure(t: List<BaseResponse<List<NewsBo>>>) {
                super.onFailure(t)
                layout_reloading.visibility = View.VISIBLE
            }

            override fun onSuccess(list: List<BaseResponse<List<NewsBo>>>?) {
                layout_reloading.visibility = View.GONE
                // Responses come in request order: banners, region news, street news
                list?.withIndex()?.forEach {
                    // A single failed response only shows its message as a toast; the other
                    // responses in the batch are still applied.
                    if (it.value.success != true) {
                        ToastUtil.showToastFull(it.value.message)
                    } else {
                        // Worked example: with an empty regionId and a street id, only the street
                        // request is sent, so skipped is 2 and its index 0 maps to branch 2; with
                        // both ids, indices 0, 1, 2 map directly.
                        when (it.index + skipped) {
                            0 -> showBanners(it.value.data ?: emptyList())
                            1 -> {
                                updateRegionNews(false, it.value.data)
                                SpHelper.setDataByChannelId(it.value.data, "region" + regionId)
                                // The next load-more asks for regionPage + FIRST_PAGE, so after a
                                // refresh it fetches page 2.
                                regionPage = FIRST_PAGE
                            }
                            2 -> {
                                SpHelper.setDataByChannelId(it.value.data, "street" + streetId)
                                updateStreetNews(false, it.value.data)
                                streetPage = FIRST_PAGE
                            }
                        }
                    }
                }

                srl.finishRefresh(true)
            }

            // Runs on both outcomes, so the loading overlay and the refresh spinner are cleared
            // either way.
            override fun onFinish(z: Boolean) {
                super.onFinish(z)
                layout_loading.visibility = View.GONE
                srl.finishRefresh()
            }

            // Both loading hooks are overridden with empty bodies, so nothing happens on those
            // calls here; the fragment's own layouts show progress instead.
            override fun hideLoading(reference: WeakReference<Context>?) {}

            override fun showLoading(reference: WeakReference<Context>?, message: CharSequence?) {}
        })
    }

    /**
     * Requests the page after regionPage and moves the counter forward only on success. On failure
     * loadMoreFail is called, so the counter stays put and a retry asks for the same page again.
     */
    private fun loadMoreRegionNews() {
        NetworkManager.remoteApi.getRegionNews(regionId, PAGE_SIZE, regionPage + FIRST_PAGE, AppIdUtil.getAppId(), Build.MODEL)
            .compose(bindUntilDestroy<BaseResponse<List<NewsBo>?>>())
            .subscribe(object : DefObserver<List<NewsBo>>(mContext, false) {
                override fun onSuccess(newsBoList: List<NewsBo>?) {
                    regionPage += FIRST_PAGE
                    updateRegionNews(true, newsBoList)
                }

                override fun showMessage(t: BaseResponse<List<NewsBo>>) {
                    super.showMessage(t)
                    regionAdapter.loadMoreFail()
                }

                override fun handleError(e: Throwable) {
                    super.handleError(e)
                    regionAdapter.loadMoreFail()
                }
            })
    }

    private fun loadMoreStreetNews() {
        val streetIdValue = streetId
        // Without a street id there is nothing to page through, so the street list is replaced
        // with an empty one. Its size of 0 is below PAGE_SIZE, which ends load-more.
        if (streetIdValue.isNullOrEmpty()) {
            updateStreetNews(false, emptyList())
            return
        }

        NetworkManager.remoteApi.getStreetNews(streetIdValue, PAGE_SIZE, streetPage + FIRST_PAGE)
            .compose(bindUntilDestroy<BaseResponse<List<NewsBo>?>>())
            .subscribe(object : DefObserver<List<NewsBo>>(mContext, false) {
                override fun onSuccess(newsBoList: List<NewsBo>?) {
                    streetPage += FIRST_PAGE
                    updateStreetNews(true, newsBoList)
                }

                override fun showMessage(t: BaseResponse<List<NewsBo>>) {
                    super.showMessage(t)
                    streetAdapter.loadMoreFail()
                }

                override fun handleError(e: Throwable) {
                    super.handleError(e)
                    streetAdapter.loadMoreFail()
                }
            })
    }

    /**
     * Builds one ImageView per banner, and clicking it opens that banner's news item. An empty
     * list hides the whole banner area.
     */
    private fun showBanners(b: List<NewsBo>) {
        if (b.isEmpty()) {
            layout_banner.visibility = View.GONE
        } else {
            layout_banner.visibility = View.VISIBLE

            val originalSize = b.size
            val images = b

            val imageViews = ArrayList<ImageView>()
            for (index in 0 until b.size) {
                val url = b[index].image
                val view = ImageView(mContext)
                view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                view.scaleType = ImageView.ScaleType.CENTER_CROP
                ImageLoaders.ofView(view).loadString(NetUtils.formatUrl(url)).into(view)
                view.setOnClickListener { UseUtil.openNewsDefault(mContext, images[index]) }
                imageViews.add(view)
            }

            vp_banner.adapter = BannerAdapter(mContext, imageViews, images)
            // Positions are read modulo the banner count, so starting at count * 52 lands on the
            // first banner: with 3 banners the item is 156 and 156 % 3 = 0.
            vp_banner.setCurrentItem(imageViews.size * 52, false)
            vp_banner.addPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                // Fills the dot for the current banner and outlines the rest, updated as the page
                // scrolls.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    var pos = position % imageViews.size
                    if (originalSize == 2 && pos > 1) {
                        pos = position % 2
                    }

                    if (ll_points != null) {
                        for (i in 0 until ll_points.childCount) {
                            ll_points.getChildAt(i).setBackgroundResource(if (i == pos) R.drawable.shape_circle_solid else R.drawable.shape_circle_stroke)
                        }
                    }
                }

                // Shows the title of the selected banner, using the same modulo mapping.
                override fun onPageSelected(position: Int) {
                    val pos = position % imageViews.size

                    tv_title.text = images[pos].title
                }
            })

            tv_title.text = images[0].title

            // A single banner gets no dot row.
            if (originalSize > 1) {
                ll_points.visibility = View.VISIBLE
                buildPointIndicators(originalSize)
            } else {
                ll_points.visibility = View.GONE
            }
        }
    }

    /**
     * When z is true the list is added after the current rows, as load-more needs; when false it
     * replaces them, and null clears the list. A page shorter than PAGE_SIZE means there is
     * nothing more: 12 items call loadMoreEnd, 30 call loadMoreComplete, and null counts as 0.
     */
    private fun updateRegionNews(z: Boolean, list: List<NewsBo>?) {
        if (z) {
            regionAdapter.addData(list ?: emptyList())
        } else {
            regionAdapter.setNewData(list)
        }

        layout_reloading.visibility = View.GONE
        layout_loading.visibility = View.GONE

        if ((list?.size ?: 0) < PAGE_SIZE) {
            regionAdapter.loadMoreEnd()
        } else {
            regionAdapter.loadMoreComplete()
        }
    }

    /**
     * Same append-or-replace and end-of-data rules as updateRegionNews, applied to the street
     * adapter.
     */
    private fun updateStreetNews(z: Boolean, list: List<NewsBo>?) {
        if (z) {
            streetAdapter.addData(list ?: emptyList())
        } else {
            streetAdapter.setNewData(list)
        }

        layout_reloading.visibility = View.GONE
        layout_loading.visibility = View.GONE

        if ((list?.size ?: 0) < PAGE_SIZE) {
            streetAdapter.loadMoreEnd()
        } else {
            streetAdapter.loadMoreComplete()
        }
    }

    /**
     * Rebuilds the dot row from scratch with i dots of 6dp, each after the first placed 5dp to the
     * right of the one before. The first dot starts filled to match the first banner.
     */
    private fun buildPointIndicators(i: Int) {
        ll_points.removeAllViews()

        for (index in 0 until i) {
            val view = View(mContext)
            if (index == 0) {
                view.setBackgroundResource(R.drawable.shape_circle_solid)
            } else {
                view.setBackgroundResource(R.drawable.shape_circle_stroke)
            }

            val layoutParams = LinearLayout.LayoutParams(
                UseUtil.dpToPx(mContext, 6f),
                UseUtil.dpToPx(mContext, 6f)
            )

            if (index != 0) {
                layoutParams.leftMargin = UseUtil.dpToPx(mContext, 5f)
            }
            view.layoutParams = layoutParams

            ll_points.addView(view)
        }
    }

    /**
     * Pages the pager and checks the matching radio button; tab 0 checks the region button and any
     * other value the street button.
     */
    private fun selectTab(tab: Int) {
        vp.setCurrentItem(tab, true)
        currentTab = tab
        when (currentTab) {
            0 -> rg_root.check(R.id.rb_regionnews)
            else -> rg_root.check(R.id.rb_streetnews)
        }
    }

    companion object {
        private const val TAB_REGION = 0
        private const val FIRST_PAGE = 1
        private const val PAGE_SIZE = 30

        /**
         * Puts the ids into the arguments that initData reads.
         */
        fun newInstance(regionId: String, streetId: String?): RegionPagerFragment {
            return RegionPagerFragment().apply {
                setArguments(Bundle().apply {
                    putString("regionId", regionId)
                    if (streetId != null) {
                        putString("streetId", streetId)
                    }
                })
            }
        }

    }

}
