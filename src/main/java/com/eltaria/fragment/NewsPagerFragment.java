/*
 * Builds the home screen's tabbed news pager. Channels come first from the local SpHelper cache
 * and then from the network. They are split into the user's tabs and the remaining "more" tabs,
 * saved back to SpHelper, and turned into one child fragment per tab. buildPages reads the saved
 * user channels back from SpHelper instead of taking its caller's lists, so SpHelper is the state
 * shared by splitChannels, saveChannelOrder and buildPages. fragments and channelBos stay
 * index-aligned with the pager, so tab taps, top-bar taps and page selection find the current
 * channel by position; the fragment also shows a listening bar while the news player speaks and
 * restyles the top bar on display-config events.
 */
package com.eltaria.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bean.ChannelBo;
import com.bean.NewsBo;
import com.eltaria.activity.LoginActivity;
import com.eltaria.activity.MainActivity;
import com.eltaria.activity.SearchActivity;
import com.eltaria.adapter.FragmentViewPagerAdapter;
import com.eltaria.events.DisplayConfigChangeEvent;
import com.eltaria.utils.EventBusManager;
import com.eltaria.utils.NewsPlayerHelper;
import com.eltaria.utils.NewsPlayerListener;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UseUtil;
import com.eltaria.view.PagerSlidingTabStrip;
import com.gmedia.dayooapp.R;
import com.network.BaseResponse;
import com.network.DefObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.DensityUtil;
import com.velneria.baseblock.util.image.ImageLoaders;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 首页(新闻列表,单独成块)
 */

