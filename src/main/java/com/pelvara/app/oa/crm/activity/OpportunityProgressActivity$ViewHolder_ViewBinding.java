/*
 * Binds one row of the opportunity progress list. Nine views of the row (stage number, line and
 * triangle images, stage name, percentages, progress text and image, and the card) are looked up
 * in the row's view and stored in the holder's fields. One binding is created per holder, so each
 * row carries its own instance, and unbind releases only that row's views.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of OpportunityProgressActivity.ViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class OpportunityProgressActivity$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The nested holder class is referenced as OpportunityProgressActivity.ViewHolder, which matches
   * the $ in this class's name.
   */
  private OpportunityProgressActivity.ViewHolder target;

  @UiThread
  public OpportunityProgressActivity$ViewHolder_ViewBinding(OpportunityProgressActivity.ViewHolder target, View source) {
    this.target = target;

    // Ids are resolved against the row's view source and not the activity, so ids repeated in
    // every row resolve to this row's copies.
    target.progressNum = Utils.findRequiredViewAsType(source, R.id.progressNum, "field 'progressNum'", TextView.class);
    target.ivLine = Utils.findRequiredViewAsType(source, R.id.iv_line, "field 'ivLine'", ImageView.class);
    target.tvStageName = Utils.findRequiredViewAsType(source, R.id.tv_stageName, "field 'tvStageName'", TextView.class);
    target.ivTriangle = Utils.findRequiredViewAsType(source, R.id.iv_triangle, "field 'ivTriangle'", ImageView.class);
    target.tvPercentage = Utils.findRequiredViewAsType(source, R.id.tv_percentage, "field 'tvPercentage'", TextView.class);
    target.tvPercentageInfo = Utils.findRequiredViewAsType(source, R.id.tv_percentage_info, "field 'tvPercentageInfo'", TextView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.ivProgress = Utils.findRequiredViewAsType(source, R.id.iv_progress, "field 'ivProgress'", ImageView.class);
    target.cardview = Utils.findRequiredViewAsType(source, R.id.cardview, "field 'cardview'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpportunityProgressActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the holder object outlive its row views without keeping them
    // reachable.
    target.progressNum = null;
    target.ivLine = null;
    target.tvStageName = null;
    target.ivTriangle = null;
    target.tvPercentage = null;
    target.tvPercentageInfo = null;
    target.tvProgress = null;
    target.ivProgress = null;
    target.cardview = null;
  }
}
