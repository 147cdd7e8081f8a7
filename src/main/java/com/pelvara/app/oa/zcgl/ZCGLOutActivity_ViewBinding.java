/*
 * Looks up each of ZCGLOutActivity's twelve bound views by ID inside the given root view and
 * assigns it to the matching field. The lookup fails, naming the quoted field, when a view is
 * missing or has the wrong type. unbind nulls the same twelve fields and drops the target
 * reference.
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

public class ZCGLOutActivity_ViewBinding implements Unbinder {
  private ZCGLOutActivity target;

  @UiThread
  public ZCGLOutActivity_ViewBinding(ZCGLOutActivity target, View source) {
    this.target = target;

    // The quoted description is what the lookup error reports when this ID is absent from the
    // layout.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.llBatchSn = Utils.findRequiredViewAsType(source, R.id.llBatchSn, "field 'llBatchSn'", LinearLayout.class);
    target.tvBatchSnName = Utils.findRequiredViewAsType(source, R.id.tvBatchSnName, "field 'tvBatchSnName'", TextView.class);
    target.tvBatchSn = Utils.findRequiredViewAsType(source, R.id.tvBatchSn, "field 'tvBatchSn'", TextView.class);
    target.llUser = Utils.findRequiredViewAsType(source, R.id.llUser, "field 'llUser'", LinearLayout.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.tvUser = Utils.findRequiredViewAsType(source, R.id.tvUser, "field 'tvUser'", TextView.class);
    target.tvCountName = Utils.findRequiredViewAsType(source, R.id.tvCountName, "field 'tvCountName'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    target.etCount = Utils.findRequiredViewAsType(source, R.id.etCount, "field 'etCount'", EditText.class);
    target.edRemark = Utils.findRequiredViewAsType(source, R.id.edRemark, "field 'edRemark'", EditText.class);
    target.tvOut = Utils.findRequiredViewAsType(source, R.id.tvOut, "field 'tvOut'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLOutActivity target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of touching the
    // activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.llBatchSn = null;
    target.tvBatchSnName = null;
    target.tvBatchSn = null;
    target.llUser = null;
    target.tvUserName = null;
    target.tvUser = null;
    target.tvCountName = null;
    target.tvCount = null;
    target.etCount = null;
    target.edRemark = null;
    target.tvOut = null;
  }
}
