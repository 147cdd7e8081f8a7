package com.pelvara.app.oa.outdoor.moudle.fieldlocation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ODFieldLocationActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ODFieldLocationActivity_ViewBinding implements Unbinder {
  private ODFieldLocationActivity target;

  @UiThread
  public ODFieldLocationActivity_ViewBinding(ODFieldLocationActivity target, View source) {
    this.target = target;

    target.mCustomTitle = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'mCustomTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ODFieldLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCustomTitle = null;
  }
}
