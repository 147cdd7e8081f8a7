/*
 * Resolves the five views of an asset batch row by id, assigns them to the holder, and releases
 * them on unbind. A missing id or a view of another class makes the constructor throw. Unbinding
 * twice also throws, because the first call clears the holder reference.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ZCGLBatchAdapter$BatchViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. Afterwards it is null, which marks the binding as released.
   */
  private ZCGLBatchAdapter.BatchViewHolder target;

  @UiThread
  public ZCGLBatchAdapter$BatchViewHolder_ViewBinding(ZCGLBatchAdapter.BatchViewHolder target,
      View source) {
    this.target = target;

    target.rLayout = Utils.findRequiredViewAsType(source, R.id.rLayout, "field 'rLayout'", RelativeLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvModel = Utils.findRequiredViewAsType(source, R.id.tvModel, "field 'tvModel'", TextView.class);
    target.tvBathSn = Utils.findRequiredViewAsType(source, R.id.tvBathSn, "field 'tvBathSn'", TextView.class);
    target.tvUseCount = Utils.findRequiredViewAsType(source, R.id.tvUseCount, "field 'tvUseCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLBatchAdapter.BatchViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the null check above fails on any later call.
    this.target = null;

    target.rLayout = null;
    target.tvName = null;
    target.tvModel = null;
    target.tvBathSn = null;
    target.tvUseCount = null;
  }
}
