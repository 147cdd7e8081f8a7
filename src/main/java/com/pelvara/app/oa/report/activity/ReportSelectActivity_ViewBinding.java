/*
 * Fills ReportSelectActivity's three view fields by id from the given root view and throws if a
 * view is missing or has the wrong type. unbind sets the fields back to null.
 */
package com.pelvara.app.oa.report.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ReportSelectActivity_ViewBinding implements Unbinder {
  private ReportSelectActivity target;

  @UiThread
  public ReportSelectActivity_ViewBinding(ReportSelectActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'mTitleView'", TextView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.sum_select, "field 'mTextView'", TextView.class);
    target.mSumLayout = Utils.findRequiredView(source, R.id.sum_layout, "field 'mSumLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportSelectActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mTextView = null;
    target.mSumLayout = null;
  }
}
