/*
 * Connects five ZCGLDetailActivity view fields to their views under the source view: the two
 * lists, the holder text, the issue/return button and the more-records link. unbind nulls all five
 * and forgets the activity.
 */
package com.pelvara.app.oa.zcgl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ZCGLDetailActivity_ViewBinding implements Unbinder {
  private ZCGLDetailActivity target;

  @UiThread
  public ZCGLDetailActivity_ViewBinding(ZCGLDetailActivity target, View source) {
    this.target = target;

    // Each lookup is required, so the layout must contain every one of these ids and each must
    // have the stated view type.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.tvUser = Utils.findRequiredViewAsType(source, R.id.tvUser, "field 'tvUser'", TextView.class);
    target.recyclerHistory = Utils.findRequiredViewAsType(source, R.id.recyclerHistory, "field 'recyclerHistory'", RecyclerView.class);
    target.tvOutOrReturn = Utils.findRequiredViewAsType(source, R.id.tvOutOrReturn, "field 'tvOutOrReturn'", TextView.class);
    target.tvMoreRecord = Utils.findRequiredViewAsType(source, R.id.tvMoreRecord, "field 'tvMoreRecord'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLDetailActivity target = this.target;
    // After one unbind target is null, so any later call throws rather than clearing fields a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.tvUser = null;
    target.recyclerHistory = null;
    target.tvOutOrReturn = null;
    target.tvMoreRecord = null;
  }
}
