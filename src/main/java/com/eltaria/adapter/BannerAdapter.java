/*
 * Feeds a ViewPager from a fixed list of pre-built ImageViews and repeats them to give a looping
 * banner. Each page position maps back to an image by modulo, so the same ImageView instances move
 * between pages.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bean.NewsBo;

import java.util.List;

/**
 * 轮播适配器
 */
public class BannerAdapter extends PagerAdapter {

    private List<ImageView> imageViews;
    private Context context;
    private List<NewsBo> newsList;

    public BannerAdapter(Context context, List<ImageView> imageViews,List<NewsBo> newsList) {
        this.newsList=newsList;
        this.context = context;
        this.imageViews = imageViews;
    }

    /** Refreshes the pager with the images and news it was given. */
    public void prepare() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With two or more images the pager sees 360 pages. For example, with 4 images, position
        // 359 maps to image 359 % 4 = 3. A single image or an empty list reports its real size.
        if (imageViews.size() > 1) {
            return 360;
        } else
            return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        position = position % imageViews.size();
        ImageView image = imageViews.get(position);
        ViewParent vp = image.getParent();

        // The same ImageView may still sit under another page, and a view cannot have two parents,
        // so it is detached before being added here.
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(image);
        }
        viewGroup.addView(imageViews.get(position));

        return imageViews.get(position);
    }

    /**
     * Pages are left attached; instantiateItem detaches an image when it is reused.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object arg2) {
    }
}
