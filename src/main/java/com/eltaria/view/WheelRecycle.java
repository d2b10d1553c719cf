package com.eltaria.view;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle stores wheel items to reuse.
 */
public class WheelRecycle {

	// Cached items
	private List<View> cachedViews;

	// Cached empty items
	private List<View> emptyItems;

	// Wheel view
	private WheelView wheel;

	/**
	 * Constructor
	 * 
	 * @param wheel
	 *            the wheel view
	 */
	public WheelRecycle(WheelView wheel) {
		this.wheel = wheel;
	}
	

	/**
	 * Recycles items from specified layout. There are saved only items not in the specified range. All the cached items are removed from original layout.
	 * 
	 * @param layout
	 *            the layout containing items to be cached
	 * @param firstItem
	 *            the number of first item in layout
	 * @param range
	 *            the range of current wheel items
	 * @return the new value of first item number
	 */
	public int recycleItems(LinearLayout layout, int firstItem, ItemsRange range) {
		// Children map to item numbers from firstItem upward. After a removal, i stays put because
		// the next child shifts into slot i, while index still advances.
		int index = firstItem;
		for (int i = 0; i < layout.getChildCount();) {
			if (!range.contains(index)) {
				recycleView(layout.getChildAt(i), index);
				layout.removeViewAt(i);
				// Only removals at the front move the first item number. With firstItem 5, range
				// 7..9 and five children, items 5 and 6 go and 7 is returned.
				if (i == 0) { // first item
					firstItem++;
				}
			} else {
				i++; // go to next item
			}
			index++;
		}
		return firstItem;
	}

	/**
	 * Gets item view
	 * 
	 * @return the cached view
	 */
	public View getCachedView() {
		return pollView(cachedViews);
	}

	/**
	 * Gets empty item view specified in the most recent call to
	 * {@link #recycleItems(LinearLayout, int, ItemsRange)}
	 * 
	 * @return the empty view
	 */
	public View getEmptyItem() {
		return pollView(emptyItems);
	}

	public void clearAll() {
		if (cachedViews != null) {
			cachedViews.clear();
		}
		if (emptyItems != null) {
			emptyItems.clear();
		}
	}

	/**
	 * Adds view to specified cache. Creates a cache list if it is null.
	 * 
	 * @param view
	 *            the view to be cached
	 * @param cache
	 *            the cache list
	 * @return the cache list
	 */
	private List<View> addToList(View view, List<View> cache) {
		// Cache lists are created on first use, so both may be null until something is recycled.
		if (cache == null) {
			cache = new LinkedList<View>();
		}
		cache.add(view);
		return cache;
	}

	/**
	 * Adds view to cache. Determines view type (item view or empty one) by index.
	 * 
	 * @param view
	 *            the view to be cached
	 * @param index
	 *            the index of view
	 */
	private void recycleView(View view, int index) {
		int count = wheel.refreshItemCount(false);

		// Out-of-range slots of a non-cyclic wheel are padding and are cached apart from real item
		// views.
		if ((index < 0 || index >= count) && !wheel.isCircle()) {
			// empty view
			emptyItems = addToList(view, emptyItems);
		} else {
			// Cyclic wheels wrap negative indices, e.g. count 10, index -3 becomes 7.
			while (index < 0) {
				index = count + index;
			}
			index %= count;
			cachedViews = addToList(view, cachedViews);
		}
	}

	/**
	 * Gets view from specified cache.
	 * 
	 * @param cache
	 *            the cache
	 * @return the first view from cache.
	 */
	private View pollView(List<View> cache) {
		// Caches are first-in first-out. Null means nothing is cached, and the caller must build a
		// new view.
		View view = null;
		if (cache != null && cache.size() > 0) {
			view = cache.get(0);
			cache.remove(0);
		}
		return view;
	}
}
