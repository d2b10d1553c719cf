/*
 * Binds AdFragment's three view fields to views found by id in source, and reset clears them
 * again. ButterKnife's findRequiredView uses the quoted field description in its error when an id
 * is absent.
 */
package com.eltaria.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gmedia.dayooapp.R;

public class AdFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AdFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_ad, "field 'adImage'");
    target.adImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_title, "field 'titleText'");
    target.titleText = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_all, "field 'allLayout'");
    target.allLayout = (FrameLayout) view;
  }

  /**
   * Nulling the fields lets the fragment drop the views of a destroyed layout.
   */
  public static void reset(AdFragment target) {
    target.adImage = null;
    target.titleText = null;
    target.allLayout = null;
  }
}
