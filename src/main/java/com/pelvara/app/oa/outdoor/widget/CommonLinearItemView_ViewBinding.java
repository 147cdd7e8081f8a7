/*
 * Connects eight views of a single row item: labels and an icon on the left, and text, an edit
 * box, an image and a container on the right. The constructor looks each one up by id in source
 * and stores it in the item view, and unbind nulls them again. Only mRightView is taken as a plain
 * View.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of CommonLinearItemView by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class CommonLinearItemView_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which makes any further call throw.
   */
  private CommonLinearItemView target;

  @UiThread
  public CommonLinearItemView_ViewBinding(CommonLinearItemView target, View source) {
    this.target = target;

    // Generic ids map onto left and right field names here: title feeds mLeftTV, and icon feeds
    // mLeftIV below.
    target.mLeftTV = Utils.findRequiredViewAsType(source, R.id.title, "field 'mLeftTV'", TextView.class);
    target.mLeftRightTV = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'mLeftRightTV'", TextView.class);
    target.mRightTV = Utils.findRequiredViewAsType(source, R.id.right_text, "field 'mRightTV'", TextView.class);
    target.mRightView = Utils.findRequiredView(source, R.id.right_linear, "field 'mRightView'");
    // The right side has both a TextView and an EditText, and the layout must contain both.
    target.mRightET = Utils.findRequiredViewAsType(source, R.id.right_edit, "field 'mRightET'", EditText.class);
    target.mRightIV = Utils.findRequiredViewAsType(source, R.id.right_image, "field 'mRightIV'", ImageView.class);
    target.mLeftIV = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mLeftIV'", ImageView.class);
    target.mRedTipTV = Utils.findRequiredViewAsType(source, R.id.red_tip, "field 'mRedTipTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonLinearItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeftTV = null;
    target.mLeftRightTV = null;
    target.mRightTV = null;
    target.mRightView = null;
    target.mRightET = null;
    target.mRightIV = null;
    target.mLeftIV = null;
    target.mRedTipTV = null;
  }
}
