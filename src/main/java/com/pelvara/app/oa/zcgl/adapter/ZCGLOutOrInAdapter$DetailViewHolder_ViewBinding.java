/*
 * Binds a ZCGLOutOrInAdapter.DetailViewHolder to its three row views and releases them again. The
 * constructor fills lLayout, tvKey and tvValue by id and throws if any of them is missing or of
 * another class. unbind nulls the fields and may run only once.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ZCGLOutOrInAdapter$DetailViewHolder_ViewBinding implements Unbinder {
  private ZCGLOutOrInAdapter.DetailViewHolder target;

  @UiThread
  public ZCGLOutOrInAdapter$DetailViewHolder_ViewBinding(ZCGLOutOrInAdapter.DetailViewHolder target,
      View source) {
    this.target = target;

    target.lLayout = Utils.findRequiredViewAsType(source, R.id.lLayout, "field 'lLayout'", LinearLayout.class);
    target.tvKey = Utils.findRequiredViewAsType(source, R.id.tvKey, "field 'tvKey'", TextView.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tvValue, "field 'tvValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLOutOrInAdapter.DetailViewHolder target = this.target;
    // A null target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lLayout = null;
    target.tvKey = null;
    target.tvValue = null;
  }
}
