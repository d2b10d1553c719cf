/*
 * Serves a caller-supplied fragment list to a ViewPager through FragmentStatePagerAdapter, with
 * optional page titles. The page count follows the current list, and titles fall back to an empty
 * string when none are set.
 */
package com.eltaria.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);

        // A detached fragment is reattached through the same manager before being returned. commit
        // is asynchronous, so the attach takes effect later, not at return.
        if(fragment.isDetached()){
            fragmentManager.beginTransaction().attach(fragment).commit();
        }
        return fragment;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    /**
     * Only swaps the reference; the pager sees the new list after the next notifyDataSetChanged.
     */
    public void setFragments(List<Fragment> list) {
        this.fragments = list;
    }

    public List<String> getTitles(){
        return titles;
    }

    public void setTitles(List<String> list){
        this.titles = list;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Once titles are set, the list must be at least as long as the fragment list, or get
        // throws for the extra positions.
        return titles == null ? "" : (CharSequence) titles.get(position);
    }
}
