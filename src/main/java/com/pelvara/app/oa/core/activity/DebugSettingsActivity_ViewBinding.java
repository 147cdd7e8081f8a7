/*
 * Binds DebugSettingsActivity's switch fields from a source view and forwards the chuck switch's
 * checked changes to onChuckCheckedChanged. unbind clears those fields and that listener. Every
 * lookup is required, so each listed id must be present in the source view.
 */
package com.pelvara.app.oa.core.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class DebugSettingsActivity_ViewBinding implements Unbinder {
  private DebugSettingsActivity target;

  /**
   * Kept so that unbind can remove the listener set on it.
   */
  private View viewChuckBtn;

  @UiThread
  public DebugSettingsActivity_ViewBinding(final DebugSettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or of the wrong type, naming the quoted
    // field in the message.
    target.mSCShowUpgradeDialog = Utils.findRequiredViewAsType(source, R.id.sc_show_upgrade_dialog, "field 'mSCShowUpgradeDialog'", SwitchCompat.class);
    target.mNomalMapSC = Utils.findRequiredViewAsType(source, R.id.nmap_btn, "field 'mNomalMapSC'", SwitchCompat.class);
    target.mBDLocationSC = Utils.findRequiredViewAsType(source, R.id.bmap_btn, "field 'mBDLocationSC'", SwitchCompat.class);
    target.mAMapLocationSC = Utils.findRequiredViewAsType(source, R.id.amap_btn, "field 'mAMapLocationSC'", SwitchCompat.class);
    target.mTencentLocationSC = Utils.findRequiredViewAsType(source, R.id.tmap_btn, "field 'mTencentLocationSC'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.chuck_btn, "method 'onChuckCheckedChanged'");
    viewChuckBtn = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onChuckCheckedChanged(buttonView, isChecked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugSettingsActivity target = this.target;
    // target is cleared first, so a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSCShowUpgradeDialog = null;
    target.mNomalMapSC = null;
    target.mBDLocationSC = null;
    target.mAMapLocationSC = null;
    target.mTencentLocationSC = null;

    ((CompoundButton) viewChuckBtn).setOnCheckedChangeListener(null);
    viewChuckBtn = null;
  }
}
