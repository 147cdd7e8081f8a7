/*
 * Connects the widget fields of RecordDetailActivity to views in an inflated layout, and later
 * clears them. The constructor looks up each view id in source and assigns the result to the
 * matching field, so the activity can use those fields only after this runs. unbind reverses that
 * by nulling the same fields. The activity held in target is the only state the two calls share,
 * and no click listeners are installed here.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;

public class RecordDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets this to null so that a second unbind can be
   * detected.
   */
  private RecordDetailActivity target;

  /**
   * Must run on the UI thread. Each lookup throws if the id is missing from source or, for the
   * typed lookups, if the view is not of the stated class. The quoted string names the field in
   * that error. A failure midway leaves the earlier fields assigned and the later ones unset.
   */
  @UiThread
  public RecordDetailActivity_ViewBinding(RecordDetailActivity target, View source) {
    this.target = target;

    target.llDefaultLayout = Utils.findRequiredViewAsType(source, R.id.llDefaultLayout, "field 'llDefaultLayout'", LinearLayout.class);
    target.llCustomerLayout = Utils.findRequiredViewAsType(source, R.id.llCustomerLayout, "field 'llCustomerLayout'", LinearLayout.class);
    target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", TextView.class);
    target.paymentFileContainer = Utils.findRequiredViewAsType(source, R.id.payment_file_container, "field 'paymentFileContainer'", LinearLayout.class);
    target.approvalRecord = Utils.findRequiredViewAsType(source, R.id.approval_record, "field 'approvalRecord'", GeneralSingleItemView.class);
    target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'layoutBottom'", RelativeLayout.class);
    // commentLayoutLine is fetched as a plain View with no type check, so any view class at this
    // id is accepted; the same holds for bottomRetract below.
    target.commentLayoutLine = Utils.findRequiredView(source, R.id.comment_layout_line, "field 'commentLayoutLine'");
    target.bottomDelete = Utils.findRequiredViewAsType(source, R.id.bottom_delete, "field 'bottomDelete'", TextView.class);
    target.bottomEdit = Utils.findRequiredViewAsType(source, R.id.bottom_edit, "field 'bottomEdit'", TextView.class);
    target.bottomReject = Utils.findRequiredViewAsType(source, R.id.bottom_reject, "field 'bottomReject'", TextView.class);
    target.bottomApproval = Utils.findRequiredViewAsType(source, R.id.bottom_approval, "field 'bottomApproval'", TextView.class);
    target.bottomAbolish = Utils.findRequiredViewAsType(source, R.id.bottom_abolish, "field 'bottomAbolish'", TextView.class);
    target.bottomRetract = Utils.findRequiredView(source, R.id.bottom_retract, "field 'bottomRetract'");
    target.paymentFileLayout = Utils.findRequiredViewAsType(source, R.id.payment_file_layout, "field 'paymentFileLayout'", LinearLayout.class);
    target.recordPicContainer = Utils.findRequiredViewAsType(source, R.id.record_pic_container, "field 'recordPicContainer'", ContractImageView.class);
    target.picLayout = Utils.findRequiredViewAsType(source, R.id.pic_layout, "field 'picLayout'", LinearLayout.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'photoView'", AvatarView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.tv_content11 = Utils.findRequiredViewAsType(source, R.id.tv_content11, "field 'tv_content11'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.contractLayout = Utils.findRequiredViewAsType(source, R.id.contract_layout, "field 'contractLayout'", RelativeLayout.class);
  }

  /**
   * Clears the binding once; a second call finds target null and throws IllegalStateException.
   * Because of CallSuper, an override must call this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    RecordDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding stops holding the activity; the local copy is still used to
    // null its fields below.
    this.target = null;

    // Every field assigned in the constructor is nulled here, 22 in all. A field added there needs
    // a matching line here, or the activity keeps its reference to that view.
    target.llDefaultLayout = null;
    target.llCustomerLayout = null;
    target.contractNote = null;
    target.paymentFileContainer = null;
    target.approvalRecord = null;
    target.layoutBottom = null;
    target.commentLayoutLine = null;
    target.bottomDelete = null;
    target.bottomEdit = null;
    target.bottomReject = null;
    target.bottomApproval = null;
    target.bottomAbolish = null;
    target.bottomRetract = null;
    target.paymentFileLayout = null;
    target.recordPicContainer = null;
    target.picLayout = null;
    target.photoView = null;
    target.username = null;
    target.date = null;
    target.tv_content11 = null;
    target.tvType = null;
    target.contractLayout = null;
  }
}
