/*
 * Shows one news channel as a paged, pull-to-refresh list whose header holds a swipeable image
 * banner and, for channel "4", a scrolling notice ticker with a short notice label. initData reads
 * the arguments, builds the list and header, then loadCachedNews paints whatever SpHelper has
 * stored for the channel before asking the network. fetchChannelNews loads the banner first, and
 * only its success starts loadNewsPage for the first page of articles; channel "4" also fetches
 * ticker items and the notice label there. Shared fields such as pageIndex, hasCache, newsList and
 * bannerNews link these callbacks, so they must keep the order set up in initData.
 */
package com.eltaria.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bean.NewsBo;
import com.bean.NoticeBo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltaria.activity.NewsContentActivity;
import com.eltaria.activity.NoticeActivity;
import com.eltaria.activity.SZBWebViewActivity;
import com.eltaria.adapter.BannerAdapter;
import com.eltaria.adapter.NewsListAdapter;
import com.eltaria.adapter.NoticeListAdapter;
import com.eltaria.utils.AppIdUtil;
import com.eltaria.utils.NetUtils;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UseUtil;
import com.eltaria.view.MyViewPager;
import com.eltaria.view.NoticeListView;
import com.gmedia.dayooapp.R;
import com.network.BaseResponse;
import com.network.DefObserver;
import com.network.NetworkManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velneria.baseblock.util.image.ImageLoaders;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the banner pager's page listener, so swiping the banner updates the indicator dots
 * and the title text below it.
 */
