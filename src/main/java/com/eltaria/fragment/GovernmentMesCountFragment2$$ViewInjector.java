/*
 * Binds the scroll root and the three grid fields of GovernmentMesCountFragment2 to views found by
 * id, casting each view to its field's type. findRequiredView fails with the quoted description if
 * an id is missing from the layout. reset nulls the same four fields.
 */
package com.eltaria.fragment;

import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.eltaria.view.MyGridView;
import com.gmedia.dayooapp.R;

public class GovernmentMesCountFragment2$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GovernmentMesCountFragment2 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_root, "field 'mRootView'");
    target.rootView = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.gv_zyjg, "field 'zyjgGridView'");
    target.zyjgGridView = (MyGridView) view;
    view = finder.findRequiredView(source, R.id.gv_gzqs, "field 'gzqsGridView'");
    target.gzqsGridView = (MyGridView) view;
    view = finder.findRequiredView(source, R.id.gv_znbm, "field 'znbmGridView'");
    target.znbmGridView = (MyGridView) view;
  }

  /**
   * Clearing these fields keeps the fragment from holding views of a destroyed layout.
   */
  public static void reset(GovernmentMesCountFragment2 target) {
    target.rootView = null;
    target.zyjgGridView = null;
    target.gzqsGridView = null;
    target.znbmGridView = null;
  }
}
