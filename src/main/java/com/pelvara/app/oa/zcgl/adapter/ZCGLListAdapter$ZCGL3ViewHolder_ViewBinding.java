/*
 * Connects a ZCGLListAdapter.ZCGL3ViewHolder to the views of its row layout and later releases
 * them. The constructor looks up each required view by id inside the source view and stores it in
 * the holder's matching public field. unbind clears those fields and this object's own reference,
 * so the holder stops keeping the views. unbind works only after the constructor has run and only
 * once per instance.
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

public class ZCGLListAdapter$ZCGL3ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. It becomes null once unbind has run, and that null is how a repeated
   * unbind is detected.
   */
  private ZCGLListAdapter.ZCGL3ViewHolder target;

  @UiThread
  public ZCGLListAdapter$ZCGL3ViewHolder_ViewBinding(ZCGLListAdapter.ZCGL3ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent under source or the
    // view is not of the given class. A row layout missing any of these nine views therefore
    // cannot be bound at all.
    target.rLayout = Utils.findRequiredViewAsType(source, R.id.rLayout, "field 'rLayout'", RelativeLayout.class);
    target.tvModel = Utils.findRequiredViewAsType(source, R.id.tvModel, "field 'tvModel'", TextView.class);
    target.tvItemSpecificName = Utils.findRequiredViewAsType(source, R.id.tvItemSpecificName, "field 'tvItemSpecificName'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvBatch = Utils.findRequiredViewAsType(source, R.id.tvBatch, "field 'tvBatch'", TextView.class);
    target.tvOperator = Utils.findRequiredViewAsType(source, R.id.tvOperator, "field 'tvOperator'", TextView.class);
    target.tvUser = Utils.findRequiredViewAsType(source, R.id.tvUser, "field 'tvUser'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tvRight, "field 'tvRight'", TextView.class);
    target.tvReturn = Utils.findRequiredViewAsType(source, R.id.tvReturn, "field 'tvReturn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLListAdapter.ZCGL3ViewHolder target = this.target;
    // A second call finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row views.
    target.rLayout = null;
    target.tvModel = null;
    target.tvItemSpecificName = null;
    target.tvName = null;
    target.tvBatch = null;
    target.tvOperator = null;
    target.tvUser = null;
    target.tvRight = null;
    target.tvReturn = null;
  }
}
