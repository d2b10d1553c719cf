/*
 * Feeds a ViewPager from a list of fragments that the caller supplies. A position indexes straight
 * into that list, the page count is its size, and each page title is the "name" string from that
 * fragment's arguments.
 */
package com.eltaria.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentStateAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    public FragmentStateAdapter(FragmentManager fm,List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
    @Override
    public Fragment getItem(int arg0) {
        return fragments.get(arg0);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Each fragment must carry an arguments bundle; without one, getArguments returns null and
        // this line throws.
        return fragments.get(position).getArguments().getString("name");
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are kept; nothing is destroyed here
    }
}
