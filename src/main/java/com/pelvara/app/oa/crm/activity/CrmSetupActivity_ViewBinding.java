/*
 * Assigns the four views of CrmSetupActivity's layout to its fields by id and clears them again in
 * unbind. Each lookup throws if the id is missing from source, and setupSelect must also be a
 * TextView. unbind throws IllegalStateException if called a second time.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CrmSetupActivity_ViewBinding implements Unbinder {
  private CrmSetupActivity target;

  @UiThread
  public CrmSetupActivity_ViewBinding(CrmSetupActivity target, View source) {
    this.target = target;

    target.setupSelect = Utils.findRequiredViewAsType(source, R.id.setup_select, "field 'setupSelect'", TextView.class);
    target.mViewPlatformSetting = Utils.findRequiredView(source, R.id.btn_crm_platform, "field 'mViewPlatformSetting'");
    target.mViewClearData = Utils.findRequiredView(source, R.id.clear_data_btn, "field 'mViewClearData'");
    target.mViewTakeCardSetting = Utils.findRequiredView(source, R.id.crm_setup_btn, "field 'mViewTakeCardSetting'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing this.target before the fields marks the binding as used, so a repeated call hits
    // the null check above.
    CrmSetupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setupSelect = null;
    target.mViewPlatformSetting = null;
    target.mViewClearData = null;
    target.mViewTakeCardSetting = null;
  }
}
