/*
 * Construction fills three option rows, each bound as a plain View beside a CheckBox, plus two
 * dividers; unbind nulls all eight fields through the target held in between. A failing lookup
 * stops the remaining ones and leaves earlier fields set.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of SelectPermissionActivity by id. Every lookup is required, so a missing id or
 * a view of the wrong type fails at bind time; unbind clears them again.
 */
public class SelectPermissionActivity_ViewBinding implements Unbinder {
  private SelectPermissionActivity target;

  @UiThread
  public SelectPermissionActivity_ViewBinding(SelectPermissionActivity target, View source) {
    this.target = target;

    // Dividers and the option rows are untyped lookups, so any View type at these ids is accepted.
    target.mDivider1 = Utils.findRequiredView(source, R.id.view_divider1, "field 'mDivider1'");
    target.mBtnNo = Utils.findRequiredView(source, R.id.view_permission_no, "field 'mBtnNo'");
    // The check boxes are cast to CheckBox; a different widget at cbNo, cbAccess or cbEdit fails
    // the cast.
    target.mCbNo = Utils.findRequiredViewAsType(source, R.id.cbNo, "field 'mCbNo'", CheckBox.class);
    target.mDivider2 = Utils.findRequiredView(source, R.id.view_divider2, "field 'mDivider2'");
    target.mBtnAccess = Utils.findRequiredView(source, R.id.view_permission_access, "field 'mBtnAccess'");
    target.mCbAccess = Utils.findRequiredViewAsType(source, R.id.cbAccess, "field 'mCbAccess'", CheckBox.class);
    // The edit row has no divider of its own bound here; only view_divider1 and view_divider2
    // exist.
    target.mBtnEdit = Utils.findRequiredView(source, R.id.view_permission_edit, "field 'mBtnEdit'");
    target.mCbEdit = Utils.findRequiredViewAsType(source, R.id.cbEdit, "field 'mCbEdit'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectPermissionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so unbinding twice throws instead of clearing again.
    this.target = null;

    target.mDivider1 = null;
    target.mBtnNo = null;
    target.mCbNo = null;
    target.mDivider2 = null;
    target.mBtnAccess = null;
    target.mCbAccess = null;
    target.mBtnEdit = null;
    target.mCbEdit = null;
  }
}
