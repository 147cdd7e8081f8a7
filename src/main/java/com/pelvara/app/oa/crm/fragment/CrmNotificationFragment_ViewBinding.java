/*
 * Finds CrmNotificationFragment's parent LinearLayout and setting view in a source view by id and
 * stores them in its fields. Either lookup throws if its view is missing. unbind sets both fields
 * back to null.
 */
package com.pelvara.app.oa.crm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CrmNotificationFragment_ViewBinding implements Unbinder {
  private CrmNotificationFragment target;

  @UiThread
  public CrmNotificationFragment_ViewBinding(CrmNotificationFragment target, View source) {
    this.target = target;

    target.layoutParent = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'layoutParent'", LinearLayout.class);
    target.viewSetting = Utils.findRequiredView(source, R.id.iv_setting, "field 'viewSetting'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CrmNotificationFragment target = this.target;
    // unbind can run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutParent = null;
    target.viewSetting = null;
  }
}
