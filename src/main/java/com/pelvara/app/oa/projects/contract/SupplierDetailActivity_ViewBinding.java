/*
 * Fills the ten view fields of SupplierDetailActivity from source and nulls them in unbind. Eight
 * are GeneralSingleItemView rows, one is a TextView for the remark and one is a LinearLayout for
 * contacts. Each lookup throws if its id is absent or the view has another class, so the layout
 * must hold all ten. The activity must be bound before bindLabels and bindContent run, since both
 * use these fields.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;

public class SupplierDetailActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind, which sets it to null to mark the binding as cleared.
   */
  private SupplierDetailActivity target;

  @UiThread
  public SupplierDetailActivity_ViewBinding(SupplierDetailActivity target, View source) {
    this.target = target;

    // Ids map to fields one to one. supplier_type1 goes to supplierType1, whose content comes from
    // the record's supplierType.
    target.supplierName = Utils.findRequiredViewAsType(source, R.id.supplier_name, "field 'supplierName'", GeneralSingleItemView.class);
    target.supplierNumber = Utils.findRequiredViewAsType(source, R.id.supplier_number, "field 'supplierNumber'", GeneralSingleItemView.class);
    target.supplierType = Utils.findRequiredViewAsType(source, R.id.supplier_type, "field 'supplierType'", GeneralSingleItemView.class);
    target.supplierType1 = Utils.findRequiredViewAsType(source, R.id.supplier_type1, "field 'supplierType1'", GeneralSingleItemView.class);
    target.supplierTel = Utils.findRequiredViewAsType(source, R.id.supplier_tel, "field 'supplierTel'", GeneralSingleItemView.class);
    target.supplierIdc = Utils.findRequiredViewAsType(source, R.id.supplier_idc, "field 'supplierIdc'", GeneralSingleItemView.class);
    target.supplierBack = Utils.findRequiredViewAsType(source, R.id.supplier_back, "field 'supplierBack'", GeneralSingleItemView.class);
    target.supplierBackId = Utils.findRequiredViewAsType(source, R.id.supplier_back_id, "field 'supplierBackId'", GeneralSingleItemView.class);
    target.supplierRemark = Utils.findRequiredViewAsType(source, R.id.supplier_remark, "field 'supplierRemark'", TextView.class);
    target.contactsContainer = Utils.findRequiredViewAsType(source, R.id.contactsContainer, "field 'contactsContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SupplierDetailActivity target = this.target;
    // A second call throws IllegalStateException instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are nulled; the activity's customer and type are left untouched.
    target.supplierName = null;
    target.supplierNumber = null;
    target.supplierType = null;
    target.supplierType1 = null;
    target.supplierTel = null;
    target.supplierIdc = null;
    target.supplierBack = null;
    target.supplierBackId = null;
    target.supplierRemark = null;
    target.contactsContainer = null;
  }
}
