/*
 * Links each view field of ContactDetailFragment to the matching view in an inflated layout, and
 * clears those fields again. The constructor looks up every id in the source view and requires a
 * view of the declared type. unbind then drops both the fragment reference and every field, so the
 * fragment stops holding views of a destroyed layout.
 */
package com.pelvara.app.oa.crm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmCustomShowText;
import com.lanritor.contact.UserDetailPhoneView;

public class ContactDetailFragment_ViewBinding implements Unbinder {
  private ContactDetailFragment target;

  @UiThread
  public ContactDetailFragment_ViewBinding(ContactDetailFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // appears in that error.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", CrmCustomShowText.class);
    target.tvCustomer = Utils.findRequiredViewAsType(source, R.id.tv_customer, "field 'tvCustomer'", CrmCustomShowText.class);
    target.tvDepartment = Utils.findRequiredViewAsType(source, R.id.tv_department, "field 'tvDepartment'", CrmCustomShowText.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", CrmCustomShowText.class);
    target.contactPhoneView = Utils.findRequiredViewAsType(source, R.id.contact_phone_view, "field 'contactPhoneView'", UserDetailPhoneView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", CrmCustomShowText.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", CrmCustomShowText.class);
    target.myDefineViewParent = Utils.findRequiredViewAsType(source, R.id.my_define_view_parent, "field 'myDefineViewParent'", LinearLayout.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", CrmCustomShowText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactDetailFragment target = this.target;
    // The target is cleared before the fields, so a second unbind call fails here instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field bound in the constructor is nulled here; a field added there must also be added
    // here.
    target.tvName = null;
    target.tvCustomer = null;
    target.tvDepartment = null;
    target.tvTitle = null;
    target.contactPhoneView = null;
    target.tvEmail = null;
    target.tvAddress = null;
    target.myDefineViewParent = null;
    target.tvDesc = null;
  }
}
