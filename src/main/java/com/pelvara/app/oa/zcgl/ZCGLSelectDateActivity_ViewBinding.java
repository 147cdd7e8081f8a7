/*
 * Connects the two date TextViews of the date screen to their fields from the inflated layout and
 * sets both back to null on unbind. A lookup fails if either view is missing from the layout.
 */
package com.pelvara.app.oa.zcgl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ZCGLSelectDateActivity_ViewBinding implements Unbinder {
  private ZCGLSelectDateActivity target;

  @UiThread
  public ZCGLSelectDateActivity_ViewBinding(ZCGLSelectDateActivity target, View source) {
    this.target = target;

    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLSelectDateActivity target = this.target;
    // unbind may run only once; after the first call the target is null and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStartTime = null;
    target.tvEndTime = null;
  }
}
