/*
 * Shows one special topic: a header with title, brief and banner, a tag strip of the topic's
 * keywords, and a list in which each keyword is a title row followed by its news. The NewsBo
 * passed in the "news" extra supplies the id for the request and the title, brief, image and id
 * used for sharing. getData fetches a SpecialBo, and its success callback stores it, redraws the
 * header, then rebuilds topKeyWords and the list rows. Tapping a tag scrolls the list to the
 * matching title row. The header views are inflated in initData and must exist before initView
 * hands them to the adapters.
 */
package com.eltaria.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bean.NewsBo
import com.bean.SpecialBo
import com.eltaria.adapter.SpecialGridAdapter
import com.eltaria.adapter.SpecialListAdapter
import com.eltaria.utils.PropertiesUtil
import com.eltaria.utils.ShareHelper
import com.gmedia.dayooapp.R
import com.hhl.library.FlowTagLayout
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.image.ImageLoaders
import kotlinx.android.synthetic.main.activity_specialcontent.*

class SpecialContentActivity : BaseActivity() {

    companion object {
        fun start(context: Context, newsBo: NewsBo) {
            val intent = Intent(context, SpecialContentActivity::class.java)
            intent.putExtra("news", newsBo)
            context.startActivity(intent)
        }

        fun startNewTask(context: Context, newsBo: NewsBo) {
            val intent = Intent(context, SpecialContentActivity::class.java)
            intent.putExtra("news", newsBo)
            // FLAG_ACTIVITY_NEW_TASK lets callers holding a non-Activity context, such as an
            // application or service context, start this screen; start() lacks it and suits
            // Activity callers.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    // Stays null until initView reads the "news" extra, so every use goes through a safe call.
    private var newsBo: NewsBo? = null
    // Stays null until the first successful response; getData checks it to tell a first load from
    // a later refresh.
    private var specialBo: SpecialBo? = null
    private lateinit var headerView: View
    private lateinit var topTitle: TextView
    private lateinit var topBrief: TextView
    private lateinit var topImg: ImageView
    private lateinit var tagView: FlowTagLayout
    private lateinit var gridAdapter: SpecialGridAdapter
    private lateinit var listAdapter: SpecialListAdapter
    // The same list instance is given to gridAdapter, so it is cleared and refilled in place and
    // then announced with notifyDataSetChanged rather than replaced.
    private val topKeyWords = ArrayList<String>()
    private val bodyContextLists = ArrayList<List<NewsBo>>()

    override fun getLayoutId(): Int = R.layout.activity_specialcontent

    override fun initData() {
        super.initData()
        // Inflated with srl as parent only for layout params (attachToRoot false); the adapter
        // attaches it as the list header later in initView.
        headerView = layoutInflater.inflate(R.layout.header_special_content, srl, false)
        topTitle = headerView.findViewById(R.id.top_title)
        topBrief = headerView.findViewById(R.id.top_brief)
        topImg = headerView.findViewById(R.id.img_pic)
        tagView = headerView.findViewById(R.id.size_flow_layout)
    }

    override fun initView() {
        super.initView()
        setToolbar(null, R.mipmap.ic_share_top)

        newsBo = extras?.getSerializable("news") as NewsBo?
        gridAdapter = SpecialGridAdapter(applicationContext, topKeyWords)
        tagView.adapter = gridAdapter

        // 初始化列表
        listAdapter = SpecialListAdapter()
        listAdapter.setKeyword(newsBo?.id)
        rv.layoutManager = LinearLayoutManager(context)
        listAdapter.bindToRecyclerView(rv)
        listAdapter.setHeaderView(headerView)
        rv.isNestedScrollingEnabled = false

        srl.setOnRefreshListener { getData() }

        // tagId is the tag's index in topKeyWords; the loop finds the first list row whose title
        // equals that keyword, which is normally the title row bindSpecial added.
        tagView.setOnTagClickListener { _, _, tagId ->
            val str = topKeyWords[tagId]
            (0 until listAdapter.data.size).forEach {
                val item = listAdapter.getItem(it)
                if (item != null && item.title == str) {
                    val layoutManager = rv.layoutManager as LinearLayoutManager
                    // Adapter positions count the header, so data index 3 with one header scrolls
                    // to position 4.
                    val scrollId = it + listAdapter.headerLayoutCount
                    layoutManager.scrollToPositionWithOffset(scrollId, 0)
                    return@setOnTagClickListener
                }
            }
        }

        layout_reloading.setOnClickListener(this)
        // Shows the swipe spinner for the first load; onFinish turns it off.
        srl.isRefreshing = true
        getData()
    }

    // The full-screen loading layout appears only while no SpecialBo has been shown; later
    // refreshes rely on the swipe spinner alone.
    fun getData() {
        if (specialBo == null) {
            layout_loading.visibility = View.VISIBLE
        }
        NetworkManager.remoteApi
                .getSpecialById(newsBo?.id ?: "")
                .compose(getObservableTransformer())
                .subscribe(object : DefObserver<SpecialBo>(context, false) {

                    override fun onSuccess(t: SpecialBo?) {
                        bindSpecial(t!!)
                    }

                    override fun showMessage(t: Any?) {
                        showMessage(t as BaseResponse<SpecialBo>)
                    }

                    private fun bindSpecial(t: SpecialBo) {
                        specialBo = t
                        updateHeader()
                        // Old keywords, rows and list data are dropped first so a refresh replaces
                        // the content instead of appending to it.
                        if (topKeyWords.size > 0) {
                            topKeyWords.clear()
                        }
                        if (bodyContextLists.size > 0) {
                            bodyContextLists.clear()
                        }
                        if (listAdapter.data.size > 0) {
                            listAdapter.setNewData(null)
                        }
                        val bodyContexts = specialBo?.bodyContexts
                        // specials is a comma-separated keyword list: "a,b," splits into a, b and
                        // an empty last item that dropLastWhile removes, and an empty middle item,
                        // as in "a,,b", is skipped by the isNotEmpty check.
                        val strSpecials = specialBo?.specials ?: ""
                        // 每个专题关键词作为一行标题，其后接该关键词下的新闻
                        strSpecials.split(",".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .forEach { item ->
                                    if (item.isNotEmpty()) {
                                        topKeyWords?.add(item)
                                        // bodyContexts maps each keyword to its news; a keyword
                                        // with no entry or an empty list still gets its title row.
                                        val bodyList = bodyContexts!![item]
                                        // A NewsBo holding only a title serves as the section
                                        // title row, and the tag click handler matches against
                                        // this title.
                                        val bo = NewsBo()
                                        bo.title = item
                                        listAdapter.addData(bo)
                                        if (bodyList != null && bodyList.size > 0) {
                                            listAdapter.addData(bodyList)
                                        }
                                    }
                                }
                        // Needed because topKeyWords was changed in place behind gridAdapter.
                        gridAdapter.notifyDataSetChanged()
                    }

                    override fun showMessage(t: BaseResponse<SpecialBo>) {
                        super.showMessage(t)
                        // Reveals the reload layout on a failed response; onClick hides it again
                        // and retries.
                        layout_reloading.visibility = View.VISIBLE
                    }

                    override fun handleError(e: Throwable) {
                        super.handleError(e)
                        layout_reloading.visibility = View.VISIBLE
                    }

                    override fun onFinish() {
                        super.onFinish()
                        srl.isRefreshing = false
                        layout_loading.visibility = View.GONE
                    }
                })
    }

    private fun updateHeader() {
        val bo = specialBo?.mainContexts

        // isEmpty is true for both null and "", so a missing brief hides the view.
        if (TextUtils.isEmpty(bo?.brief)) {
            topBrief.visibility = View.GONE
        } else {
            topBrief.visibility = View.VISIBLE
            topBrief.text = bo?.brief
        }
        topTitle.text = bo?.title

        // 顶部专题图片
        if (TextUtils.isEmpty(specialBo?.banner)) {
            topImg.visibility = View.GONE
        } else {
            topImg.visibility = View.VISIBLE
            ImageLoaders.ofFragmentActivity(this).loadObject(specialBo?.banner).into(topImg)
        }
    }

    // Tapping the reload layout repeats getData and hides itself until a new failure shows it
    // again.
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.layout_reloading -> {
                getData()
                layout_reloading.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    // Top bar positions 2 and 3 scroll the list back to the top and position 4 shares this topic.
    override fun onTopBarItemClick(v: View?, position: Int) {
        super.onTopBarItemClick(v, position)
        when (position) {
            2, 3 -> rv.smoothScrollToPosition(0)
            4 -> share()
            else -> {
            }
        }
    }

    private fun share() {
        val title = newsBo?.title
        val brief = newsBo?.brief
        val imgUrl = newsBo?.image
        // The shared link is the base URL plus a fixed article path carrying the id of the NewsBo
        // passed in.
        val linkUrl = "${PropertiesUtil.getBaseUrl()}weixin/article.html?id=" + newsBo?.id
        ShareHelper.shareWithImageUrlAndListener(title, brief, imgUrl, linkUrl)
    }
}
