/*
 * Connects ODModuleActivity's view fields to the views of a layout and releases them again. The
 * constructor looks up each field's view by id in the source view and stores it on the target;
 * unbind nulls every field and drops the target. Calling ButterKnife.bind(this) in the activity's
 * onCreate creates this binding.
 */
package com.pelvara.app.oa.outdoor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ODModuleActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private ODModuleActivity target;

  @UiThread
  public ODModuleActivity_ViewBinding(ODModuleActivity target, View source) {
    this.target = target;

    // A view that is missing, or not of the requested class, fails with an exception whose message
    // names the field.
    target.mFabButton = Utils.findRequiredViewAsType(source, R.id.mFabButton, "field 'mFabButton'", FloatingActionButton.class);
    // mFieldView, mOpenLinear, mPlanAllView and mOutdoorAllView are bound as plain View, so only
    // their presence is checked.
    target.mFieldView = Utils.findRequiredView(source, R.id.mFieldView, "field 'mFieldView'");
    target.mOpenLinear = Utils.findRequiredView(source, R.id.mOpenLinear, "field 'mOpenLinear'");
    target.mFieldOpenCountTV = Utils.findRequiredViewAsType(source, R.id.mFieldOpenCountTV, "field 'mFieldOpenCountTV'", TextView.class);
    target.mFieldCloseIV = Utils.findRequiredViewAsType(source, R.id.mFieldCloseIV, "field 'mFieldCloseIV'", ImageView.class);
    target.mFieldCloseCountTV = Utils.findRequiredViewAsType(source, R.id.mFieldCloseCountTV, "field 'mFieldCloseCountTV'", TextView.class);
    target.mAdminFieldStatus = Utils.findRequiredViewAsType(source, R.id.admin_field_status, "field 'mAdminFieldStatus'", ImageView.class);
    target.mPlanAllView = Utils.findRequiredView(source, R.id.mPlanAllView, "field 'mPlanAllView'");
    target.mPlanAllTV = Utils.findRequiredViewAsType(source, R.id.mPlanAllTV, "field 'mPlanAllTV'", TextView.class);
    target.mPlanView = Utils.findRequiredViewAsType(source, R.id.mPlanView, "field 'mPlanView'", LinearLayout.class);
    target.mOutdoorView = Utils.findRequiredViewAsType(source, R.id.mOutdoorView, "field 'mOutdoorView'", LinearLayout.class);
    target.mOutdoorAllView = Utils.findRequiredView(source, R.id.mOutdoorAllView, "field 'mOutdoorAllView'");
    target.mTotalCountTV = Utils.findRequiredViewAsType(source, R.id.total_count, "field 'mTotalCountTV'", TextView.class);
    target.mCompleteCountTV = Utils.findRequiredViewAsType(source, R.id.complete_count, "field 'mCompleteCountTV'", TextView.class);
    target.mCompletePecentTV = Utils.findRequiredViewAsType(source, R.id.complete_pecent, "field 'mCompletePecentTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ODModuleActivity target = this.target;
    // A second call to unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind any activity code that touches these fields gets null, so views must not be
    // used once bindings are cleared.
    target.mFabButton = null;
    target.mFieldView = null;
    target.mOpenLinear = null;
    target.mFieldOpenCountTV = null;
    target.mFieldCloseIV = null;
    target.mFieldCloseCountTV = null;
    target.mAdminFieldStatus = null;
    target.mPlanAllView = null;
    target.mPlanAllTV = null;
    target.mPlanView = null;
    target.mOutdoorView = null;
    target.mOutdoorAllView = null;
    target.mTotalCountTV = null;
    target.mCompleteCountTV = null;
    target.mCompletePecentTV = null;
  }
}