public class NewsListFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Stays empty until initData reads the arguments; the literal ids "4", "150" and "1" compared
     * against it choose the header layout, the adapter flags and the ticker.
     */
    private String channelId = "";
    private String channelName;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page number for the next list request: reset to startPage on refresh, raised by
     * one on load-more and lowered again when that load-more fails.
     */
    private int pageIndex = 1;
    private View headerView;
    /**
     * Remains true until a list page loads successfully; while true, setUserVisibleHint reloads
     * the cache and refetches when the fragment becomes visible.
     */
    private boolean firstLoad = true;
    private LinearLayout emptyView;
    private LinearLayout loadingView;
    private NewsListAdapter newsAdapter;
    private RecyclerView recyclerView;

    private MyViewPager bannerPager;
    private RelativeLayout bannerLayout;
    private static final int scrollInterval = 3000;
    private List<ImageView> bannerViews;
    private TextView bannerTitle;
    private TextView bannerSubTitle;
    private List<View> dots;
    private LinearLayout dotContainer;
    /**
     * Item count from the last showBanner call, read in onPageScrolled when mapping pager
     * positions to dots.
     */
    private int bannerCount;
    private List<NewsBo> bannerNews = new ArrayList<NewsBo>();

    private NoticeListView noticeList;
    private NoticeListAdapter noticeAdapter;
    private NoticeBo notice;
    private RelativeLayout noticeLayout;
    private List<NewsBo> noticeNews = new ArrayList<NewsBo>();
    /**
     * Keyword count from UseUtil, read again on each refresh to move noticeOffset.
     */
    private int localCount = 0;
    /**
     * Moves forward by 3 on each refresh while below localCount and localCount is above 3,
     * otherwise goes back to 1; with localCount 7 it runs 1, 4, 7, then back to 1.
     */
    private int noticeOffset = 1;
    private TextView noticeText;
    private TextView kekokeleText;
    /**
     * Drives the notice ticker. Each message 0 scrolls one row and posts itself again after
     * scrollInterval ms. The loop stops when a message arrives while noticeNews is empty, and at
     * onDestroy. It runs only for channel "4": setupNoticeHeader and each notice list reply restart
     * the one loop.
     */
    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && noticeNews.size() > 0) {
                // While the last visible row is below Integer.MAX_VALUE - 1, the row after the
                // first visible one is scrolled to the top, which moves the ticker by one entry;
                // otherwise it jumps back to position 0.
                if (noticeList.getLastVisiblePosition() < (Integer.MAX_VALUE - 1)) {
                    noticeList.smoothScrollToPositionFromTop((noticeList.getFirstVisiblePosition() + 1), 0) ;
                } else {
                    noticeList.smoothScrollToPosition(0);
                }
                // Posting again only inside the size check keeps one message in flight; an empty
                // noticeNews drops the loop until something restarts it.
                scrollHandler.sendEmptyMessageDelayed(0, scrollInterval);
            }
        }

    };

    /**
     * True once any article list for this channel has been cached or loaded; failure handlers show
     * emptyView only while it is false.
     */
    private boolean hasCache;
    private List<NewsBo> newsList = new ArrayList<NewsBo>();
    private final int startPage = 1;
    /**
     * Matches the page size sent with each request; a reply shorter than this tells showNewsList
     * there are no more pages.
     */
    private final int pageSize = 20;

    /**
     * Stores the display name under "name" and the channel id under "channelId"; initData and
     * getPageName read them back.
     */
    public static NewsListFragment newInstance(String name, String tagId) {
        NewsListFragment fragment = new NewsListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("channelId", tagId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Finds the refresh layout, the list and the empty and loading overlays that the later setup
     * methods rely on.
     */
    @Override
    protected void onRootViewInflated(View view) {
        super.onRootViewInflated(view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.list_data);
        emptyView = view.findViewById(R.id.layout_empty);
        loadingView = view.findViewById(R.id.layout_loading);
    }

    /**
     * The arguments are read first because initRecyclerAndHeader uses channelId and channelName
     * for the adapter flags and the header layout, and initRecyclerAndHeader must run before
     * loadCachedNews, which uses newsAdapter, bannerLayout and the ticker views it creates.
     */
    @Override
    protected void initData() {
        super.initData();
        if (arguments != null) {
            channelId = arguments.getString("channelId");
            channelName = arguments.getString("name");
        }

        localCount = UseUtil.getKeywordCount(mContext);
        initRecyclerAndHeader();
        loadCachedNews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list;
    }


    /**
     * Reads the name from the arguments if initData has not filled it yet; a null name is joined
     * as the text "null" by string concatenation.
     */
    @Override
    protected String getPageName() {
        if (TextUtils.isEmpty(channelName) && arguments != null) {
            channelName = arguments.getString("name");
        }
        return "频道" + channelName;
    }

    /**
     * Shows the loading overlay, then paints cached ticker items, articles and banner so the
     * screen is filled before the network replies, and always ends with fetchChannelNews. The
     * overlay is hidden here only when cached articles exist; otherwise it stays until a fetch
     * callback hides it.
     */
    public void loadCachedNews() {
        loadingView.setVisibility(View.VISIBLE);

        noticeNews = SpHelper.INSTANCE.getNoticeList();
        // The header is attached only once; when it is already present, the ticker keeps its
        // current adapter.
        if (newsAdapter.getHeaderLayoutCount() < 1) {
            setupNoticeHeader();
        }

        List<NewsBo> cachedList = SpHelper.INSTANCE.getDataByChannelId(channelId);
        if (cachedList.size() > 0) {
            showNewsList(cachedList);
            loadingView.setVisibility(View.GONE);
        }

        List<NewsBo> bannerList = SpHelper.INSTANCE.getBannerByChannelId(channelId);
        if (bannerList.size() > 0) {
            showBanner(bannerList);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        if (cachedList.size() > 0) {
            this.hasCache = true;
        }
        fetchChannelNews();
    }

    /**
     * Requests up to 20 ticker items, caches them with SpHelper and binds a new adapter with them.
     * Removing message 0 before posting means a repeated reply restarts the single loop instead of
     * adding a second one.
     */
    private void fetchRecommendNews() {
        NetworkManager.INSTANCE.getRemoteApi().getNoticeNews("","",20,1)
                .compose(bindUntilDestroy())
                .subscribe(new DefObserver<List<NewsBo>>(mContext, false) {
                    @Override
                    protected void onSuccess(List<NewsBo> data) {
                        noticeNews = data;
                        SpHelper.INSTANCE.setNoticeList(noticeNews);
                        noticeAdapter = new NoticeListAdapter(mContext, noticeNews);
                        noticeList.setAdapter(noticeAdapter);
                        scrollHandler.removeMessages(0);
                        scrollHandler.sendEmptyMessageDelayed(0, scrollInterval);
                    }

                });

    }


    /**
     * After the first successful page, firstLoad is false, so later visibility changes no longer
     * reload; isAdded keeps this from running on a fragment with no host.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (this.firstLoad && isVisibleToUser && isAdded()) {
            loadCachedNews();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The adapter's first flag is true for every channel except the local one, and its third flag
     * is true for the home channel. The header is inflated against recyclerView for its layout
     * params but left unattached; setupNoticeHeader attaches it.
     */
    private void initRecyclerAndHeader() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        newsAdapter = new NewsListAdapter(!isLocalChannel(), true, isHomeChannel());
        recyclerView.setAdapter(newsAdapter);

        headerView = getLayoutInflater().inflate(R.layout.view_index_banner, recyclerView, false);

        dotContainer = headerView.findViewById(R.id.layout_dot);
        bannerPager = headerView.findViewById(R.id.pager_ads);
        bannerLayout = headerView.findViewById(R.id.layout_ads);
        RelativeLayout layoutAd = headerView.findViewById(R.id.layout_ad);
        // Channels other than "4" get a fixed 180dp banner and lose the ad strip; channel "4"
        // keeps the sizes from the layout file.
        if (!this.channelId.equals("4")) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UseUtil.dpToPx(mContext, 180f));
            bannerPager.setLayoutParams(lp);
            layoutAd.setVisibility(View.GONE);
        }

        noticeList = headerView.findViewById(R.id.list_notice);
        bannerTitle = headerView.findViewById(R.id.text_title);
        bannerSubTitle = headerView.findViewById(R.id.text_type);
        noticeText = headerView.findViewById(R.id.text_notice);
        kekokeleText = headerView.findViewById(R.id.text_kekokele);
        noticeLayout = headerView.findViewById(R.id.layout_addes);
        // A tap on the empty view goes to onClick, which retries fetchChannelNews.
        emptyView.setOnClickListener(this);

        newsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is raised before the request, and loadNewsPage lowers it again
                // on failure, so the next load-more asks for the same page.
                pageIndex += 1;
                loadNewsPage(true, false);
            }
        }, recyclerView);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to the first page makes showNewsList replace the list instead of
                // appending to it.
                pageIndex = startPage;
                localCount = UseUtil.getKeywordCount(mContext);
                if (localCount > 0) {
                    if (noticeOffset < localCount && localCount > 3) {
                        noticeOffset += 3;
                    } else {
                        noticeOffset = startPage;
                    }
                }
                fetchChannelNews();
            }
        });

        newsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openNewsItem(position);
            }
        });
    }

    /**
     * The local channel is matched either by id "150" or by the name "广州".
     */
    private boolean isLocalChannel() {
        return "150".equals(channelId) || "广州".equals(channelName);
    }

    private boolean isHomeChannel() {
        return "首页".equals(channelName) || "头条".equals(channelName) || "1".equals(channelId);
    }

    /**
     * Fetches the banner items, and only on success loads the first article page, so a failure
     * here skips the list request. Both failure paths check SpHelper again for cached articles,
     * show the empty view only when there are none, hide the loading overlay and end the refresh
     * as failed.
     */
    private void fetchChannelNews() {
        NetworkManager.INSTANCE.getRemoteApi().getChannelFocusImages(channelId, AppIdUtil.getAppId(), Build.MODEL)
                .compose(bindUntilDestroy())
                .subscribe(new DefObserver(mContext,false) {

                    @Override
                    protected void onSuccess(Object data) {
                        // A null reply is treated as an empty list, which hides the banner and
                        // overwrites the cached banner with nothing.
                        List<NewsBo> list = (List<NewsBo>) data;
                        if (list == null) {
                            list = new ArrayList<NewsBo>();
                        }
                        showBanner(list);
                        SpHelper.INSTANCE.setBannerByChannelId(list, channelId);
                        if (channelId.equals("4")) {
                            fetchRecommendNews();
                            fetchNoticeBanner();
                        }
                        // Loaded as a normal page, not a load-more, passing false for the
                        // observer's loading flag.
                        loadNewsPage(false, false);
                    }

                    @Override
                    protected void showMessage(BaseResponse response) {
                        super.showMessage(response);
                        List<NewsBo> list = SpHelper.INSTANCE.getDataByChannelId(channelId);
                        if (list.size() > 0) {
                            hasCache = true;
                        }
                        if (!hasCache) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        loadingView.setVisibility(View.GONE);
                        refreshLayout.finishRefresh(false);
                    }

                    @Override
                    protected void handleError(Throwable e) {
                        super.handleError(e);
                        List<NewsBo> list = SpHelper.INSTANCE.getDataByChannelId(channelId);
                        if (list.size() > 0) {
                            hasCache = true;
                        }
                        if (!hasCache) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        loadingView.setVisibility(View.GONE);
                        refreshLayout.finishRefresh(false);
                    }
                });
    }

    /**
     * Stores the list, rebuilds the dots and creates one centre-cropped ImageView per item whose
     * click opens that item. An empty list hides the banner and still makes sure the header is
     * attached so the ticker can show.
     */
    private void showBanner(final List<NewsBo> list) {
        bannerCount = list.size();
        bannerNews = list;
        buildIndicatorDots(bannerCount);
        try {
            bannerViews = new ArrayList<ImageView>();
            ImageView imageView = null;
            for (int i = 0; i < list.size(); i++) {
                // A final copy of the index lets each click listener open the item it was made
                // for.
                final int pos = i;
                String pic = list.get(i).getImage();
                imageView = new ImageView(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(lp);
                ImageLoaders.Companion.ofView(imageView)
                        .loadString(NetUtils.getImageUrl(pic))
                        .into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewsBo newsBo = list.get(pos);
                        newsAdapter.notifyDataSetChanged();
                        UseUtil.openNewsDefault(mContext, newsBo);
                    }
                });
                bannerViews.add(imageView);
            }


            if (bannerNews.size() > 0) {
                bannerLayout.setVisibility(View.VISIBLE);
                BannerAdapter bannerAdapter = new BannerAdapter(mContext, bannerViews, bannerNews);
                // When the header is not attached yet and the banner layout is not on screen,
                // showBannerTitle attaches the header and sets the first title; otherwise the
                // first item's title and subtitle are set directly.
                if (newsAdapter.getHeaderLayoutCount() < 1 && !bannerLayout.isShown()) {
                    showBannerTitle();
                } else {
                    if (bannerNews != null && bannerNews.size() >= 0) {
                        bannerTitle.setText(bannerNews.get(0).getTitle());
                        if (!TextUtils.isEmpty(bannerNews.get(0).getSubTitle())) {
                            bannerSubTitle.setVisibility(View.VISIBLE);
                            bannerSubTitle.setText(bannerNews.get(0).getSubTitle());
                        } else {
                            bannerSubTitle.setVisibility(View.GONE);
                        }
                    }
                }
                bannerPager.setAdapter(bannerAdapter);
                // Starts at item count times 50; the page listeners reduce positions modulo
                // bannerViews.size(), so with 3 items the start page 150 maps to item 0.
                bannerPager.setCurrentItem(bannerViews.size() * 50, false);
                bannerPager.setOnPageChangeListener(this);
            } else {
                bannerLayout.setVisibility(View.GONE);
                if (this.newsAdapter.getHeaderLayoutCount() < 1) {
                    setupNoticeHeader();
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the banner can be left partly built.
            e.printStackTrace();
        }
    }

    /**
     * Restores the cached notice label, binds the ticker to noticeNews and attaches the header
     * only when none is present, since several paths call this. The ticker loop is restarted only
     * for channel "4", removing any pending message first so there is only one.
     */
    private void setupNoticeHeader() {

        String adText = SpHelper.INSTANCE.getAdText();
        if(!TextUtils.isEmpty(adText)){
            kekokeleText.setText(adText);
        }

        noticeLayout.setOnClickListener(this);

        noticeAdapter = new NoticeListAdapter(mContext, noticeNews);
        noticeList.setAdapter(noticeAdapter);
        noticeList.setSelection(1073741824);
        noticeText.setOnClickListener(this);

        if (newsAdapter.getHeaderLayoutCount() < 1) {
            newsAdapter.addHeaderView(headerView);
        }
        if ( channelId.equals("4")) {
            scrollHandler.removeMessages(0);
            scrollHandler.sendEmptyMessageDelayed(0, scrollInterval);
        }
    }

    /**
     * Attaches the header, then shows the first banner item's title; the subtitle row is hidden
     * when that item has no subtitle. Callers reach this only with a non-empty bannerNews.
     */
    private void showBannerTitle() {
        setupNoticeHeader();
        if (bannerNews != null) {
            bannerTitle.setText(bannerNews.get(0).getTitle());
            if (!TextUtils.isEmpty(bannerNews.get(0).getSubTitle())) {
                bannerSubTitle.setVisibility(View.VISIBLE);
                bannerSubTitle.setText(bannerNews.get(0).getSubTitle());
            } else {
                bannerSubTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds one 6dp dot per banner item, solid for the first and outlined for the others, with a
     * 5dp left gap before every dot except the first. A count of 0 leaves the container empty.
     */
    private void buildIndicatorDots(int count) {
        dotContainer.removeAllViews();
        dots = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            View dot = new View(mContext);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.shape_circle_solid);
            } else {
                dot.setBackgroundResource(R.drawable.shape_circle_stroke);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    UseUtil.dpToPx(mContext, 6f), UseUtil.dpToPx(mContext, 6f));
            if (i != 0) {
                lp.leftMargin = UseUtil.dpToPx(mContext, 5f);
            }
            dot.setLayoutParams(lp);
            dots.add(dot);
            dotContainer.addView(dot);
        }
    }

    /**
     * Fetches the notice list; the first notice becomes the click target for the notice layout in
     * onClick and supplies the short label.
     */
    private void fetchNoticeBanner() {

        NetworkManager.INSTANCE.getRemoteApi().getNotices()
                .compose(bindUntilDestroy())
                .subscribe(new DefObserver<List<NoticeBo>>(mContext, false) {
                    @Override
                    protected void onSuccess(List<NoticeBo> data) {

                        // An empty reply is ignored. Only the first notice is used for both the
                        // click target and the label.
                        if (data == null || data.isEmpty()) {
                            return;
                        }
                        notice = data.get(0);
                        String noticeTxt = data.get(0).getNoticeDes();
                        // Text longer than 5 characters is cut to its first 6, so "abcdefgh"
                        // becomes "abcdef". The label is also saved with setAdText so
                        // setupNoticeHeader can restore it next time.
                        if (noticeTxt != null && noticeTxt.length() > 5) {
                            noticeTxt = noticeTxt.substring(0, 6);
                        }
                        if (!TextUtils.isEmpty(noticeTxt) && kekokeleText != null) {
                            kekokeleText.setText(noticeTxt);
                            SpHelper.INSTANCE.setAdText(noticeTxt);
                        }
                    }
                });
    }

    /**
     * Requests pageIndex with 20 items. loadMore selects the failure handling, and loading is
     * passed straight to the observer.
     */
    private void loadNewsPage(final boolean loadMore, final boolean loading) {
        NetworkManager.INSTANCE.getRmcRemoteApi().getChannelNews(channelId,20,pageIndex,AppIdUtil.getAppId(),Build.MODEL)
                .compose(bindUntilDestroy())
                .subscribe(new DefObserver(mContext,loading) {
                    @Override
                    protected void onSuccess(Object data) {
                        List<NewsBo> list = (List<NewsBo>) data;
                        if (list != null) {
                            // Only the first page is cached, so the cache holds the newest top of
                            // the channel.
                            if (pageIndex == startPage) {
                                SpHelper.INSTANCE.setDataByChannelId(list, channelId);
                            }
                        }
                        if (list == null) {
                            list = new ArrayList<NewsBo>();
                        }
                        if (list.size() > 0) {
                            hasCache = true;
                        }

                        showNewsList((list));
                        // Clearing firstLoad here stops setUserVisibleHint from reloading again.
                        firstLoad = false;
                        refreshLayout.finishRefresh(true);
                    }

                    @Override
                    protected void showMessage(BaseResponse response) {
                        super.showMessage(response);
                        if (!hasCache) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        loadingView.setVisibility(View.GONE);

                        // A failed refresh only ends the refresh indicator, while a failed
                        // load-more lowers pageIndex and marks the failure. For example, if page 3
                        // fails, pageIndex goes back to 2 and the next load-more asks for page 3
                        // again.
                        if (!loadMore) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            pageIndex -= 1;
                            newsAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    protected void handleError(Throwable e) {
                        super.handleError(e);
                        if (!hasCache) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        loadingView.setVisibility(View.GONE);

                        if (!loadMore) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            pageIndex -= 1;
                            newsAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Looks up the tapped row in newsList and parses channelId as a number. For ids of zero or
     * more, the item is marked read and each comma-separated keyword is saved as a search keyword.
     * Type 0 opens NewsContentActivity with request code 2, which onActivityResult handles, and
     * other types use the default opener. Negative ids open the default view directly.
     */
    private void openNewsItem(int pos) {
        NewsBo news = newsList.get(pos);
        int chanelId = Integer.parseInt(channelId);
        if (chanelId > -1) {
            UseUtil.markNewsAsRead(news, mContext);
            if (!TextUtils.isEmpty(news.getKeyword())) {
                String splitItems[] = news.getKeyword().split(",");
                for (String item : splitItems) {
                    UseUtil.addSearchKeyword(mContext, item);
                }
            }
            if (news.getType() != 0) { // 打开默认
                UseUtil.openNewsDefault(mContext, news);
            } else {
                   NewsContentActivity.startForResult(this, 2, news, "" + chanelId);
            }

        } else {
            UseUtil.openNewsDefault(mContext, news);
        }
    }

    /**
     * The first page replaces both the adapter data and newsList, while later pages are appended
     * to both; afterwards newsList is passed through UseUtil.removeDuplicates. A short page, such
     * as 12 items against pageSize 20, ends load-more.
     */
    private void showNewsList(List<NewsBo> list) {
        if (pageIndex == startPage) {
            newsAdapter.setNewData((List) list);
            newsList = list;
        } else {
            newsAdapter.addData(list);
            newsList.addAll(list);
        }
        newsList = UseUtil.removeDuplicates(newsList);
        newsAdapter.notifyDataSetChanged();
        newsAdapter.loadMoreComplete();
        if (list.size() < pageSize) {
            newsAdapter.loadMoreEnd();
        }

        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The empty view retries the banner fetch. The notice layout opens the first notice's value in
     * a web page, or a fixed fallback address before any notice has loaded, and the notice text
     * opens NoticeActivity.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == emptyView) {
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fetchChannelNews();
        }

        switch (v.getId()) {
            case R.id.layout_addes:
                String url = notice == null ? "http://notice.example/app.html" : notice.getNoticeValue();
                SZBWebViewActivity.start(mContext, url);
                break;
            case R.id.text_notice:
                    NoticeActivity.start(mContext);
                break;
        }
    }

    @Override
    public void onResume() {
        // Redraws every row each time the fragment resumes.
        newsAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Removing every pending message stops the ticker, so no message reaches the handler after
        // the fragment is destroyed.
        scrollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Scrolls to the top, and autoRefresh triggers the refresh listener, which reloads page 1.
     */
    public void backToTop() {
        recyclerView.smoothScrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Maps the pager position to an item index modulo the banner size and fills only that dot;
     * with 3 items, position 151 lights the second dot.
     */
    @Override
    public void onPageScrolled(int pos, float position,
                               int positionOffsetPixels) {
        int index = pos % bannerViews.size();
        if (bannerCount == 2 && index > 1) {
            index = index % 2;
        }
        if (dots != null) {
            for (int i = 0; i < dots.size(); i++) {
                if (i == index) {
                    dots.get(i).setBackgroundResource(R.drawable.shape_circle_solid);
                } else {
                    dots.get(i).setBackgroundResource(R.drawable.shape_circle_stroke);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int index) {
        // The same modulo mapping as the dots, so position 152 with 3 items shows the third item's
        // title, and its subtitle is hidden when empty.
        index = index % bannerViews.size();
        bannerTitle.setText(bannerNews.get(index).getTitle());
        if (!TextUtils.isEmpty(bannerNews.get(index).getSubTitle())) {
            bannerSubTitle.setVisibility(View.VISIBLE);
            bannerSubTitle.setText(bannerNews.get(index).getSubTitle());
        } else {
            bannerSubTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Handles request code 2 from openNewsItem with result code 0, the value of
     * Activity.RESULT_CANCELED. visitCount must be numeric text, and a positive count is written
     * as the page view of each row whose id, as text, equals newsBoId, then the list is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == 0 && data != null) {
            Bundle extras = data.getExtras();
            String newsBoId = extras.getString("newsBoId");
            String visitCount = extras.getString("visitCount");
            if (!TextUtils.isEmpty(visitCount)) {
                int count = Integer.parseInt(visitCount);
                if (count > 0) {
                    List<NewsBo> beans = (List) newsAdapter.getData();
                    if (beans.size() > 0) {
                        for (NewsBo item : beans) {
                            String sid = String.valueOf(item.getId());
                            if (sid.equals(newsBoId)) {
                                item.setPageView(count);
                            }
                        }
                    }
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
