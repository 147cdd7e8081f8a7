/*
 * Binds the ZCGLInActivity screen's list, the batch, price and count rows (each with label, value
 * and input views), the remark input and two action text views onto the screen's fields, and
 * clears them again. The constructor must run on the UI thread against the inflated layout before
 * the screen reads any of those fields. unbind sets all of them back to null.
 */
package com.pelvara.app.oa.zcgl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Holds the screen from binding until unbinding; a null target marks the binding as already
 * released.
 */
public class ZCGLInActivity_ViewBinding implements Unbinder {
  private ZCGLInActivity target;

  @UiThread
  public ZCGLInActivity_ViewBinding(ZCGLInActivity target, View source) {
    this.target = target;

    // Each lookup uses ButterKnife's required-view helper, which throws an exception naming the
    // field when the id is absent from source or the view has another type. A layout change
    // therefore fails at bind time rather than later as a null field.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.llBatchSn = Utils.findRequiredViewAsType(source, R.id.llBatchSn, "field 'llBatchSn'", LinearLayout.class);
    target.tvBatchSnName = Utils.findRequiredViewAsType(source, R.id.tvBatchSnName, "field 'tvBatchSnName'", TextView.class);
    target.tvBatchSn = Utils.findRequiredViewAsType(source, R.id.tvBatchSn, "field 'tvBatchSn'", TextView.class);
    target.etBatchSn = Utils.findRequiredViewAsType(source, R.id.etBatchSn, "field 'etBatchSn'", EditText.class);
    target.llPrice = Utils.findRequiredViewAsType(source, R.id.llPrice, "field 'llPrice'", LinearLayout.class);
    target.tvPriceName = Utils.findRequiredViewAsType(source, R.id.tvPriceName, "field 'tvPriceName'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    target.etPrice = Utils.findRequiredViewAsType(source, R.id.etPrice, "field 'etPrice'", EditText.class);
    target.tvCountName = Utils.findRequiredViewAsType(source, R.id.tvCountName, "field 'tvCountName'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    target.etCount = Utils.findRequiredViewAsType(source, R.id.etCount, "field 'etCount'", EditText.class);
    target.edRemark = Utils.findRequiredViewAsType(source, R.id.edRemark, "field 'edRemark'", EditText.class);
    target.tvOutAndNext = Utils.findRequiredViewAsType(source, R.id.tvOutAndNext, "field 'tvOutAndNext'", TextView.class);
    target.tvOut = Utils.findRequiredViewAsType(source, R.id.tvOut, "field 'tvOut'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLInActivity target = this.target;
    // A second unbind call ends here with an exception instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so this object no longer holds the
    // screen.
    this.target = null;

    target.recycler = null;
    target.llBatchSn = null;
    target.tvBatchSnName = null;
    target.tvBatchSn = null;
    target.etBatchSn = null;
    target.llPrice = null;
    target.tvPriceName = null;
    target.tvPrice = null;
    target.etPrice = null;
    target.tvCountName = null;
    target.tvCount = null;
    target.etCount = null;
    target.edRemark = null;
    target.tvOutAndNext = null;
    target.tvOut = null;
  }
}
