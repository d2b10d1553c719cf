/*
 * Fills a RecyclerView with sections of website links. Sections cached in SpHelper are drawn
 * first, and a network request replaces them if it succeeds. showSectionList flattens each section
 * into a header item followed by its links, writes the sections back to SpHelper and attaches a
 * fresh GovernmentRemoteCountAdapter. showCountGrid builds a separate list for
 * GovernmentCountAdapter from three parallel arrays of names, URLs and logos. refresh scrolls back
 * to the top and repeats the load, cached data first and then the network.
 */
package com.eltaria.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.bean.GovernmentCountBo
import com.bean.WebsiteLinkDetailBo
import com.bean.WebsiteLinkSectionBo
import com.eltaria.adapter.GovernmentCountAdapter
import com.eltaria.adapter.GovernmentRemoteCountAdapter
import com.eltaria.utils.SpHelper
import com.gmedia.dayooapp.R
import com.network.DefObserver
import com.network.NetworkManager
import kotlinx.android.synthetic.main.fragment_government_count.*

class GovernmentMesCountFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_government_count

    override fun initData() {
        super.initData()
        // The layout manager is set before loadSections runs, so the adapter attached there
        // already has a layout to render into.
        rv.layoutManager = LinearLayoutManager(mContext)
        loadSections()
    }

    // sections may be null when nothing is cached or the response body is null; the loop is then
    // skipped and an empty list is shown.
    private fun showSectionList(sections: List<WebsiteLinkSectionBo>?) {
        // Whatever arrives, null included, is written back to SpHelper, so the next loadSections
        // starts by drawing exactly this data.
        SpHelper.governmentMesSection = sections
        val list = ArrayList<WebsiteLinkDetailBo>()
        sections?.forEach { section ->
            // Each section is shown as a header item followed by its links
            list.add(WebsiteLinkDetailBo().apply {
                name = section.name
                isHeaderItem = true
                url = ""
                logoImageUrl = ""
            })
            // Links follow their own header in section order. For example, two sections with 3 and
            // 2 links give 7 items: header, 3 links, header, 2 links.
            list.addAll(section.data)
        }
        // Each call creates a new adapter, so the network result fully replaces what the cached
        // render attached instead of merging with it.
        val adapter = GovernmentRemoteCountAdapter()
        adapter.setNewData(list)
        rv.adapter = adapter
    }

    private fun loadSections() {
        // Cached data is drawn at once so the list has content while the request is still running.
        val sections = SpHelper.governmentMesSection
        showSectionList(sections)
        sections?.size
        // Only onSuccess redraws the list, so if the request fails the cached sections stay on
        // screen. The subscription is composed with bindUntilDestroy().
        NetworkManager.rmcRemoteApi.getWebsiteLinks(1).compose(bindUntilDestroy()).subscribe(object : DefObserver<List<WebsiteLinkSectionBo>>(mContext, false) {
            override fun onSuccess(data: List<WebsiteLinkSectionBo>?) {
                showSectionList(data)
            }
        })
    }

    // Rows are built by index across three parallel arrays, so names, urls and logos must keep the
    // same length and order. The loop runs over names, so a shorter urls or logos array would
    // throw an index-out-of-bounds error.
    private fun showCountGrid() {
        val names = arrayOf(
            resources.getString(R.string.text_gw),
            resources.getString(R.string.text_gzwm),
            resources.getString(R.string.text_smyz),
            resources.getString(R.string.text_srd),
            resources.getString(R.string.text_zfxf),
            resources.getString(R.string.text_12315),
            resources.getString(R.string.text_lj),
            resources.getString(R.string.text_xf),
            resources.getString(R.string.text_js),
            resources.getString(R.string.text_zggzw),
            resources.getString(R.string.text_gzshyww),
            resources.getString(R.string.text_dszx),
            resources.getString(R.string.text_gzsljb),
            "广州文化产业网",
            "广州创食安示范城",
            resources.getString(R.string.text_gb),
            resources.getString(R.string.text_gzwmw),
            resources.getString(R.string.text_zggzfb),
            resources.getString(R.string.text_GuangzhouChina),
            resources.getString(R.string.text_ljgz),
            resources.getString(R.string.text_whgz),
            resources.getString(R.string.text_gzzj),
            resources.getString(R.string.text_gzthfb),
            resources.getString(R.string.text_ljlw),
            "广州市发改委",
            "广州社区FDA",
            "广州反邪",
            "广州教育",
            "羊城手机学堂"
        )
        val urls = arrayOf(
                "",
                resources.getString(R.string.text_gzwm_url),
                resources.getString(R.string.text_smyz_url),
                resources.getString(R.string.text_srd_url),
                resources.getString(R.string.text_zfxf_url),
                resources.getString(R.string.text_12315_url),
                resources.getString(R.string.text_lj_url),
                resources.getString(R.string.text_xf_url),
                resources.getString(R.string.text_js_url),
                resources.getString(R.string.text_zggzw_url),
                resources.getString(R.string.text_gzshyww_url),
                resources.getString(R.string.text_dszx_url),
                resources.getString(R.string.text_gzsljb_url),
                "http://www.gzci.gov.cn/index.shtml",
                "http://m.portal.example/153164.shtml",
                "",
                resources.getString(R.string.text_gzwmw_url),
                resources.getString(R.string.text_zggzfb_url),
                resources.getString(R.string.text_GuangzhouChina_url),
                resources.getString(R.string.text_ljgz_url),
                resources.getString(R.string.text_whgz_url),
                resources.getString(R.string.text_gzzj_url),
                resources.getString(R.string.text_gzthfb_url),
                resources.getString(R.string.text_ljlw_url),
                "https://weibo.com/u/3186551297",
                "https://weibo.com/guangzhoufda",
                "https://weibo.com/u/6013419006",
                "https://weibo.com/gzeduwb",
                "https://weibo.com/ycsjxt"
        )
        // Positions 0 and 15 hold 0 instead of a drawable id, lining up with the literal entries
        // at the same positions in names and urls.
        val logos = intArrayOf(
            0, R.mipmap.ic_wmw, R.mipmap.ic_smyzt, R.mipmap.ic_srdzb, R.mipmap.ic_zfxfrx,
                R.mipmap.ic_12315,
                R.mipmap.ic_ljgz,
                R.mipmap.ic_gzxf,
                R.mipmap.ic_zfjs,
                R.mipmap.ic_zggzw,
                R.mipmap.ic_gzshyww,
                R.mipmap.ic_dszx,
                R.mipmap.ic_gzsljb,
                R.mipmap.icon_guangzhou_whcy,
                R.mipmap.icon_guangzhou_csasfc,
                0,
                R.mipmap.ic_wb_gzwmw,
                R.mipmap.ic_wb_gzfb,
                R.mipmap.ic_wb_chinaguangzhou,
                R.mipmap.ic_wb_ljgz,
                R.mipmap.ic_wb_whgz,
                R.mipmap.ic_wb_gzzj,
                R.mipmap.ic_wb_gzthfb,
                R.mipmap.ic_wb_ljlw,
                R.mipmap.ic_weibo_gzfgw,
                R.mipmap.ic_weibo_gzsqfda,
                R.mipmap.ic_weibo_gzfx,
                R.mipmap.ic_weibo_gzjy,
                R.mipmap.ic_weibo_sjxt
        )
        val list = ArrayList<GovernmentCountBo>()
        for (i in names.indices) {
            list.add(GovernmentCountBo().apply {
                // id is the array position, so the 14th name gets id 13, and reordering the arrays
                // changes every later id.
                id = i
                name = names[i]
                url = urls[i]
                logo = logos[i]
            })
        }
        val adapter = GovernmentCountAdapter()
        adapter.setNewData(list)
        rv.adapter = adapter
    }

    fun refresh() {
        // The list scrolls to the top before reloading, and the cached list is redrawn before the
        // network result arrives.
        rv.smoothScrollToPosition(0)
        loadSections()
    }

    companion object {
        fun newInstance(): GovernmentMesCountFragment {
            return GovernmentMesCountFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
