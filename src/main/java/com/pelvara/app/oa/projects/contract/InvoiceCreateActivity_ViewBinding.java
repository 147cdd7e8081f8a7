/*
 * Connects the views of InvoiceCreateActivity to its fields, in the ButterKnife binding style. The
 * constructor looks up each view in source by its resource id and stores it, cast to the expected
 * type, in the matching field of the activity. unbind sets every one of those fields back to null
 * and drops the stored activity. Binding has to happen before the activity reads any of these
 * fields. unbind can run only once per binding object.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;

public class InvoiceCreateActivity_ViewBinding implements Unbinder {
  /**
   * This holds the activity whose fields are filled in. A null value marks the binding as already
   * cleared, which unbind checks.
   */
  private InvoiceCreateActivity target;

  /**
   * Every lookup here is required, so if a view is missing from source or has the wrong class, an
   * exception is thrown. Its message uses the quoted field description, for example "field
   * 'contractName'".
   */
  @UiThread
  public InvoiceCreateActivity_ViewBinding(InvoiceCreateActivity target, View source) {
    this.target = target;

    // The first four fields are GeneralItemView rows. The note is a plain EditText, and the
    // picture area is a ContractImageView.
    target.contractName = Utils.findRequiredViewAsType(source, R.id.contract_name, "field 'contractName'", GeneralItemView.class);
    target.invoiceAmount = Utils.findRequiredViewAsType(source, R.id.invoice_amount, "field 'invoiceAmount'", GeneralItemView.class);
    target.invoiceType = Utils.findRequiredViewAsType(source, R.id.invoice_type, "field 'invoiceType'", GeneralItemView.class);
    target.invoiceDate = Utils.findRequiredViewAsType(source, R.id.invoice_date, "field 'invoiceDate'", GeneralItemView.class);
    target.invoiceNote = Utils.findRequiredViewAsType(source, R.id.invoice_note, "field 'invoiceNote'", EditText.class);
    target.invoiceFileContainer = Utils.findRequiredViewAsType(source, R.id.invoice_file_container, "field 'invoiceFileContainer'", LinearLayout.class);
    target.invoiceFile = Utils.findRequiredViewAsType(source, R.id.invoice_file, "field 'invoiceFile'", LinearLayout.class);
    target.invoicePicContainer = Utils.findRequiredViewAsType(source, R.id.invoice_pic_container, "field 'invoicePicContainer'", ContractImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.contAmount = Utils.findRequiredViewAsType(source, R.id.contAmount, "field 'contAmount'", TextView.class);
    target.receicedAmount = Utils.findRequiredViewAsType(source, R.id.receicedAmount, "field 'receicedAmount'", TextView.class);
    // Two fields have similar names but come from different ids. invoiceAmount_Txt is read from
    // invoice_amount_txt, while invoiceAmountTxt is read from the invoiceAmount id.
    target.invoiceAmount_Txt = Utils.findRequiredViewAsType(source, R.id.invoice_amount_txt, "field 'invoiceAmount_Txt'", TextView.class);
    target.invoiceAmountTxt = Utils.findRequiredViewAsType(source, R.id.invoiceAmount, "field 'invoiceAmountTxt'", TextView.class);
    target.receivedInvoice_Txt = Utils.findRequiredViewAsType(source, R.id.received_invoice_txt, "field 'receivedInvoice_Txt'", TextView.class);
    target.receivedInvoice = Utils.findRequiredViewAsType(source, R.id.receivedInvoice, "field 'receivedInvoice'", TextView.class);
    target.llCustomerLayout = Utils.findRequiredViewAsType(source, R.id.llCustomerLayout, "field 'llCustomerLayout'", LinearLayout.class);
    target.contractDetail = Utils.findRequiredViewAsType(source, R.id.contract_detail, "field 'contractDetail'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvoiceCreateActivity target = this.target;
    // Calling unbind a second time finds target already null and throws, instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored reference is cleared first, so the binding no longer holds on to the activity
    // after this call.
    this.target = null;

    // Every field set in the constructor is set to null here, so the activity stops holding on to
    // those views.
    target.contractName = null;
    target.invoiceAmount = null;
    target.invoiceType = null;
    target.invoiceDate = null;
    target.invoiceNote = null;
    target.invoiceFileContainer = null;
    target.invoiceFile = null;
    target.invoicePicContainer = null;
    target.scrollView = null;
    target.contAmount = null;
    target.receicedAmount = null;
    target.invoiceAmount_Txt = null;
    target.invoiceAmountTxt = null;
    target.receivedInvoice_Txt = null;
    target.receivedInvoice = null;
    target.llCustomerLayout = null;
    target.contractDetail = null;
  }
}
