/*
 * Binds BatchEnterActivity's four view fields from its layout when ButterKnife.bind runs, and
 * clears them on unbind. The root view and the action are bound as plain View without a type
 * check. The title and the close text are bound as TextView.
 */
package com.pelvara.app.oa.zcgl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class BatchEnterActivity_ViewBinding implements Unbinder {
  private BatchEnterActivity target;

  @UiThread
  public BatchEnterActivity_ViewBinding(BatchEnterActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mFabClose = Utils.findRequiredViewAsType(source, R.id.mCloseText, "field 'mFabClose'", TextView.class);
    target.llBatchCreate = Utils.findRequiredView(source, R.id.llBatchCreate, "field 'llBatchCreate'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BatchEnterActivity target = this.target;
    // A second unbind throws IllegalStateException since the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mTitle = null;
    target.mFabClose = null;
    target.llBatchCreate = null;
  }
}
