/*
 * Looks up each view the record row holder needs by id in the inflated row and stores it on the
 * holder, then clears those references on unbind. The constructor throws if a view is missing or
 * has another type. Unbind may run only once per binding.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class RecordAdapter$RecordViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. Unbind sets it to null, which is how a second unbind is detected.
   */
  private RecordAdapter.RecordViewHolder target;

  @UiThread
  public RecordAdapter$RecordViewHolder_ViewBinding(RecordAdapter.RecordViewHolder target,
      View source) {
    this.target = target;

    target.rLayout = Utils.findRequiredViewAsType(source, R.id.rLayout, "field 'rLayout'", RelativeLayout.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", SimpleDraweeView.class);
    target.tvOperator = Utils.findRequiredViewAsType(source, R.id.tvOperator, "field 'tvOperator'", TextView.class);
    target.tvOut = Utils.findRequiredViewAsType(source, R.id.tvOut, "field 'tvOut'", TextView.class);
    target.tvUser = Utils.findRequiredViewAsType(source, R.id.tvUser, "field 'tvUser'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordAdapter.RecordViewHolder target = this.target;
    // A second call throws instead of clearing an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the check above fails on any later call.
    this.target = null;

    target.rLayout = null;
    target.imgUser = null;
    target.tvOperator = null;
    target.tvOut = null;
    target.tvUser = null;
    target.tvDate = null;
  }
}
