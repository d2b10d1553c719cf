/*
 * Shows a month calendar in a swipeable pager above a list of notice news, with a header line
 * giving how many items were found. On start it fills the calendar with the current year and month
 * and loads today's news. Tapping a day loads that day's news. Swiping to another month relabels
 * the year and month, clears the list and loads news for that month's first day. Every load
 * replaces newsList and the adapter data with the response and rewrites the red count in the
 * header.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bean.DateBean;
import com.bean.NewsBo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltaria.adapter.NoticeCalendarListAdapter;
import com.eltaria.adapter.TopViewPagerAdapter;
import com.eltaria.utils.OtherUtils;
import com.eltaria.utils.UseUtil;
import com.eltaria.view.CalendarView;
import com.eltaria.view.ContainerLayout;
import com.gmedia.dayooapp.R;
import com.network.DefObserver;
import com.network.NetworkManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoticeActivity extends BaseActivity {
    private TextView                                      yearView;
    private TextView                                      monthView;
    private TextView                                      readCountView;
    private NoticeCalendarListAdapter                     adapter;
    private ViewPager                                     calendarPager;
    private RecyclerView                                  contentList;
    private View headerView;
    /**
     * Its row number is set from the first calendar page when the calendar is built, and reset to
     * 0 on every page change.
     */
    private ContainerLayout                               mContainerLayout;
    /**
     * Holds the pageCount calendar pages; onPageSelected reuses them cyclically, taking the page
     * index modulo pageCount.
     */
    private List<View> mCalendarViews                         = new ArrayList<>();
    /**
     * Zero-based month (January is 0) captured when the calendar is built; labels add 1 to it, and
     * onPageSelected counts months back from it.
     */
    private int                                           currentMonth;
    private static final int                              pageCount = 3; //ViewPager的数量
    /**
     * Replaced wholesale by each successful response rather than appended to.
     */
    private List<NewsBo>                                  newsList   = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, NoticeActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    protected void initData() {
        super.initData();
        mContainerLayout = findViewById(R.id.container);
        yearView = findViewById(R.id.today_year);
        monthView = findViewById(R.id.today_month);
        calendarPager = findViewById(R.id.calendar_pager);
        contentList = findViewById(R.id.view_content);
        headerView = View.inflate(this, R.layout.head_view_readrecord, null);
        // readCountView lives inside headerView, which initView attaches as the list header, so
        // the count scrolls with the list.
        readCountView = headerView.findViewById(R.id.text_readcount);
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbar();
        adapter = new NoticeCalendarListAdapter();
        adapter.addHeaderView(headerView);
        contentList.setLayoutManager(new LinearLayoutManager(context));
        contentList.setAdapter(adapter);
        // initCalendar uses yearView, monthView, calendarPager and mContainerLayout, which
        // initData looks up.
        initCalendar();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Qualified with NoticeActivity.this because the listener's own parameter named
                // adapter shadows the field.
                NewsBo news = NoticeActivity.this.adapter.getItem(position);
                UseUtil.openNewsDefault(context, news);
            }
        });
        //默认加载当天数据
        loadTodayNews();
    }

    /**
     * Queries a single day, today, as both start and end date, asking for 20 items on page 1;
     * unlike loadNewsByDate it also calls notifyDataSetChanged after setNewData.
     */
    private void loadTodayNews() {
        String today = OtherUtils.formatDate(new Date(System.currentTimeMillis()));
        NetworkManager.INSTANCE.getRemoteApi()
                .getNoticeNews(today, today, 20, 1)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<List<NewsBo>>(context) {
                    @Override
                    protected void onSuccess(List<NewsBo> bo) {
                        newsList = bo;
                        adapter.setNewData(newsList);
                        setNewsCount(newsList.size());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Builds pageCount CalendarView pages for the current year and month, routes each day tap to
     * loadNewsByDate, and hands the pages and the calendar to TopViewPagerAdapter.
     */
    private void initCalendar() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        yearView.setText(year + getString(R.string.year));
        setMonthText(currentMonth + 1);
        for (int i = 0; i < pageCount; i++) {
            final CalendarView calendarView = new CalendarView(context, i, year, currentMonth);
            calendarView.setOnCalendarClickListener(new CalendarView.OnCalendarClickListener() {
                @Override
                public void onCalendarClick(int row, DateBean dateBean) {
                    Date date = dateBean.getDate();
                    loadNewsByDate(OtherUtils.formatDate(date));
                }
            });
            if (i == 0) {
                // Only the first page sets the row: integer division by 7 turns its colour data
                // position into a row index, e.g. position 17 gives row 2.
                mContainerLayout.setRowNum(calendarView.getColorDataPosition() / 7);
            }
            mCalendarViews.add(calendarView);
        }
        TopViewPagerAdapter adapter = new TopViewPagerAdapter(this, mCalendarViews, pageCount, calendar);
        calendarPager.setAdapter(adapter);
        // The pager starts on index pageCount (3); onPageSelected treats any index not below the
        // page list size as the current month.
        calendarPager.setCurrentItem(pageCount);

        calendarPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages are recycled by index: index 4 maps to view 1 and index 5 to view 2.
                CalendarView calendarView = (CalendarView) mCalendarViews.get(i % pageCount);
                mContainerLayout.setRowNum(0);

                // How many months before the current month the page sits, e.g. page 1 gives 3 - 1
                // = 2, two months back.
                int moveMonth = mCalendarViews.size() - i;
                if (i < mCalendarViews.size()) {
                    Calendar shown = Calendar.getInstance();
                    // The day is set to 1 before the month, so a date such as the 31st cannot roll
                    // over into the following month when the target month is shorter.
                    shown.set(Calendar.DAY_OF_MONTH, 1);
                    // Calendar is lenient, so a negative month wraps into the previous year: with
                    // currentMonth 0 (January) and moveMonth 2, the shown month is November of
                    // last year.
                    shown.set(Calendar.MONTH, currentMonth - moveMonth);
                    yearView.setText(shown.get(Calendar.YEAR) + getString(R.string.year));
                    setMonthText(shown.get(Calendar.MONTH) + 1);
                } else {
                    yearView.setText(Calendar.getInstance().get(Calendar.YEAR) + getString(R.string.year));
                    setMonthText(currentMonth + 1);
                }
                // Resets the page's selection to position 0 before its month is read through
                // getCurrentDay.
                calendarView.setSelectedPosition(0);
                String month = calendarView.getCurrentDay();
                // Clears the list while the new month loads, so the previous month's items do not
                // stay on screen.
                NoticeActivity.this.adapter.setNewData(null);
                // Appending "-01" sends the first day of the shown month as both the start and the
                // end date.
                loadNewsByDate(month + "-01");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Takes a one-based month from 1 to 12 and shows its localized name; any other value leaves
     * the month label unchanged.
     */
    private void setMonthText(int month) {
        switch (month) {
            case 1:
                monthView.setText(getString(R.string.january));
                break;
            case 2:
                monthView.setText(getString(R.string.february));
                break;
            case 3:
                monthView.setText(getString(R.string.march));
                break;
            case 4:
                monthView.setText(getString(R.string.april));
                break;
            case 5:
                monthView.setText(getString(R.string.may));
                break;
            case 6:
                monthView.setText(getString(R.string.june));
                break;
            case 7:
                monthView.setText(getString(R.string.july));
                break;
            case 8:
                monthView.setText(getString(R.string.august));
                break;
            case 9:
                monthView.setText(getString(R.string.september));
                break;
            case 10:
                monthView.setText(getString(R.string.october));
                break;
            case 11:
                monthView.setText(getString(R.string.november));
                break;
            case 12:
                monthView.setText(getString(R.string.december));
                break;
            default:
                break;
        }
    }

    private void setNewsCount(int count) {
        SpannableStringBuilder builder = new SpannableStringBuilder(
                getString(R.string.announcement_day) + count + getString(R.string.strip));
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // The red span starts at offset 4 and covers as many characters as the count has digits,
        // e.g. count 12 colours characters 4 to 6; it lands on the number only when the
        // announcement_day text is four characters long.
        builder.setSpan(redSpan, 4, String.valueOf(count).length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        readCountView.setText(builder);
    }

    /**
     * Runs the same single-day query as loadTodayNews (start and end both date, 20 items, page 1);
     * it is called for a tapped day and for the first day of a newly selected month.
     */
    private void loadNewsByDate(String date) {
        NetworkManager.INSTANCE.getRemoteApi()
                .getNoticeNews(date, date, 20, 1)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<List<NewsBo>>(context) {
                    @Override
                    protected void onSuccess(List<NewsBo> bo) {
                        NoticeActivity.this.newsList = bo;
                        adapter.setNewData(newsList);
                        setNewsCount(newsList.size());
                    }
                });
    }
}
