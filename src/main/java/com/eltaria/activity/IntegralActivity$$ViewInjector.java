/*
 * Looks up the points list, the help and points text views, and the back button in an
 * IntegralActivity's layout, then stores them in its fields. reset nulls the same four fields.
 */
package com.eltaria.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eltaria.view.MyListView;
import com.gmedia.dayooapp.R;

public class IntegralActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final IntegralActivity target, Object source) {
    View view;
    // Every lookup is required, so a missing id fails here during injection rather than later on
    // use.
    view = finder.findRequiredView(source, R.id.list_integral, "field 'mIntegralList'");
    target.integralList = (MyListView) view;
    view = finder.findRequiredView(source, R.id.text_integralHelp, "field 'mIntegralHelp'");
    target.integralHelpText = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_integral, "field 'mIntegral'");
    target.integralText = (TextView) view;
    view = finder.findRequiredView(source, R.id.ib_back, "field 'mBackBtn'");
    target.backButton = (ImageButton) view;
  }

  public static void reset(IntegralActivity target) {
    target.integralList = null;
    target.integralHelpText = null;
    target.integralText = null;
    target.backButton = null;
  }
}
