/*
 * Binds eighteen views of UserCenterActivity by ID into the activity's fields: the header
 * controls, the fixed menu rows, the four shortcut rows and the container for extra rows. reset
 * sets the same eighteen fields back to null. Each findRequiredView call fails when its ID is
 * absent from the source. Its quoted string serves only as the field description in that error, so
 * a name such as 'backImg' need not match the field it labels.
 */
package com.eltaria.activity;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gmedia.dayooapp.R;

public class UserCenterActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.eltaria.activity.UserCenterActivity target, Object source) {
    target.backButton = (ImageButton) finder.findRequiredView(source, R.id.ib_back, "field 'backImg'");
    target.qrcodeButton = (ImageButton) finder.findRequiredView(source, R.id.ibtn_qrcode, "field 'qrcodeImg'");
    target.headImage = (ImageView) finder.findRequiredView(source, R.id.img_head, "field 'headImg'");
    target.nameText = (TextView) finder.findRequiredView(source, R.id.tv_name, "field 'nameText'");
    target.readrecordLayout = (LinearLayout) finder.findRequiredView(source, R.id.layout_readrecord, "field 'readrecordLayout'");
    target.favoritesLayout = (LinearLayout) finder.findRequiredView(source, R.id.layout_favorites, "field 'favoritesLayout'");
    target.bbsLayout = (LinearLayout) finder.findRequiredView(source, R.id.layout_bbs, "field 'bbsLayout'");
    target.scoreLayout = (LinearLayout) finder.findRequiredView(source, R.id.layout_score, "field 'scoreLayout'");
    target.shopLayout = (RelativeLayout) finder.findRequiredView(source, R.id.layout_shop, "field 'shopLayout'");
    target.myCommentLayout = (RelativeLayout) finder.findRequiredView(source, R.id.layout_mycomment, "field 'myCommentLayout'");
    target.downloadLayout = (RelativeLayout) finder.findRequiredView(source, R.id.layout_download, "field 'downloadLayout'");
    target.rssLayout = (RelativeLayout) finder.findRequiredView(source, R.id.layout_rss, "field 'rssLayout'");
    target.settingLayout = (RelativeLayout) finder.findRequiredView(source, R.id.layout_setting, "field 'settingLayout'");
    target.foodLayout = (LinearLayout) finder.findRequiredView(source, R.id.layout_food, "field 'foodLayout'");
    target.movieLayout = (LinearLayout) finder.findRequiredView(source, R.id.layout_movie, "field 'movieLayout'");
    target.carLayout = (LinearLayout) finder.findRequiredView(source, R.id.layout_car, "field 'carLayout'");
    target.phoneBillLayout = (LinearLayout) finder.findRequiredView(source, R.id.layout_phonebill, "field 'phoneBillLayout'");
    // itemList is the container that addExtraItem fills with rows built at runtime, so it is bound
    // but gets no click listener.
    target.itemList = (LinearLayout) finder.findRequiredView(source, R.id.layout_itemlist, "field 'itemList'");
  }

  /**
   * After reset, each of these fields reads null until inject runs again, so calls made on them
   * would throw a NullPointerException.
   */
  public static void reset(com.eltaria.activity.UserCenterActivity target) {
    target.backButton = null;
    target.qrcodeButton = null;
    target.headImage = null;
    target.nameText = null;
    target.readrecordLayout = null;
    target.favoritesLayout = null;
    target.bbsLayout = null;
    target.scoreLayout = null;
    target.shopLayout = null;
    target.myCommentLayout = null;
    target.downloadLayout = null;
    target.rssLayout = null;
    target.settingLayout = null;
    target.foodLayout = null;
    target.movieLayout = null;
    target.carLayout = null;
    target.phoneBillLayout = null;
    target.itemList = null;
  }
}
