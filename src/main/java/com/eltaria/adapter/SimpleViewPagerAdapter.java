/*
 * Pages a growing list of views in a ViewPager, with optional tab titles. Pages can be added later
 * through addView, which also refreshes the pager.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SimpleViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private List<String> titles;
    private Context context;

    public SimpleViewPagerAdapter(Context context) {
        this.context = context;
        views = new ArrayList<>();
    }

    /**
     * The views list is stored as given; addView creates a new list if it is null.
     */
    public SimpleViewPagerAdapter(Context context, List<View> views) {
        this.views = views;
        this.context = context;
    }

    public SimpleViewPagerAdapter(Context context, List<View> views, List<String> titles) {
        this.context = context;
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The page count is the number of views, so titles must line up with views by index.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without a titles list every page title is empty.
        if (titles == null) {
            return "";
        }
        return titles.get(position);
    }

    /**
     * A title is added only when both it and the titles list are present; otherwise the view is
     * still added with no title.
     */
    public void addView(View view, String title) {
        if (views == null) {
            views = new ArrayList<>();
        }
        views.add(view);
        if (title != null) {
            if (titles != null) {
                titles.add(title);
            }
        }
        // Tells the pager the count has changed so the new page can be shown.
        notifyDataSetChanged();
    }
}
