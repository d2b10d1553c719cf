/*
 * Binds the three views an ImagesActivity needs from its inflated layout into its fields, and
 * clears them again. inject must run after the layout is set, and reset undoes it.
 */
package com.eltaria.activity;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gmedia.dayooapp.R;

public class ImagesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImagesActivity target, Object source) {
    View view;
    // Each lookup is required, so a layout without any one of these three ids fails during
    // injection.
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.pager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.txt_indicator, "field 'indicatorTxt'");
    target.indicatorText = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_save, "field 'saveTxt'");
    target.saveText = (TextView) view;
  }

  public static void reset(ImagesActivity target) {
    target.pager = null;
    target.indicatorText = null;
    target.saveText = null;
  }
}
