/*
 * Binds the four views ServiceActivity reads, its back button and three service lists, from the
 * layout into its fields by ID, and reset clears them again. findRequiredView fails with the
 * quoted field description if an ID is absent from the source.
 */
package com.eltaria.activity;

import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.eltaria.view.MyListView;
import com.gmedia.dayooapp.R;

public class ServiceActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.eltaria.activity.ServiceActivity target, Object source) {
    target.backButton = (ImageButton) finder.findRequiredView(source, R.id.ib_back, "field 'backIbtn'");
    target.bmfwListView = (MyListView) finder.findRequiredView(source, R.id.list_bmfw, "field 'bmfwListView'");
    target.gaywListView = (MyListView) finder.findRequiredView(source, R.id.list_gayw, "field 'gaywListView'");
    target.bdshListView = (MyListView) finder.findRequiredView(source, R.id.list_bdsh, "field 'bdshListView'");
  }

  public static void reset(com.eltaria.activity.ServiceActivity target) {
    target.backButton = null;
    target.bmfwListView = null;
    target.gaywListView = null;
    target.bdshListView = null;
  }
}
