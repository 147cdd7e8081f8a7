/*
 * Looks up the five SwitchCompat toggles of the assistant settings screen in source and assigns
 * each one to the matching field of the activity. No listeners are attached here, so reacting to a
 * toggle is left to the activity.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of IntelligentAssistantSettingActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class IntelligentAssistantSettingActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind. The check in unbind turns a second call into an IllegalStateException.
   */
  private IntelligentAssistantSettingActivity target;

  @UiThread
  public IntelligentAssistantSettingActivity_ViewBinding(IntelligentAssistantSettingActivity target, View source) {
    this.target = target;

    // Binding stops at the first missing or mistyped id, so the switch fields after it stay unset.
    target.mSwitchAll = Utils.findRequiredViewAsType(source, R.id.switch_all, "field 'mSwitchAll'", SwitchCompat.class);
    target.mSwitchNearbyCustomer = Utils.findRequiredViewAsType(source, R.id.switch_nearby_customer, "field 'mSwitchNearbyCustomer'", SwitchCompat.class);
    target.mSwitchClue = Utils.findRequiredViewAsType(source, R.id.switch_clue, "field 'mSwitchClue'", SwitchCompat.class);
    target.mSwitchWeather = Utils.findRequiredViewAsType(source, R.id.switch_weather, "field 'mSwitchWeather'", SwitchCompat.class);
    target.mSwitchSuccessExp = Utils.findRequiredViewAsType(source, R.id.switch_success_exp, "field 'mSwitchSuccessExp'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntelligentAssistantSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to views of the released layout.
    target.mSwitchAll = null;
    target.mSwitchNearbyCustomer = null;
    target.mSwitchClue = null;
    target.mSwitchWeather = null;
    target.mSwitchSuccessExp = null;
  }
}
