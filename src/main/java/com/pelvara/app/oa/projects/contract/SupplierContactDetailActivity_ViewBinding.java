/*
 * Assigns the four view fields of the contact screen from source and nulls them again in unbind.
 * Each lookup throws if its id is missing or the view has another class. No listener is attached
 * here; the activity sets the dial button's click itself.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class SupplierContactDetailActivity_ViewBinding implements Unbinder {
  private SupplierContactDetailActivity target;

  @UiThread
  public SupplierContactDetailActivity_ViewBinding(SupplierContactDetailActivity target,
      View source) {
    this.target = target;

    target.tel = Utils.findRequiredViewAsType(source, R.id.tel, "field 'tel'", TextView.class);
    target.mobileBtn = Utils.findRequiredViewAsType(source, R.id.mobile_btn, "field 'mobileBtn'", ImageButton.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.supplierRemark = Utils.findRequiredViewAsType(source, R.id.supplier_remark, "field 'supplierRemark'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SupplierContactDetailActivity target = this.target;
    // unbind works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tel = null;
    target.mobileBtn = null;
    target.email = null;
    target.supplierRemark = null;
  }
}
