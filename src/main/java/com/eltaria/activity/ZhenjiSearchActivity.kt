/*
 * Provides a search screen for one channel's news. Typing swaps the history list for a two-column
 * result grid, and both a delayed handler message and the keyboard's search action lead to
 * searchNews. searchNews puts the keyword at the head of a stored history capped at ten entries,
 * then requests one page from the channel API. pageIndex is shared by fresh searches and
 * load-more, so a fresh search resets it first. Each response either replaces or extends the grid,
 * and its size sets the adapter's load-more state.
 */
package com.eltaria.activity

import android.content.Context
import android.content.Intent
import android.os.Build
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bean.NewsBo
import com.eltaria.adapter.ZhenjiAdapter
import com.eltaria.adapter.ZhenjiSearchHistoryAdapter
import com.eltaria.utils.AppIdUtil
import com.eltaria.utils.SpHelper
import com.eltaria.view.FlowLayoutManager
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.InputWindowUtils
import kotlinx.android.synthetic.main.activity_zhenji_search.*

class ZhenjiSearchActivity : BaseActivity(), TextWatcher {
    companion object {
        /**
         * Opens the screen; the channelId extra replaces the default field value when initView
         * reads it.
         */
        fun start(context: Context, channelId: String) {
            context.startActivity(
                Intent(
                    context,
                    ZhenjiSearchActivity::class.java
                ).putExtra("channelId", channelId)
            )
        }

        /**
         * Requested page size; a shorter response means there is nothing more to load.
         */
        private const val PAGE_SIZE = 30
    }

    // Pages loaded for the current keyword; requests use pageIndex + 1, so 0 asks for page 1.
    private var pageIndex = 0
    private var channelId = "152"
    private val resultAdapter = ZhenjiAdapter()
    private val historyAdapter = ZhenjiSearchHistoryAdapter()
    // Stored history, or an empty list when none is stored; it is changed in place and written
    // back to SpHelper after each change.
    private val historyList = SpHelper.zhenjiSearchHistory ?: mutableListOf()

    override fun getLayoutId(): Int = R.layout.activity_zhenji_search

