/*
 * Hosts two government tabs, a message list and a message count page, in a ViewPager tied to a
 * TabLayout, under a top bar whose taps toggle the drawer, act on the visible tab or open search.
 * initData wires everything after onRootViewInflated has bound the views. It also registers with
 * the event bus so that a DisplayConfigChangeEvent can show or hide the search icon from the
 * stored setting.
 */
package com.eltaria.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.eltaria.activity.MainActivity;
import com.eltaria.activity.SearchActivity;
import com.eltaria.adapter.FragmentViewPagerAdapter;
import com.eltaria.events.DisplayConfigChangeEvent;
import com.eltaria.utils.EventBusManager;
import com.eltaria.utils.SpHelper;
import com.eltaria.view.TopBar;
import com.gmedia.dayooapp.R;
import com.google.android.material.tabs.TabLayout;
import com.velneria.baseblock.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 政务
 */
public class GovPagerFragment extends BaseFragment {
    private TopBar topBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Order matters: index 0 must be the message list and index 1 the count page, because the top
     * bar handler casts by index.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public static GovPagerFragment newInstance() {
        GovPagerFragment fragment = new GovPagerFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gov_pager;
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        super.onRootViewInflated(rootView);
        topBar = rootView.findViewById(R.id.top_bar);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        super.initData();
        EventBusManager.register(this);
        topBar.setRightIcon(R.mipmap.ic_search);
        topBar.setLeftIcon(R.mipmap.ic_toggle);
        // Pads the top bar by the status bar height so its content sits below the status bar.
        topBar.setPadding(topBar.getPaddingLeft(), DensityUtil.getStatusBarHeight(mContext), topBar.getPaddingRight(), topBar.getPaddingBottom());
        topBar.setListener(new TopBar.OnItemClickListener() {
            @Override
            public void onTopBarItemClick(View v, int position) {
                switch (position) {
                    // Position 1 toggles the drawer only while the host activity is attached; the
                    // host must be a MainActivity or the cast throws.
                    case 1:
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            activity.toggleDrawer();
                        }
                        break;
                    // Position 2 acts on the visible tab: the list scrolls to the top and
                    // refreshes, while the count page refreshes.
                    case 2:
                        if (viewPager.getCurrentItem() == 0){
                            GovernmentMesFragment governmentMesFragment = (GovernmentMesFragment) fragments.get(0);
                            governmentMesFragment.scrollToTop();
                        }else if (viewPager.getCurrentItem() == 1){
                            GovernmentMesCountFragment countFragment = (GovernmentMesCountFragment) fragments.get(1);
                            countFragment.refresh();
                        }
                        break;
                    case 4:
                        SearchActivity.Companion.start(mContext);
                        break;
                }
            }

        });

        fragments.add(GovernmentMesFragment.newInstance());
        fragments.add(GovernmentMesCountFragment.Companion.newInstance());

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.text_government_message));
        titles.add(getString(R.string.text_government_message_count));

        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // With two pages, this keeps both alive off screen while the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        refreshSearchVisibility();
    }

    @Subscribe
    public void onEventMainThread(DisplayConfigChangeEvent event) {
        refreshSearchVisibility();
    }

    /**
     * Hides search item 4 when the stored setting disables search, and does nothing while the top
     * bar is unbound.
     */
    private void refreshSearchVisibility() {
        if (topBar != null) {
            topBar.setItemVisibilty(4, SpHelper.INSTANCE.isDisableSearch() ? View.GONE : View.VISIBLE);
        }
    }

}
