/*
 * Connects a ZCGLListAdapter.ZCGLViewHolder to the ten views of its row layout and undoes that on
 * request. The constructor finds each view by id under the source view and assigns it to the
 * holder field of the same name. unbind nulls those fields and forgets the holder. unbind is valid
 * once, after construction.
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

public class ZCGLListAdapter$ZCGLViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind. A later unbind call checks this field to refuse a second run.
   */
  private ZCGLListAdapter.ZCGLViewHolder target;

  @UiThread
  public ZCGLListAdapter$ZCGLViewHolder_ViewBinding(ZCGLListAdapter.ZCGLViewHolder target, View source) {
    this.target = target;

    // If any id is missing from source or names a view of another class, the lookup throws with
    // the quoted field name in its message, and construction stops there.
    target.rLayout = Utils.findRequiredViewAsType(source, R.id.rLayout, "field 'rLayout'", RelativeLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvItemSpecificName = Utils.findRequiredViewAsType(source, R.id.tvItemSpecificName, "field 'tvItemSpecificName'", TextView.class);
    target.tvModel = Utils.findRequiredViewAsType(source, R.id.tvModel, "field 'tvModel'", TextView.class);
    target.tvAvailable = Utils.findRequiredViewAsType(source, R.id.tvAvailable, "field 'tvAvailable'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tvAmount, "field 'tvAmount'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tvRight, "field 'tvRight'", TextView.class);
    target.tvIn = Utils.findRequiredViewAsType(source, R.id.tvIn, "field 'tvIn'", TextView.class);
    target.tvOut = Utils.findRequiredViewAsType(source, R.id.tvOut, "field 'tvOut'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLListAdapter.ZCGLViewHolder target = this.target;
    // Guards against unbinding twice. The second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields keeps the holder from holding the views after the binding is released.
    target.rLayout = null;
    target.tvName = null;
    target.tvItemSpecificName = null;
    target.tvModel = null;
    target.tvAvailable = null;
    target.tvTotal = null;
    target.tvAmount = null;
    target.tvRight = null;
    target.tvIn = null;
    target.tvOut = null;
  }
}
