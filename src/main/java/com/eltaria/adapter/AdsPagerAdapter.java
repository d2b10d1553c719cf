/*
 * Feeds a fragment pager with ad pages built from parallel arrays given to setData. Each page is
 * an AdFragment made from the image URL at its position plus an optional title, description and
 * news item.
 */
package com.eltaria.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.eltaria.fragment.AdFragment;

import com.bean.NewsBo;

public class AdsPagerAdapter extends FragmentStatePagerAdapter {

	private String[] imageUrls;
	private String[] titles;
	private String[] descriptions;
	private NewsBo[] newsItems;
	
	public AdsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so data from a
		// later setData call shows.
		return POSITION_NONE;
	}
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if (imageUrls.length == 0) {
		} else {
			String title = "";
			String description = "";
			NewsBo newsItem = null;
			// An empty titles, descriptions or newsItems array means blank text or a null item for
			// every page. A non-empty one is indexed by position, so it needs at least as many
			// entries as imageUrls.
			if (titles.length > 0) {
				title = titles[position];
			}
			if (descriptions.length > 0) {
				description = descriptions[position];
			}
			if (newsItems.length > 0) {
				newsItem = newsItems[position];
			}
			fragment = AdFragment.newInstance(imageUrls[position], title, description, newsItem);
		}
		return fragment;
	}
	public void setData(String[] imageUrls, String[] titles, String descriptions[], NewsBo[] newsItems) {
		this.imageUrls = imageUrls;
		this.titles = titles;
		this.descriptions = descriptions;
		this.newsItems = newsItems;
	}
	@Override
	public int getCount() {
		// Zero until setData provides image URLs.
		return (imageUrls == null) ? 0 : imageUrls.length;
	}

}
