/*
 * Shows the user's reading history: a list of articles read on one day, under a header with a
 * red-highlighted count, and a paging month calendar above it. The list starts with today's
 * records. Tapping a calendar day, or paging to another month, reloads the list from DBHelper for
 * that date and refreshes the count. The dates that have records are read once through UseUtil,
 * cached in mEventDays, and passed to each calendar view that becomes visible. initView relies on
 * headView and readCountView, which initData creates.
 */
package com.eltaria.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bean.DateBean
import com.bean.NewsBo
import com.bean.ReadingLogBo
import com.eltaria.adapter.ReadRecordListAdapter
import com.eltaria.adapter.TopViewPagerAdapter
import com.eltaria.utils.DBHelper
import com.eltaria.utils.OtherUtils
import com.eltaria.utils.UseUtil
import com.eltaria.view.CalendarView
import com.eltaria.view.ContainerLayout
import com.gmedia.dayooapp.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ReadRecordActivity : BaseActivity() {
    private lateinit var headView: View
    private lateinit var readCountView: TextView
    private lateinit var readRecordAdapter: ReadRecordListAdapter
    private val calendarViews = ArrayList<View>()
    /**
     * Zero-based, as returned by Calendar.MONTH, so titles add 1 (January is 0 here and 1 in
     * setMonthTitle).
     */
    private var mCurrentMonth = 0
    /**
     * Stays null until loadEventDays first runs, which is how that method knows to query.
     */
    private var mEventDays: List<String>? = null

    override fun initData() {
        super.initData()
        // The header is inflated here, before initView attaches it to the adapter and
        // updateReadCount writes into readCountView.
        headView = View.inflate(this@ReadRecordActivity, R.layout.head_view_readrecord, null)
        readCountView = headView.findViewById(R.id.text_readcount)
    }

    override fun initView() {
        super.initView()
        // Today's date is formatted as yyyy-MM-dd, the same form loadRecordsByDate passes when a
        // day is tapped.
        val date = Date(System.currentTimeMillis())
        val format = SimpleDateFormat.getInstance() as SimpleDateFormat
        format.applyPattern("yyyy-MM-dd")
        val readtime = format.format(date)
        readRecordAdapter = ReadRecordListAdapter()
        readRecordAdapter.setNewData(DBHelper(this).queryReadingLogsByTime("readRecord", readtime).toMutableList())
        updateReadCount(readRecordAdapter.data.size)
        readRecordAdapter.setHeaderView(headView)
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv).adapter = readRecordAdapter
        // The tapped reading-log entry is copied field by field into a NewsBo, with its type
        // converted by toInt(), so the default news opener can show it.
        readRecordAdapter.setOnItemClickListener{ adapter, view, position ->
            var bo = adapter.getItem(position) as ReadingLogBo
            var newsBo = NewsBo()
            newsBo.title = bo.title
            newsBo.brief = bo.brief
            newsBo.url = bo.url
            newsBo.id = bo.id
            newsBo.subTitle = bo.subTitle
            newsBo.type = bo.type.toInt()
            newsBo.keyword = bo.keyword
            newsBo.isAdv = bo.isAdv
            newsBo.isRW = bo.isRW
            UseUtil.openNewsDefault(context, newsBo)
        }
        initCalendar()
    }
    private fun initCalendar() {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        mCurrentMonth = calendar[Calendar.MONTH]

        findViewById<TextView>(R.id.tv_year).text = "${year}年"
        setMonthTitle(mCurrentMonth + 1)

        // Three views are built here, view i for i months on; the pager's adapter shows each again
        // for the month of its page.
        for (i in 0..2) {
            val b = CalendarView(this@ReadRecordActivity, i, year, mCurrentMonth)
            b.setOnCalendarClickListener(object : CalendarView.OnCalendarClickListener {
                override fun onCalendarClick(row: Int, bean: DateBean) {
                    loadRecordsByDate(OtherUtils.formatDate(bean.date))
                }
            })
            if (i == 0) {
                // Integer division by 7 turns the cell position into a row index. For example,
                // position 17 gives row 2.
                findViewById<ContainerLayout>(R.id.container).setRowNum(b.getColorDataPosition() / 7)
            }
            calendarViews.add(b)
        }

        val adapter = TopViewPagerAdapter(this, calendarViews, PAGER_CENTER_INDEX,calendar)
        findViewById<ViewPager>(R.id.vp_calender).adapter = adapter
        findViewById<ViewPager>(R.id.vp_calender).currentItem = PAGER_CENTER_INDEX

        findViewById<ViewPager>(R.id.vp_calender).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The pager reuses three views, so position % 3 picks the one for this page. The
                // start page 3 maps to view 0, page 4 to view 1, and page 2 to view 2.
                val calendarView = calendarViews?.get(position % 3) as CalendarView
                findViewById<ContainerLayout>(R.id.container).setRowNum(0)
                // Pages left of the start page show earlier months, across the year too. For
                // example, position 1 shows the month two before the current one.
                val shown = Calendar.getInstance()
                // Calendar.add carries across the year. If the current month is January, page 2
                // (offset -1) shows December of the previous year.
                shown.add(Calendar.MONTH, position - PAGER_CENTER_INDEX)
                findViewById<TextView>(R.id.tv_year).text = "${shown[Calendar.YEAR]}年"
                setMonthTitle(shown[Calendar.MONTH] + 1)
                // Changing page always resets the selected cell to the first position, which the
                // adapter moves to the 1st of the shown month, and lists that day's records.
                calendarView.setSelectedPosition(0)
                loadEventDays(calendarView)
                // "-01" is appended to the value from getCurrentDay() to build the date whose
                // records are listed.
                loadRecordsByDate(calendarView.getCurrentDay() + "-01")
            }
        })

        // Runs on the main thread after a one-second delay and gives the first calendar view its
        // event days. The safe call in loadEventDays tolerates a null view.
        Handler(mainLooper).postDelayed({
            loadEventDays(adapter.getCalendarView(0))
        }, 1000)
    }

    private fun loadEventDays(calendarView: CalendarView?) {
        // Reading records are queried only on the first call. Later calls reuse the cached dates,
        // so records added while this screen is open do not show as events.
        if (mEventDays == null) {
            val records = UseUtil.getReadingRecords(this@ReadRecordActivity)
            val list = ArrayList<String>()
            for (bo in records) {
                list.add(bo.readingTime)
            }
            mEventDays = list
        }
        calendarView?.setEventDays(mEventDays)
    }

    /**
     * Expects 1 to 12. Any other value leaves the month title unchanged.
     */
    private fun setMonthTitle(month: Int) {
        when (month) {
            1 -> findViewById<TextView>(R.id.tv_month).text = getString(R.string.january)
            2 -> findViewById<TextView>(R.id.tv_month).text = getString(R.string.february)
            3 -> findViewById<TextView>(R.id.tv_month).text = getString(R.string.march)
            4 -> findViewById<TextView>(R.id.tv_month).text = getString(R.string.april)
            5 -> findViewById<TextView>(R.id.tv_month).text = getString(R.string.may)
            6 -> findViewById<TextView>(R.id.tv_month).text = getString(R.string.june)
            7 -> findViewById<TextView>(R.id.tv_month).text = getString(R.string.july)
            8 -> findViewById<TextView>(R.id.tv_month).text = getString(R.string.august)
            9 -> findViewById<TextView>(R.id.tv_month).text = getString(R.string.september)
            10 -> findViewById<TextView>(R.id.tv_month).text = getString(R.string.october)
            11 -> findViewById<TextView>(R.id.tv_month).text = getString(R.string.november)
            12 -> findViewById<TextView>(R.id.tv_month).text = getString(R.string.december)
        }
    }
    private fun updateReadCount(size: Int) {
        var you_read_day = getString(R.string.you_read_day)
        // The text is the prefix, then the count, then the suffix. With size 12 and a prefix of
        // length n, characters n to n+2 turn red.
        val str = you_read_day + size + getString(R.string.article_news)
        val builder = SpannableStringBuilder(str)
        val span = ForegroundColorSpan(Color.RED)
        val s = size.toString()
        // The count is highlighted right after the prefix
        val start = you_read_day.length
        builder.setSpan(span, start, start + s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        readCountView.text = builder
    }
    private fun loadRecordsByDate(date: String) {
        // The whole list is replaced with that date's records. A date with none gives an empty
        // list and a count of 0.
        readRecordAdapter.setNewData(DBHelper(this).queryReadingLogsByTime("readRecord", date))
        updateReadCount(readRecordAdapter.data.size)
    }

    companion object {
        /**
         * The page the pager opens on, showing the current month. Lower positions show earlier
         * months and higher ones later months.
         */
        private val PAGER_CENTER_INDEX = 3

        /**
         * Launches this screen from any Context with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, ReadRecordActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_readrecord
    }
}