public class NewsPagerFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, NewsPlayerListener {
    private TextView listenTitleView;
    private ImageView topBgImage;
    private View topBarView, topContentView, defaultBgView, searchView, listenBar, listenCloseView;
    /**
     * A REQUEST_CODE_REFRESH result rebuilds the pages in onActivityResult, while a
     * REQUEST_CODE_LOGIN result needs no further work.
     */
    private static final int REQUEST_CODE_REFRESH = 0, REQUEST_CODE_LOGIN = 1;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * Holds one child fragment per tab, in the same order as channelBos, and is replaced by a new
     * list on each buildPages call.
     */
    public List<Fragment> fragments;
    /**
     * Collects channels from successful network responses, which saveChannelOrder scans for the
     * "1" channel and top channels; each successful load appends to it instead of replacing it.
     */
    private List<ChannelBo> channelList = new ArrayList<>();
    /**
     * Holds the saved user channels used by the last buildPages, indexed like fragments and pager
     * positions.
     */
    private List<ChannelBo> channelBos;
    private MainActivity mainActivity;
    private LinearLayout loadingView, emptyView;
    private View drawerButton;
    /**
     * Stores the id of the channel last selected through onPageSelected, so selectSavedChannel can
     * return to it after the pages are rebuilt.
     */
    private String currentChannelId;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_pager;
    }

    @Override
    protected void onRootViewInflated(View view) {
        super.onRootViewInflated(view);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        topBarView = view.findViewById(R.id.fl_top);
        topContentView = view.findViewById(R.id.view_top);
        topBgImage = (ImageView) view.findViewById(R.id.iv_top_bg);
        drawerButton = view.findViewById(R.id.tv_drawer);
        searchView = view.findViewById(R.id.btn_search);
        defaultBgView = view.findViewById(R.id.iv_top_bg_default);
        emptyView = (LinearLayout) view.findViewById(R.id.layout_empty);
        loadingView = (LinearLayout) view.findViewById(R.id.loadingView);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager_newsList);

        listenBar = view.findViewById(R.id.ll_listen);
        listenTitleView = (TextView) view.findViewById(R.id.tv_listen_title);
        listenCloseView = view.findViewById(R.id.iv_listen_close);
    }


    @Override
    protected void initData() {
        super.initData();
        // Registering with EventBus lets onEventMainThread receive DisplayConfigChangeEvent; the
        // player listener added next is removed in onDestroy.
        EventBusManager.register(this);
        mainActivity = (MainActivity) getActivity();
        NewsPlayerHelper.Companion.getInstance().addListener(this);
        loadChannels();

        refreshTopBar();

        // The bar height is the bar dimension plus the status bar height; for example, 144 px plus
        // 72 px gives a 216 px bar.
        ViewGroup.LayoutParams layoutParams = topBarView.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.top_bar_height)
                + DensityUtil.getStatusBarHeight(mContext);
        topBarView.setLayoutParams(layoutParams);
        // The content row is given a top margin equal to the status bar height, so it starts below
        // the status bar inside the taller bar.
        ViewGroup.LayoutParams marginLayoutParams = topContentView.getLayoutParams();
        if (marginLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) marginLayoutParams).topMargin = DensityUtil.getStatusBarHeight(mContext);
        } else {
            // When the existing params carry no margins, they are wrapped in MarginLayoutParams,
            // which keeps width and height, so that topMargin can be set.
            marginLayoutParams = new ViewGroup.MarginLayoutParams(marginLayoutParams);
            ((ViewGroup.MarginLayoutParams) marginLayoutParams).topMargin = DensityUtil.getStatusBarHeight(mContext);
        }
        topContentView.setLayoutParams(marginLayoutParams);
        emptyView.setOnClickListener(this);
        drawerButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
        topContentView.setOnClickListener(this);
        listenCloseView.setOnClickListener(this);
    }

    @Override
    public void onSpeakBegin() {
        // The bar is shown when the player starts speaking and hidden again in onPlaybackFinished.
        listenBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaybackFinished() {
        listenBar.setVisibility(View.GONE);
    }

    @Override
    public void onNewsPrepared(NewsBo news) {
        listenTitleView.setText(news.getTitle());
    }

    /**
     * 获取所有频道(先用本地缓存,再请求网络)
     */
    private void loadChannels() {
        // Cached channels build the tabs at once, but the network request still runs and, on
        // success, splits the channels again and rebuilds the pages.
        List<ChannelBo> channels = SpHelper.INSTANCE.getAllChannel();
        if (!channels.isEmpty()) {
            splitChannels(channels);
        } else {
            // The spinner is only shown when there is no cache, and onFinish hides it whatever the
            // outcome.
            loadingView.setVisibility(View.VISIBLE);
        }
        NetworkManager.INSTANCE.getRemoteApi().getAllChannels()
                .compose(bindUntilDestroy())
                .subscribe(new DefObserver(mContext, false) {

                    @Override
                    protected void onSuccess(Object data) {
                        onChannelsLoaded((List<ChannelBo>) data);
                    }

                    @Override
                    protected void showMessage(BaseResponse response) {
                        super.showMessage(response);
                        // Here channels is the cached list captured from loadChannels, not the
                        // response, so the retry view appears only when no cached tabs are
                        // showing.
                        if (channels.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void handleError(Throwable e) {
                        super.handleError(e);
                        if (channels.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        loadingView.setVisibility(View.GONE);
                    }

                    // A null response is ignored, which leaves any cached tabs in place; otherwise
                    // the response becomes the new cached full list before it is split.
                    protected void onChannelsLoaded(List<ChannelBo> channels) {
                        if (channels != null) {
                            channelList.addAll(channels);
                            SpHelper.INSTANCE.setAllChannel(channels);
                            splitChannels(channels);
                        }
                    }

                });
    }


    /**
     * 切割所有频道(用户栏目&&更多栏目)
     *
     * @param channels 频道
     */
    public void splitChannels(List<ChannelBo> channels) {
        // 所有的频道
        List<ChannelBo> allChannels = channels;
        // 获取本地缓存的用户栏目
        List<ChannelBo> myChannelSP = SpHelper.INSTANCE.getMyChannel();
        // 所有的频道与用户本地频道对比
        List<ChannelBo> mChannels = new LinkedList<>();
        // 用户使用栏目
        List<ChannelBo> myChannels = new LinkedList<>();
        // 更多使用栏目
        List<ChannelBo> moreChannels = new LinkedList<>();

        // mChannels gets each channel of the full list whose id is among the saved user channels,
        // in the full list's order rather than the saved order, and a saved id listed twice adds
        // that channel twice.
        for (int i = 0; i < allChannels.size(); i++) {
            for (int j = 0; j < myChannelSP.size(); j++) {
                if (allChannels.get(i).getId().equals(myChannelSP.get(j).getId()))
                    mChannels.add(allChannels.get(i));
            }
        }

        // For example, a full list A,B,C,D with B,D saved gives myChannels B,D and moreChannels
        // A,C.
        if (mChannels.size() > 0) {//上次保存的中如果与获取的有相同的，则使用之前保存的
            // Every mChannels entry came from allChannels, so this copies it into myChannels once
            // for each channel in the full list that has the same id.
            for (ChannelBo channelBo : mChannels) {
                for (ChannelBo channelBo1 : allChannels) {
                    if (channelBo1.getId().equals(channelBo.getId())) {
                        myChannels.add(channelBo);
                    }
                }
            }
            if (mChannels.size() > 0)  {
                for (ChannelBo channelBo : allChannels) {
                    boolean morechannelbo = false;//判断频道是否已经存在于我的频道中
                    for (ChannelBo mResultChannelBo : mChannels) {
                        if (channelBo.getId().equals(mResultChannelBo.getId())) {
                            morechannelbo = true;
                        }
                    }
                    if (!morechannelbo)//为false，则添加到更多频道中
                        moreChannels.add(channelBo);
                }
            }
        } else {
            // 第一次加载频道取前6个作为用户的频道, 后面的作为更多频道
            int i = 0, j;
            // j counts the channels taken, and the loop stops at six or at the end of the list.
            // With 10 channels, indices 0–5 become user channels and 6–9 become more channels;
            // with 4 channels, all four are user channels and none are more.
            for (j = 0; i < allChannels.size(); i++, j++) {
                if (6 == j) {
                    break;
                }
                myChannels.add(allChannels.get(i));
            }
            if (allChannels.size() > j) {
                for (; j < allChannels.size(); j++) {
                    moreChannels.add(allChannels.get(j));
                }
            }
        }


        saveChannelOrder(myChannels, moreChannels);
    }

    /**
     * 保存频道顺序
     */
    private void saveChannelOrder(List<ChannelBo> myChannels, List<ChannelBo> moreChannels) {
        // Walking channelList from the end means each top channel inserted at index 1 pushes later
        // ones down, so the top channels end up in channelList order after the "1" channel. On the
        // cache path before any response, channelList is empty and this loop does nothing.
        for (int i = channelList.size() - 1; i >= 0; i--) {
            // 处理编辑频道
            if (channelList.get(i).getId().equals("1")) {
                myChannels.add(0, channelList.get(i));
                moreChannels.remove(channelList.get(i));
            }
            // 处理置顶频道
            if (channelList.get(i).getTop()) {
                myChannels.add(1, channelList.get(i));
                moreChannels.remove(channelList.get(i));
            }
        }



        // The inserts above can repeat a channel already present in myChannels, so both lists pass
        // through removeDuplicates before they are saved.
        myChannels = UseUtil.removeDuplicates(myChannels);
        moreChannels = UseUtil.removeDuplicates(moreChannels);



        SpHelper.INSTANCE.setMyChannel(myChannels);
        SpHelper.INSTANCE.setMoreChannel(moreChannels);
        buildPages();
    }

    /**
     * 构建主页内容
     */
    public void buildPages() {
        // Reading the saved list instead of taking parameters lets onActivityResult call
        // buildPages on its own.
        List<ChannelBo> channels = SpHelper.INSTANCE.getMyChannel();
        channelBos = channels;

        fragments = new ArrayList<>();
        List<String> tabNames = new ArrayList<>();
        // Each channel is matched in this order: id "152", then id "150" or the name 广州, then
        // channelType 3, 1 and 4, and otherwise a news list. A type-1 channel with id "152" still
        // gets ZhenjiFragment. tabNames and fragments grow together, so each title matches its
        // page.
        for (int i = 0, size = channels.size(); i < size; i++) {
            ChannelBo channelBo = channels.get(i);
            if ("152".equals(channelBo.getId())) {//对珍集特殊处理
                tabNames.add(channelBo.getName());
                fragments.add(ZhenjiFragment.Companion.newInstance(channelBo.getName(), "152"));
            } else if ("150".equals(channelBo.getId()) || "广州".equals(channelBo.getName())) {//对广州垂栏目特殊处理
                String channelId = channelBo.getId();
                String channelName = channelBo.getName();
                tabNames.add(channelName);
                fragments.add(GuangzhouFragment.Companion.newInstance(channelName, channelId));
            } else if (channelBo.getChannelType() == 3) {
                String channelId = channelBo.getId();
                String channelName = channelBo.getName();
                tabNames.add(channelName);
                fragments.add(LiveListFragment.Companion.newInstance(channelName, channelId));
            } else if (channelBo.getChannelType() == 1) {//跳转链接
                String channelLiveUrl = channelBo.getOutLink();
                String channelName = channelBo.getName();
                tabNames.add(channelName);
                fragments.add(WebViewFragment.newInstance(channelName, channelLiveUrl));
            } else if (channelBo.getChannelType() == 4) {
                String channelName = channelBo.getName();
                String channelId = channelBo.getId();
                GBHIndexListFragment gbhIndexListFragment = GBHIndexListFragment.Companion.newInstance(channelName,
                        channelId);
                tabNames.add(channelName);
                fragments.add(gbhIndexListFragment);
            } else {
                String channelName = channelBo.getName();
                String channelId = channelBo.getId();
                tabNames.add(channelName);
                fragments.add(NewsListFragment.newInstance(channelName, channelId));
            }
        }

        // setPagerAdapter removes the old child fragments before the new adapter is attached.
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragments);
        adapter.setTitles(tabNames);
        setPagerAdapter(adapter);
        // A limit of 1 keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        adapter.notifyDataSetChanged();
        // The tab strip is only bound and given listeners when at least one page exists.
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(this);
            tabStrip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
                @Override
                public void onTabItemClick(View tab, int position) {
                    // Tapping the tab that is already selected reloads a link channel's web page
                    // at its current url, while taps on other tabs only switch pages through the
                    // strip.
                    if (position == viewPager.getCurrentItem()
                            && channelBos.get(viewPager.getCurrentItem()).getChannelType() == 1
                            && fragments.get(viewPager.getCurrentItem()) instanceof WebViewFragment) {
                        WebViewFragment fragment = (WebViewFragment) fragments.get(viewPager.getCurrentItem());
                        fragment.reload(fragment.url);
                        Log.i("tabAction", "tab.setOnClickListener position:" + position);
                    }
                }
            });
        }

        // Selection runs last because it needs the new adapter and channelBos.
        selectSavedChannel();
    }


    /**
     * 选择中中缓存的频道(第一个为默认)
     */
    private void selectSavedChannel() {
        boolean hasSavedChannel = false;
        // When currentChannelId is set and still among the saved channels, the strip moves to its
        // index; otherwise, whether no id has been stored yet or the channel is gone, page 0 is
        // shown without animation.
        if (!TextUtils.isEmpty(currentChannelId)) {//有缓存栏目id
            for (int index = 0; index < channelBos.size(); index++) {
                if (channelBos.get(index).getId().equals(currentChannelId)) {
                    hasSavedChannel = true;
                    // Only a page that buildPages made a NewsListFragment reloads its cache.
                    if (index == 1 && fragments.get(1) instanceof NewsListFragment) {
                        ((NewsListFragment) fragments.get(1)).loadCachedNews();
                    }
                    tabStrip.setCurrentPager(index);
                    break;
                }
            }
        }
        if (!hasSavedChannel) {
            Log.i("mViewPager", "mViewPager_Channel.setCurrentItem(0, false)");
            viewPager.setCurrentItem(0, false);
        }
    }

    public void setPagerAdapter(FragmentViewPagerAdapter adapter) {
        try {
            // Old child fragments are removed in one transaction before the new adapter is set.
            // For example, with 8 old pages and 3 fragments in the manager, totalCount = min(7, 2)
            // = 2, so indices 2, 1 and 0 are removed.
            if (viewPager.getAdapter() != null) {
                FragmentManager manager = getChildFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                Bundle b = new Bundle();
                int totalCount = viewPager.getAdapter().getCount() - 1;
                int fragmentCount = manager.getFragments().size();
                if (fragmentCount > 0) {
                    totalCount = Math.min(totalCount, fragmentCount - 1);
                }
                for (int i = totalCount; i >= 0; i--) {
                    b.putInt("index", i);
                    Fragment f = null;
                    // An index that is out of range is caught here and that slot is skipped.
                    try {
                        f = manager.getFragments().get(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (f != null) {
                        ft.remove(f);
                    }
                }
                // commitNowAllowingStateLoss applies the removals at once, even after the state is
                // saved, so they finish before setAdapter.
                ft.commitNowAllowingStateLoss();
            }
            viewPager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_drawer:
                mainActivity.toggleDrawer();
                break;
            // The retry view reloads the channels, hides itself and shows the spinner until
            // onFinish.
            case R.id.layout_empty:
                loadChannels();
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_search:
                SearchActivity.Companion.start(mContext);
                break;
            case R.id.circle_header_pic:
                LoginActivity.startForResult(this, REQUEST_CODE_LOGIN);
                break;
            // Tapping the top bar acts on the current page: live and link pages refresh, Guangzhou
            // refreshes its content, the news list scrolls back to top, GBH refreshes to top, and
            // any other page does nothing.
            case R.id.view_top:
                if (fragments != null && fragments.size() > 0) {
                    if (viewPager.getCurrentItem() >= 0) {
                        if (channelBos.get(viewPager.getCurrentItem()).getChannelType() == 3
                                && fragments.get(viewPager.getCurrentItem()) instanceof LiveListFragment) {
                            ((LiveListFragment) fragments.get(viewPager.getCurrentItem())).refresh();
                        } else if (channelBos.get(viewPager.getCurrentItem()).getChannelType() == 1
                                && fragments.get(viewPager.getCurrentItem()) instanceof WebViewFragment) {//跳转链接
                            ((WebViewFragment) fragments.get(viewPager.getCurrentItem())).refresh();
                        } else {
                            Fragment f = fragments.get(viewPager.getCurrentItem());
                            if (f instanceof GuangzhouFragment) {
                                ((GuangzhouFragment) f).refreshContent();
                            } else if (f instanceof NewsListFragment) {
                                ((NewsListFragment) f).backToTop();
                            } else if (f instanceof GBHIndexListFragment) {
                                ((GBHIndexListFragment) f).refreshToTop();
                            }
                        }
                    }

                }
                break;
            case R.id.iv_listen_close://关闭听新闻
                // This only stops the player and does not hide listenBar itself.
                NewsPlayerHelper.Companion.getInstance().stop();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // The id is recorded so that a later rebuild returns to the same channel.
        currentChannelId = channelBos.get(position).getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_REFRESH:
                // 重新创建频道页面
                buildPages();
                break;
            case REQUEST_CODE_LOGIN:  //登录完成
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NewsPlayerHelper.Companion.getInstance().removeListener(this);
    }

    @Subscribe
    public void onEventMainThread(DisplayConfigChangeEvent event) {
        refreshTopBar();
    }

    private void refreshTopBar() {
        searchView.setVisibility(SpHelper.INSTANCE.isDisableSearch() ? View.GONE : View.VISIBLE);
        // When the custom header image is enabled, the default background is hidden and the image
        // is loaded with the primary color as fallback, placeholder and error; otherwise the
        // default background is shown and the image is set to the primary color.
        if (SpHelper.INSTANCE.isShowHomeTopImg()) {
            defaultBgView.setVisibility(View.GONE);
            ImageLoaders.Companion.ofContext(mContext)
                    .loadString(SpHelper.INSTANCE.getHomeTopImg())
                    .fallback(R.color.colorPrimary)
                    .placeholder(R.color.colorPrimary)
                    .error(R.color.colorPrimary)
                    .into(topBgImage);
        } else {
            defaultBgView.setVisibility(View.VISIBLE);
            topBgImage.setImageResource(R.color.colorPrimary);
        }
    }
}
