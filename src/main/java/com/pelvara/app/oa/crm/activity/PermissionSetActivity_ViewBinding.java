/*
 * Binds the permission settings screen's header (an avatar image and the user's name and
 * department) and three text views for customer, contact and contract permissions to the
 * activity's fields. Nothing is attached to the views, so unbind only clears the six fields and
 * the target.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views of PermissionSetActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class PermissionSetActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws IllegalStateException.
   */
  private PermissionSetActivity target;

  @UiThread
  public PermissionSetActivity_ViewBinding(PermissionSetActivity target, View source) {
    this.target = target;

    // The avatar must be a Fresco SimpleDraweeView. A plain ImageView under this id fails the type
    // check.
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", SimpleDraweeView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvName'", TextView.class);
    target.mTvDepartment = Utils.findRequiredViewAsType(source, R.id.tv_user_department, "field 'mTvDepartment'", TextView.class);
    target.mTvCustomerPermission = Utils.findRequiredViewAsType(source, R.id.tv_customer_permission, "field 'mTvCustomerPermission'", TextView.class);
    target.mTvContactPermission = Utils.findRequiredViewAsType(source, R.id.tv_contact_permission, "field 'mTvContactPermission'", TextView.class);
    target.mTvContractPermission = Utils.findRequiredViewAsType(source, R.id.tv_contract_permission, "field 'mTvContractPermission'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionSetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mTvName = null;
    target.mTvDepartment = null;
    target.mTvCustomerPermission = null;
    target.mTvContactPermission = null;
    target.mTvContractPermission = null;
  }
}