    override fun initView() {
        super.initView()
        // Keeps the default "152" when extras or the key are missing.
        channelId = this.extras?.getString("channelId") ?: channelId
        setToolbar()
        initHistoryView()
        initResultView()
        iv_clean.setOnClickListener(this)
        edt_search.addTextChangedListener(this)
        tv_cancle.setOnClickListener(this)
        tv_clean_history.setOnClickListener(this)
        edt_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed, and false leaves other actions to default
                // handling. Blank text just hides the keyboard.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputWindowUtils.hideSoftInput(this@ZhenjiSearchActivity)
                    if (!TextUtils.isEmpty(edt_search.text.toString())) {
                        searchNews(edt_search.text.toString(), false)
                    }
                    true
                } else false
            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_cancle -> {
                finish()
            }
            R.id.iv_clean -> {
                edt_search.setText("")
            }
            R.id.tv_clean_history -> {
                // Clears in place and persists, so a later search starts a fresh history.
                historyList.clear()
                SpHelper.zhenjiSearchHistory = historyList
                historyAdapter.setNewData(null)
            }
        }
    }

    private fun initHistoryView() {
        rv_history.layoutManager = FlowLayoutManager(context, false)
        rv_history.adapter = historyAdapter
        historyAdapter.setOnItemClickListener { _, _, position ->
            edt_search.setText(historyAdapter.getItem(position) as String?)
            // setText fires the watcher, which shows the result view and schedules a delayed
            // search; the caret then moves to the end.
            edt_search.setSelection(edt_search.text.length)
        }
        historyAdapter.setNewData(historyList as List<Any>)
        historyAdapter.emptyView = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
            text = "没有搜索历史"
        }
    }

    private fun initResultView() {
        rv_result.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        resultAdapter.emptyView = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
            text = "找不到相关内容"
        }
        rv_result.adapter = resultAdapter
        // Load-more reuses the field's current text with loadMore true, so pageIndex keeps
        // counting instead of resetting.
        resultAdapter.setOnLoadMoreListener({
            searchNews(edt_search.text.toString(), true)
        }, rv_result)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val mCurrentFocus: View? = currentFocus
        // On a down touch that reaches the activity, the keyboard is hidden if a focused view is
        // attached to a window.
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (mCurrentFocus != null) {
                if (mCurrentFocus.windowToken != null) {
                    InputWindowUtils.hideSoftInput(this)
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onDestroy() {
        InputWindowUtils.hideSoftInput(this)
        super.onDestroy()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Empty text shows history. Non-empty text clears old results first, so stale items are
        // not shown before the delayed search answers.
        if (edt_search.text.isEmpty()) {
            iv_clean.visibility = View.INVISIBLE
            rv_result.visibility = View.GONE
            rv_history.visibility = View.VISIBLE
            ll_history_title.visibility = View.VISIBLE
        } else {
            resultAdapter.setNewData(null)
            iv_clean.visibility = View.VISIBLE
            rv_result.visibility = View.VISIBLE
            rv_history.visibility = View.GONE
            ll_history_title.visibility = View.GONE
        }
    }

    override fun afterTextChanged(s: Editable) {
        // Each edit cancels the pending message and posts a new one 600 ms later with a snapshot
        // of the text. Typing "a", "ab", "abc" quickly leaves one message for "abc".
        mHandler.removeMessages(0)
        if (!TextUtils.isEmpty(edt_search.text.toString())) {
            val message = Message()
            message.what = 0
            message.obj = edt_search.text.toString()
            mHandler.sendMessageDelayed(message, 600)
        }
    }

    // Searches only if the text has not changed since the delayed message was posted
    private val mHandler = object : Handler() {
        // Skips the search once the activity is finishing.
        override fun handleMessage(msg: Message) {
            if (!isFinishing) {
                if (edt_search.text.toString() == msg.obj) {
                    searchNews(edt_search.text.toString(), false)
                }
            }
        }
    }

    private fun searchNews(keyword: String, loadMore: Boolean) {
        // A keyword already in history is not added again or moved. For a new keyword with ten
        // entries stored, the list grows to eleven and the loop drops the oldest, leaving ten.
        if (!historyList.contains(keyword)) {
            historyList.add(0, keyword)
            while (historyList.size > 10) {
                historyList.removeAt(historyList.lastIndex)
            }
            SpHelper.zhenjiSearchHistory = historyList
            historyAdapter.setNewData(historyList as List<Any>)
        }
        // A fresh search restarts from page 1; load-more keeps the current count.
        if (!loadMore) {
            pageIndex = 0
        }
        NetworkManager.remoteApi
            .getChannelNews(
                channelId,
                PAGE_SIZE,
                pageIndex + 1,
                AppIdUtil.getAppId(),
                Build.MODEL,
                keyword,
                null
            )
            .compose(getObservableTransformer())
            .subscribe(object : DefObserver<List<NewsBo>>(context, false) {
                override fun onSuccess(list: List<NewsBo>?) {
                    // Incremented only on success, so a failed load-more requests the same page
                    // again.
                    pageIndex++
                    if (loadMore) {
                        resultAdapter.addData(list ?: listOf())
                    } else {
                        resultAdapter.setNewData(list)
                    }

                    // A null list counts as 0. With PAGE_SIZE 30, a 30-item page allows more
                    // loading, while a 12-item page ends it.
                    if ((list?.size ?: 0) < PAGE_SIZE) {
                        resultAdapter.loadMoreEnd()
                    } else {
                        resultAdapter.loadMoreComplete()
                    }
                }

                override fun showMessage(t: BaseResponse<List<NewsBo>>) {
                    super.showMessage(t)
                    // Both failure paths mark load-more as failed so the adapter can retry.
                    resultAdapter.loadMoreFail()
                }

                override fun handleError(e: Throwable) {
                    super.handleError(e)
                    resultAdapter.loadMoreFail()
                }
            })
    }
}
