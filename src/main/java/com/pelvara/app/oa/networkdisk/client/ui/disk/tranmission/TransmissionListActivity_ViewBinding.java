/*
 * Wires the activity's tab layout field to the view with id tab_layout inside the given source
 * view, failing if that view is missing or of another type, and clears the field again on unbind.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class TransmissionListActivity_ViewBinding implements Unbinder {
  private TransmissionListActivity target;

  @UiThread
  public TransmissionListActivity_ViewBinding(TransmissionListActivity target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransmissionListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before clearing fields makes a second unbind throw instead of silently
    // repeating.
    this.target = null;

    target.mTabLayout = null;
  }
}
