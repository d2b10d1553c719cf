/*
 * Shows a pull-to-refresh, paged list of government news with a swipeable banner header, first
 * drawn from data cached under the "live" channel and then replaced from the network. On open,
 * refresh and retry, two requests run side by side, one for banner images and one for a news page.
 * Shared fields tie them together: page decides whether results replace or extend the list and
 * whether they are cached, loadFailed gates load-more, and hasCachedData decides whether a failed
 * load shows the retry view. The banner header is inflated once and reused, while later banner
 * loads rebuild its pager adapter and indicator dots.
 */
package com.eltaria.fragment;

import android.os.Build;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltaria.adapter.BannerAdapter;
import com.eltaria.adapter.NewsListAdapter;
import com.eltaria.utils.AppIdUtil;
import com.eltaria.utils.NetUtils;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UseUtil;
import com.eltaria.view.MyViewPager;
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
 * 政务直播
 */
public class GovernmentMesFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private View retryView;
    private View loadingView;

    private NewsListAdapter adapter;

    /**
     * Page number sent with each news request. It is reset to 1 on refresh, raised before a
     * load-more and lowered again if that load fails, so the next attempt asks for the same page.
     */
    private int page = 1;
    private final int startPage = 1;
    private final int pageSize = 20;
    /**
     * While true, a load-more request becomes a load-more failure instead of a network call; any
     * successful news page clears it.
     */
    private boolean loadFailed;
    /**
     * True when cached news existed at open; a failed first load then keeps the cached list and
     * does not show the retry view.
     */
    private boolean hasCachedData;
    /**
     * Size of the last banner list given to showBanner, including 0 for an empty list; it sets how
     * many indicator dots are built.
     */
    private int bannerCount;

    private List<NewsBo> bannerNews = new ArrayList<>();
    private List<View> indicatorViews;
    private LinearLayout indicatorLayout;


    private TextView titleView;
    private TextView subtitleView;

    private MyViewPager adsPager;
    private RelativeLayout adsLayout;

    private List<NewsBo> newsList = new ArrayList<>();
    /**
     * Image views rebuilt on each banner load, one per banner, in the same order as bannerNews.
     */
    private List<ImageView> bannerViews;

    public static GovernmentMesFragment newInstance() {
        GovernmentMesFragment fragment = new GovernmentMesFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_government_mes;
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        super.onRootViewInflated(rootView);

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.list_data);
        retryView = rootView.findViewById(R.id.layout_retry);
        loadingView = rootView.findViewById(R.id.layout_loading);
    }

    @Override
    protected void initData() {
        super.initData();

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new NewsListAdapter(true, false,false);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Back to the first page, so the news result replaces the list and both results
                // are cached again.
                page = 1;
                loadFirstPage();
                loadNewsPage(false, false);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (loadFailed) {
                    adapter.loadMoreFail();
                } else {
                    page++;
                    loadNewsPage(true, false);
                }
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NewsBo news = newsList.get(position);
                // Bumps the view count on the item itself before opening it, except for type 2
                // items.
                if (news.getType() != 2)
                    news.setPageView(news.getPageView() + 1);
                UseUtil.openNewsDefault(mContext, news);
            }
        });

        SpHelper helper = SpHelper.INSTANCE;
        // Cached banners and news are drawn first, so the screen has content before the network
        // answers.
        List<NewsBo> banners = helper.getBannerByChannelId("live");
        showBanner(banners);

        List<NewsBo> news = helper.getDataByChannelId("live");
        appendNews(news);
        // Set before the requests so paging stays blocked until a fresh first page arrives.
        loadFailed = true;
        if (news.size() > 0) {
            hasCachedData = true;
        }
        loadFirstPage();
        loadNewsPage(false, false);
        retryView.setOnClickListener(this);
    }

    private void loadFirstPage() {
        NetworkManager networkManager = NetworkManager.INSTANCE;
        networkManager.getRemoteApi().getGovernmentFocusImages(AppIdUtil.getAppId(), Build.MODEL)
                .compose(bindUntilDestroy())
                .subscribe(new DefObserver<List<NewsBo>>(mContext, false) {
                    @Override
                    protected void onSuccess(List<NewsBo> banners) {
                        showBanner(banners);
                        // Banners are cached only while page is 1, so an answer that lands after
                        // paging has started is shown but not stored.
                        if (page == 1) {
                            SpHelper helper = SpHelper.INSTANCE;
                            helper.setBannerByChannelId(banners, "live");
                        }
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        // Ends the refresh animation and hides the loading view whether or not the
                        // banner request succeeded.
                        refreshLayout.finishRefresh();
                        loadingView.setVisibility(View.GONE);

                    }
                });
    }

    private void showBanner(List<NewsBo> banners) {
        // Null or empty input hides the banner area and returns without touching the pager; before
        // the header exists, adsLayout is null and nothing is hidden.
        if (banners == null) {
            if (adsLayout != null)
                adsLayout.setVisibility(View.GONE);
            return;
        }
        bannerCount = banners.size();
        if (banners.size() < 1) {
            if (adsLayout != null)
                adsLayout.setVisibility(View.GONE);
            return;
        }


        if (adsLayout != null)
            adsLayout.setVisibility(View.VISIBLE);
        this.bannerNews = banners;

        bannerViews = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            String imgUrl = banners.get(i).getImage();

            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageView.setLayoutParams(lp);
            ImageLoaders.Companion.ofView(imageView).loadString(NetUtils.formatUrl(imgUrl)).into(imageView);

            // Copied into an effectively final local so each click listener opens its own banner.
            int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsBo bannerBo = banners.get(finalI);
                    UseUtil.openNewsDefault(mContext, bannerBo);
                }
            });

            bannerViews.add(imageView);
        }

        // The first banner list builds the header, which also binds adsPager, indicatorLayout and
        // the title views used below; later lists only reset the title and subtitle from banner 0.
        if (adapter.getHeaderLayoutCount() < 1) {
            initBannerHeader();
        } else {
            if (bannerNews != null && bannerNews.size() > 0) {
                if (!TextUtils.isEmpty(bannerNews.get(0).getTitle()))
                    titleView.setText(bannerNews.get(0).getTitle());
                if (!TextUtils.isEmpty(bannerNews.get(0).getSubTitle())) {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(bannerNews.get(0).getSubTitle());
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            }

        }

        initIndicators();
        // A new adapter each time, so the pager shows the new images instead of the previous list.
        bannerAdapter = new BannerAdapter(mContext, bannerViews,bannerNews);
        adsPager.setAdapter(bannerAdapter);
        // Starts at a multiple of the banner count, which the modulo in the page listener maps to
        // banner 0; with 3 banners this is item 150, and 150 % 3 = 0.
        adsPager.setCurrentItem(bannerViews.size() * 50, false);
    }

    private void initBannerHeader() {
        {

            View headerView = View.inflate(mContext, R.layout.view_index_banner, null);

            adsPager = headerView.findViewById(R.id.pager_ads);
            RelativeLayout layoutAd = headerView.findViewById(R.id.layout_ad);
            adsLayout = headerView.findViewById(R.id.layout_ads);
            indicatorLayout = headerView.findViewById(R.id.layout_indicator);
            // The banner pager gets a fixed height of 180 dp, converted to pixels; the ad block
            // below is hidden.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UseUtil.dpToPx(mContext, 180.0F));
            adsPager.setLayoutParams(lp);
            layoutAd.setVisibility(View.GONE);
            titleView = headerView.findViewById(R.id.text_title);
            subtitleView = headerView.findViewById(R.id.text_type);
            bannerAdapter = new BannerAdapter(mContext, bannerViews,bannerNews);
            bannerAdapter.notifyDataSetChanged();
            adsPager.setAdapter(bannerAdapter);
            adapter.addHeaderView(headerView);
            if (bannerNews.size() > 0) {
                titleView.setText(bannerNews.get(0).getTitle());
                if (!TextUtils.isEmpty(bannerNews.get(0).getSubTitle())) {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(bannerNews.get(0).getSubTitle());
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            }

            // Added only once, with the header. It reads bannerViews, bannerNews and
            // indicatorViews from fields, so it follows whatever the latest showBanner call
            // stored.
            adsPager.addPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (bannerViews.size() > 0) {
                        // Folds the pager item back into a banner index; for example, item 151
                        // with 3 banners gives 1, whose dot turns solid while the others become
                        // outlined.
                        position = position % bannerViews.size();



                        if (bannerCount == 2 && position > 1) {
                            position = position % 2;
                        }


                        //设置滚动指示器状态
                        if (indicatorViews != null) {
                            for (int i = 0; i < indicatorViews.size(); i++) {
                                if (i == position) {
                                    indicatorViews.get(i).setBackgroundResource(R.drawable.shape_circle_solid);
                                } else {
                                    indicatorViews.get(i).setBackgroundResource(R.drawable.shape_circle_stroke);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPageSelected(int position) {

                    // Maps the selected item to its banner and shows that banner's title; the
                    // subtitle is hidden when the banner has none.
                    position = position % bannerViews.size();

                    titleView.setText(bannerNews.get(position).getTitle());
                    if (!TextUtils.isEmpty(bannerNews.get(position).getSubTitle())) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(bannerNews.get(position).getSubTitle());
                    } else {
                        subtitleView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            adsPager.setCurrentItem(bannerViews.size() * 50, false);
        }
    }




    private void initIndicators() {
        indicatorViews = new ArrayList<>();

        // Clears old dots so repeated banner loads do not stack them.
        indicatorLayout.removeAllViews();

        for (int i = 0; i < bannerCount; i++) {
            View indicator = new View(mContext);
            if (i == 0) {
                indicator.setBackgroundResource(R.drawable.shape_circle_solid);
            } else {
                indicator.setBackgroundResource(R.drawable.shape_circle_stroke);
            }

            // Each dot is 6 dp square, every dot after the first gets a 5 dp left gap, and only
            // the first starts solid.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UseUtil.dpToPx(mContext, 6.0F), UseUtil.dpToPx(mContext, 6.0F));
            if (i != 0)
                lp.leftMargin = UseUtil.dpToPx(mContext, 5.0F);
            indicator.setLayoutParams(lp);
            indicatorViews.add(indicator);
            indicatorLayout.addView(indicator);
        }
    }

    private void loadNewsPage(boolean isLoadMore, boolean isShowDialog) {
        NetworkManager networkManager = NetworkManager.INSTANCE;
        networkManager.getRemoteApi().getGovernmentNews(pageSize, page, AppIdUtil.getAppId(), Build.MODEL)
                .compose(bindUntilDestroy())
                .subscribe(new DefObserver<List<NewsBo>>(mContext, isShowDialog) {
                    @Override
                    protected void onSuccess(List<NewsBo> v) {
                        List<NewsBo> newsDatas = v;
                        appendNews(newsDatas);
                        loadFailed = false;
                        // Only page 1 is cached, so the cache holds a first page and never a later
                        // one.
                        if (newsDatas != null && page == 1) {
                            SpHelper helper = SpHelper.INSTANCE;
                            helper.setDataByChannelId(newsDatas, "live");
                        }
                        // Load-more results are closed by appendNews, so only a first-page load
                        // ends the refresh here.
                        if (!isLoadMore) {
                            refreshLayout.finishRefresh(true);
                        }
                    }

                    @Override
                    protected void showMessage(BaseResponse value) {
                        super.showMessage(value);
                        // With no cached list to fall back on, the retry view is shown.
                        if (!hasCachedData)
                            retryView.setVisibility(View.VISIBLE);

                        // A failed load-more steps page back and marks the footer failed; a failed
                        // first page ends the refresh as failed and blocks load-more.
                        if (isLoadMore) {
                            page--;
                            adapter.loadMoreFail();
                        } else {
                            refreshLayout.finishRefresh(false);
                            loadFailed = true;
                        }
                    }

                    @Override
                    protected void handleError(Throwable e) {
                        super.handleError(e);
                        // On error, only a load-more is undone here: page goes back by one and the
                        // footer shows the failure.
                        if (isLoadMore) {
                            page--;
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        loadingView.setVisibility(View.GONE);
                    }
                });

    }

    private void appendNews(List<NewsBo> newsDatas) {
        // The first page replaces the adapter data and the backing list; later pages are appended
        // to both.
        if (page == startPage) {
            adapter.setNewData((List) newsDatas);
            newsList = newsDatas;
        } else {
            adapter.addData(newsDatas);
            newsList.addAll(newsDatas);
        }

        // The deduplicated copy becomes the list that item clicks index by position.
        newsList = UseUtil.removeDuplicates(newsList);
        adapter.notifyDataSetChanged();
        adapter.loadMoreComplete();
        // A short page ends paging; for example, 12 items against a page size of 20 means there is
        // no next page.
        if (newsDatas.size() < pageSize) {
            adapter.loadMoreEnd();
        }
    }

    private BannerAdapter bannerAdapter;


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Retry swaps the retry view for the loading view, then reloads banners and the first news
        // page with the dialog flag set to true.
        if (v == retryView) {
            loadingView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.GONE);
            loadFirstPage();

            loadNewsPage(false, true);
        }
    }

    /**
     * Called from the pager host's top bar: scrolls to the top and starts a refresh, which reloads
     * page 1.
     */
    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        // Redraws every row on return, so changes made on the items in place, such as the view
        // count bumped on click, reach the list.
        adapter.notifyDataSetChanged();
        super.onResume();
    }
}
