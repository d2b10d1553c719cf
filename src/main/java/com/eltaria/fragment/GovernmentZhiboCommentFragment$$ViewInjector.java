/*
 * Looks up twelve views by id in source and casts each one to the type of the
 * GovernmentZhiboCommentFragment field it fills. reset sets the same twelve fields back to null.
 * findRequiredView fails with the quoted field description if an id is absent from the layout. A
 * view of another class fails its cast.
 */
package com.eltaria.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gmedia.dayooapp.R;

public class GovernmentZhiboCommentFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GovernmentZhiboCommentFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_data, "field 'dataList'");
    target.dataList = (ListView) view;
    view = finder.findRequiredView(source, R.id.layout_loading, "field 'loadingLayout'");
    target.loadingLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_reloading, "field 'reloadingLayout'");
    target.reloadingLayout = (LinearLayout) view;
    // The scroll view around the comment list, which the fragment reveals after each successful
    // load.
    view = finder.findRequiredView(source, R.id.scrollView_comment, "field 'commentScrollView'");
    target.commentScrollView = (ScrollView) view;
    // The collapsed comment bar and the expanded input bar. The fragment shows one of them and
    // hides the other as the keyboard opens and closes.
    view = finder.findRequiredView(source, R.id.layout_commet_show, "field 'commentShowLayout'");
    target.commentShowLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.layout_commet_hidden, "field 'commentHiddenLayout'");
    target.commentHiddenLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.text_comment, "field 'commentText'");
    target.commentText = (TextView) view;
    view = finder.findRequiredView(source, R.id.edt_comment, "field 'commentEdt'");
    target.commentEdt = (EditText) view;
    view = finder.findRequiredView(source, R.id.text_send, "field 'sendText'");
    target.sendText = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_cancle, "field 'cancleText'");
    target.cancleText = (TextView) view;
    // Pull-to-refresh container. The fragment starts it spinning for the first load and stops it
    // when each load finishes.
    view = finder.findRequiredView(source, R.id.swipe_fresh, "field 'freshSwipe'");
    target.freshSwipe = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.text_reloading, "field 'reloadingText'");
    target.reloadingText = (TextView) view;
  }

  /**
   * Called when the fragment's view is torn down, so no field keeps a destroyed view.
   */
  public static void reset(GovernmentZhiboCommentFragment target) {
    target.dataList = null;
    target.loadingLayout = null;
    target.reloadingLayout = null;
    target.commentScrollView = null;
    target.commentShowLayout = null;
    target.commentHiddenLayout = null;
    target.commentText = null;
    target.commentEdt = null;
    target.sendText = null;
    target.cancleText = null;
    target.freshSwipe = null;
    target.reloadingText = null;
  }
}
