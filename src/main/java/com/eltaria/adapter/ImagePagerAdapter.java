/*
 * Pager that creates one PicsFragment per image path on demand; as a FragmentStatePagerAdapter it
 * can drop off-screen fragments and keep only their saved state.
 */
package com.eltaria.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.eltaria.fragment.PicsFragment;

import java.util.ArrayList;

/**
 * One picture page per image path.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> imageUrls = new ArrayList<>();

    public ImagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the caller's list by reference, so later edits to that list show only after another
     * notifyDataSetChanged.
     */
    public void setImageUrls(ArrayList<String> urls) {
        this.imageUrls = urls;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return PicsFragment.newInstance(imageUrls.get(position));
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }
}
