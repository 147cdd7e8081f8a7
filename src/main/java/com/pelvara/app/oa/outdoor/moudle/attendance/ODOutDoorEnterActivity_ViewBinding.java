/*
 * Butter Knife-style binding for ODOutDoorEnterActivity: the constructor looks up each required
 * view in source and stores it on the activity, and unbind nulls those fields so the views are not
 * held after the screen goes away.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ODOutDoorEnterActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ODOutDoorEnterActivity_ViewBinding implements Unbinder {
  private ODOutDoorEnterActivity target;

  @UiThread
  public ODOutDoorEnterActivity_ViewBinding(ODOutDoorEnterActivity target, View source) {
    this.target = target;

    // These three are bound as plain View without a cast, so any view type under these ids is
    // accepted.
    target.mOutDoor = Utils.findRequiredView(source, R.id.mOutDoor, "field 'mOutDoor'");
    target.mOutIn = Utils.findRequiredView(source, R.id.mOutIn, "field 'mOutIn'");
    target.mOutPlan = Utils.findRequiredView(source, R.id.mOutPlan, "field 'mOutPlan'");
    // The field name differs from its id, so renaming the layout id means updating it here.
    target.mFabClose = Utils.findRequiredViewAsType(source, R.id.mCloseText, "field 'mFabClose'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ODOutDoorEnterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind throws instead of clearing
    // twice.
    this.target = null;

    target.mOutDoor = null;
    target.mOutIn = null;
    target.mOutPlan = null;
    target.mFabClose = null;
    target.mTitle = null;
    target.mRootView = null;
  }
}
