/*
 * Lets the user search news and shows the results as they type. Each edit cancels any pending
 * search and schedules a new one 300 ms later, carrying the text as it was then. The IME search
 * action runs a search immediately. A response is shown only if the field still holds the keyword
 * it was requested for. While the field is empty, ll_other is visible, alongside the last five
 * reading-history records and a hot list fetched from the server. Tapping a row in any list opens
 * that news item through UseUtil.
 */
package com.eltaria.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bean.NewsBo
import com.bean.ReadingLogBo
import com.eltaria.adapter.ReadRecordListAdapter
import com.eltaria.adapter.SearchListAdapter
import com.eltaria.utils.UseUtil
import com.gmedia.dayooapp.R
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.InputWindowUtils
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(),TextWatcher {
    // Filled asynchronously by loadHotWords, so it must be assigned in initHotList before that
    // request is started.
    private lateinit var hotListAdapter: ReadRecordListAdapter
    // Used by onTextChanged and searchNews, so initResultList must run before any text change or
    // response arrives.
    private lateinit var resultAdapter: SearchListAdapter

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }

    override fun initView() {
        super.initView()
        setToolbar()
        // The adapters are created here, before the listeners are attached and before
        // loadHotWords, because those callbacks dereference the lateinit adapters.
        initResultList()
        initReadHistory()
        initHotList()
        iv_clean.setOnClickListener(this)
        edt_search.addTextChangedListener(this)
        tv_more.setOnClickListener(this)
        tv_cancle.setOnClickListener(this)
        edt_search.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; returning false for other actions leaves
                // their default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputWindowUtils.hideSoftInput(this@SearchActivity)
                    searchNews()
                    return true
                }
                return false
            }
        })

        loadHotWords()
    }

    // 初始化热门
    private fun initHotList() {
        hotListAdapter = ReadRecordListAdapter()
        rv_hot.adapter = hotListAdapter
        rv_hot.layoutManager = LinearLayoutManager(context)
        rv_hot.isNestedScrollingEnabled=false
        // Copies the reading-log fields into a NewsBo so the same opener used for search results
        // can be reused.
        hotListAdapter.setOnItemClickListener { adapter, view, position ->
            var item = adapter.getItem(position) as ReadingLogBo
            var news = NewsBo()
            news.title = item.title
            news.brief = item.brief
            news.url = item.url
            news.id = item.id
            news.subTitle = item.subTitle
            news.type = item.type.toInt()
            news.isAdv = item.isAdv
            news.isRW = item.isRW
            UseUtil.openNewsDefault(context, news)
        }

    }

    // 初始化历史记录
    private fun initReadHistory() {
        var records: List<ReadingLogBo> = UseUtil.getReadingRecords(this)
        // Keeps only the last five entries, e.g. eight records give subList(3, 8), which holds
        // indices 3 to 7.
        if (records.size > 5) {
            records = records.subList(records.size - 5, records.size).toMutableList()
        }

        var recoreAdapter = ReadRecordListAdapter()
        rv_read_history.layoutManager = LinearLayoutManager(context)
        rv_read_history.isNestedScrollingEnabled=false
        rv_read_history.adapter = recoreAdapter
        recoreAdapter.setNewData(records)

        recoreAdapter.setOnItemClickListener { adapter, view, position ->
            var item = adapter.getItem(position) as ReadingLogBo
            var news = NewsBo()
            news.title = item.title
            news.brief = item.brief
            news.url = item.url
            news.id = item.id
            news.subTitle = item.subTitle
            news.type = item.type.toInt()
            news.isAdv = item.isAdv
            news.isRW = item.isRW
            UseUtil.openNewsDefault(context, news)
        }
    }

    // 显示搜索结果列表
    private fun initResultList() {
        rv_result.layoutManager = LinearLayoutManager(context)
        resultAdapter = SearchListAdapter()
        // This centred text is installed as the adapter's empty view, so it appears when a search
        // returns no items.
        var textView = TextView(context)
        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.gravity = Gravity.CENTER
        textView.setText(R.string.text_no_related_news)
        resultAdapter.setEmptyView(textView)
        rv_result.adapter = resultAdapter
        rv_result.isNestedScrollingEnabled=false
        // The item is cast to a nullable NewsBo and passed on unchecked.
        resultAdapter.setOnItemClickListener { adapter, view, position ->
            var item = adapter.getItem(position) as NewsBo?
            UseUtil.openNewsDefault(context, item)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    // 延迟搜索：仅当输入内容未再变化时才发起请求
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Skips delayed messages that arrive after the activity has begun finishing.
            if (isFinishing) {
                return
            }
            if (edt_search.text.toString().equals(msg.obj)) {
                searchNews()
            }
        }
    }


    // 获取热门搜索
    private fun loadHotWords() {
        NetworkManager.remoteApi.getTopNews()
            .compose(getObservableTransformer())
            .subscribe(object : DefObserver<List<ReadingLogBo>>(context) {
                override fun onSuccess(data: List<ReadingLogBo>?) {
                    hotListAdapter.setNewData(data)
                }
            })
    }

    //搜索返回的结果
    private fun searchNews() {
        // Captured before the request so the response can be compared against the field's current
        // text.
        val keyword = edt_search.text.toString()
        NetworkManager.remoteApi
            .searchNewsByKeyword(keyword, null)
            .compose(getObservableTransformer())
            .subscribe(object : DefObserver<List<NewsBo>>(context) {
                override fun onSuccess(data: List<NewsBo>?) {
                    // Results for a keyword that no longer matches the field are ignored.
                    if (keyword != edt_search.text.toString()) {
                        return
                    }
                    // The keyword is set before the data so that rows are bound with the new
                    // keyword.
                    resultAdapter.setKeyword(keyword)
                    resultAdapter.setNewData(data)
                }
            })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_cancle -> {
                finish()
            }
            R.id.tv_more -> {
                ReadRecordActivity.start(context)
            }

            R.id.iv_clean -> {
                // Setting empty text fires the watcher callbacks, which show ll_other, hide the
                // results and cancel any pending search.
                edt_search.setText("")
            }
        }
    }


    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Reads the field itself rather than the s parameter to choose which panel is visible.
        if (edt_search.text.isEmpty()) {
            iv_clean.visibility = View.INVISIBLE
            ll_other.visibility = View.VISIBLE
            rv_result.visibility = View.GONE
        } else {
            // Old results are cleared on each edit, so a previous keyword's list is not shown
            // while the new search is pending.
            resultAdapter.setNewData(null)
            iv_clean.visibility = View.VISIBLE
            ll_other.visibility = View.GONE
            rv_result.visibility = View.VISIBLE
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // Only the latest edit keeps a pending search, e.g. typing a, ab and abc quickly sends one
        // request, for abc, 300 ms after the last keystroke.
        mHandler.removeMessages(0)
        // No search is scheduled for empty text, so clearing the field only cancels.
        if (!TextUtils.isEmpty(edt_search.text.toString())) {
            var msg = Message()
            msg.what = 0
            msg.obj = edt_search.text.toString()
            mHandler.sendMessageDelayed(msg, 300)
        }
    }

    //关闭键盘
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The activity receives touches that no view consumed, so a press on blank space hides the
        // keyboard when a focused view has a window token.
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (currentFocus != null) {
                if (currentFocus.windowToken != null) {
                    InputWindowUtils.hideSoftInput(this)
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
