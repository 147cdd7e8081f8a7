/*
 * Fills five fields of the target in the constructor, three buttons and two edit fields, and nulls
 * those same five in unbind. No listeners are attached, so the only clean-up is clearing the
 * fields. The binding keeps nothing but the target, so a second unbind finds it null and throws.
 */
package com.pelvara.lib.account.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.lib.account.R;

/**
 * Binds the views of DebugChangeEnvActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class DebugChangeEnvActivity_ViewBinding implements Unbinder {
  private DebugChangeEnvActivity target;

  @UiThread
  public DebugChangeEnvActivity_ViewBinding(DebugChangeEnvActivity target, View source) {
    // Kept so that unbind can reach the fields and can tell when the bindings have already been
    // cleared.
    this.target = target;

    target.releaseBtn = Utils.findRequiredViewAsType(source, R.id.releasebtn, "field 'releaseBtn'", Button.class);
    target.testBtn = Utils.findRequiredViewAsType(source, R.id.testbtn, "field 'testBtn'", Button.class);
    target.goBtn = Utils.findRequiredViewAsType(source, R.id.gobtn, "field 'goBtn'", Button.class);
    target.mApiServerPortEdt = Utils.findRequiredViewAsType(source, R.id.edit_apiserver_port, "field 'mApiServerPortEdt'", EditText.class);
    target.mMqttIpEdt = Utils.findRequiredViewAsType(source, R.id.edit_mqtt_ip, "field 'mMqttIpEdt'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugChangeEnvActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are, so any later call hits the check above and throws.
    this.target = null;

    target.releaseBtn = null;
    target.testBtn = null;
    target.goBtn = null;
    target.mApiServerPortEdt = null;
    target.mMqttIpEdt = null;
  }
}
