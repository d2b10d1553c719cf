/*
 * Fills a ListZhiBoActivity's view fields from its layout: the pager, the back button, two tabs
 * each made of a layout, an underline and a label, the cover image and the title. reset sets each
 * one back to null.
 */
package com.eltaria.activity;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gmedia.dayooapp.R;

public class ListZhiBoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ListZhiBoActivity target, Object source) {
    View view;
    // Each call requires its id to exist in the source. The third argument describes the field for
    // the failure message.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'pagerView'");
    target.pagerView = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.ibtn_back, "field 'backIBtn'");
    target.backIBtn = (ImageButton) view;
    // Each tab comes as a layout, an underline text view and a label. ListZhiBoActivity restyles
    // them as a pair.
    view = finder.findRequiredView(source, R.id.layout_government_zhibo_comment, "field 'governmentZhiboCommentLayout'");
    target.governmentZhiboCommentLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.layout_government_zhibo, "field 'governmentZhiboLayout'");
    target.governmentZhiboLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.text_government_zhibo_comment_line, "field 'governmentZhiboCommentLineText'");
    target.governmentZhiboCommentLineText = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_government_zhibo_line, "field 'governmentZhiboLineText'");
    target.governmentZhiboLineText = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_government_zhibo_comment, "field 'governmentZhiboCommentText'");
    target.governmentZhiboCommentText = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_government_zhibo, "field 'governmentZhiboText'");
    target.governmentZhiboText = (TextView) view;
    // Only the image view is bound here. The activity later resizes it in code.
    view = finder.findRequiredView(source, R.id.img_pic, "field 'picImg'");
    target.picImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_title, "field 'titleText'");
    target.titleText = (TextView) view;
  }

  /**
   * Nulls every field that inject set, so the activity keeps no reference to any of the ten views.
   */
  public static void reset(ListZhiBoActivity target) {
    target.pagerView = null;
    target.backIBtn = null;
    target.governmentZhiboCommentLayout = null;
    target.governmentZhiboLayout = null;
    target.governmentZhiboCommentLineText = null;
    target.governmentZhiboLineText = null;
    target.governmentZhiboCommentText = null;
    target.governmentZhiboText = null;
    target.picImage = null;
    target.titleText = null;
  }
}
