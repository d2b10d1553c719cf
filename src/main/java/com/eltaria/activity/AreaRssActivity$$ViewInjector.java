/*
 * Binds the activity's view fields to the views found in a layout source, and clears them again.
 * inject looks up each check box and the back button by id through the Finder, which fails when a
 * view is missing. It also gathers the same eleven check boxes into areaCheckBoxes in a separate
 * order. reset nulls every field so the views can be released.
 */
package com.eltaria.activity;

import android.widget.CheckBox;
import android.widget.ImageButton;

import butterknife.ButterKnife.Finder;

// Generated code from Butter Knife. Do not modify!
public class AreaRssActivity$$ViewInjector {
  /**
   * The string argument only names the target in the error raised when no view is found for an id.
   */
  public static void inject(Finder finder, final com.eltaria.activity.AreaRssActivity target, Object source) {
    target.thCheckBox = (CheckBox) finder.findRequiredView(source, 2131624050, "field 'thCheckBox'");
    target.yxCheckBox = (CheckBox) finder.findRequiredView(source, 2131624053, "field 'yxCheckBox'");
    target.byCheckBox = (CheckBox) finder.findRequiredView(source, 2131624049, "field 'byCheckBox'");
    target.hpCheckBox = (CheckBox) finder.findRequiredView(source, 2131624051, "field 'hpCheckBox'");
    target.hdCheckBox = (CheckBox) finder.findRequiredView(source, 2131624046, "field 'hdCheckBox'");
    target.chCheckBox = (CheckBox) finder.findRequiredView(source, 2131624047, "field 'chCheckBox'");
    target.zcCheckBox = (CheckBox) finder.findRequiredView(source, 2131624048, "field 'zcCheckBox'");
    target.pyCheckBox = (CheckBox) finder.findRequiredView(source, 2131624055, "field 'pyCheckBox'");
    target.lwCheckBox = (CheckBox) finder.findRequiredView(source, 2131624052, "field 'lwCheckBox'");
    target.hzCheckBox = (CheckBox) finder.findRequiredView(source, 2131624054, "field 'hzCheckBox'");
    target.nsCheckBox = (CheckBox) finder.findRequiredView(source, 2131624056, "field 'nsCheckBox'");
    target.backButton = (ImageButton) finder.findRequiredView(source, 2131624045, "field 'backButton'");
    // Every id here repeats one used for a single field above, so each list element is the same
    // view object as its matching field. Loops over areaCheckBoxes follow this list order, not the
    // field order.
    target.areaCheckBoxes = Finder.listOf(
      (CheckBox) finder.findRequiredView(source, 2131624047, "areaList"), 
      (CheckBox) finder.findRequiredView(source, 2131624046, "areaList"), 
      (CheckBox) finder.findRequiredView(source, 2131624048, "areaList"), 
      (CheckBox) finder.findRequiredView(source, 2131624053, "areaList"), 
      (CheckBox) finder.findRequiredView(source, 2131624049, "areaList"), 
      (CheckBox) finder.findRequiredView(source, 2131624051, "areaList"), 
      (CheckBox) finder.findRequiredView(source, 2131624055, "areaList"), 
      (CheckBox) finder.findRequiredView(source, 2131624056, "areaList"), 
      (CheckBox) finder.findRequiredView(source, 2131624054, "areaList"), 
      (CheckBox) finder.findRequiredView(source, 2131624052, "areaList"), 
      (CheckBox) finder.findRequiredView(source, 2131624050, "areaList")
    );
  }

  /**
   * Afterwards every field is null, so the activity must not touch its views until inject runs
   * again.
   */
  public static void reset(AreaRssActivity target) {
    target.thCheckBox = null;
    target.yxCheckBox = null;
    target.byCheckBox = null;
    target.hpCheckBox = null;
    target.hdCheckBox = null;
    target.chCheckBox = null;
    target.zcCheckBox = null;
    target.pyCheckBox = null;
    target.lwCheckBox = null;
    target.hzCheckBox = null;
    target.nsCheckBox = null;
    target.backButton = null;
    target.areaCheckBoxes = null;
  }
}
