/*
 * Looks up each view of the contract info layout by its id and stores it in the matching field of
 * the fragment, and clears those fields again on unbind. The constructor needs the inflated layout
 * root as source, because each lookup is required and fails at once if the id is absent or the
 * view has another type. unbind works only once: it releases the target first, so a second call
 * throws instead of clearing twice.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;

public class ContractInfoFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; null after unbind, which is how a repeated unbind is
   * detected.
   */
  private ContractInfoFragment target;

  @UiThread
  public ContractInfoFragment_ViewBinding(ContractInfoFragment target, View source) {
    this.target = target;

    target.nestedScroll = Utils.findRequiredViewAsType(source, R.id.nestedScroll, "field 'nestedScroll'", NestedScrollView.class);
    target.llDefaultLayout = Utils.findRequiredViewAsType(source, R.id.llDefaultLayout, "field 'llDefaultLayout'", LinearLayout.class);
    target.llCustomerLayout = Utils.findRequiredViewAsType(source, R.id.llCustomerLayout, "field 'llCustomerLayout'", LinearLayout.class);
    target.contractApprovalRecord = Utils.findRequiredViewAsType(source, R.id.contract_approval_record, "field 'contractApprovalRecord'", GeneralSingleItemView.class);
    target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", TextView.class);
    target.contractTermsContainer = Utils.findRequiredViewAsType(source, R.id.contract_terms_container, "field 'contractTermsContainer'", ContractTermsView.class);
    target.contractTermsLayout = Utils.findRequiredViewAsType(source, R.id.contract_terms_layout, "field 'contractTermsLayout'", LinearLayout.class);
    target.contractFileContainer = Utils.findRequiredViewAsType(source, R.id.contract_file_container, "field 'contractFileContainer'", LinearLayout.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'photoView'", AvatarView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.userLayout = Utils.findRequiredViewAsType(source, R.id.user_layout, "field 'userLayout'", RelativeLayout.class);
    target.fileLayout = Utils.findRequiredViewAsType(source, R.id.file_layout, "field 'fileLayout'", LinearLayout.class);
    target.picLayout = Utils.findRequiredViewAsType(source, R.id.pic_layout, "field 'picLayout'", LinearLayout.class);
    // The field name and the layout id differ here: contractImageView is bound from
    // contract_pic_container.
    target.contractImageView = Utils.findRequiredViewAsType(source, R.id.contract_pic_container, "field 'contractImageView'", ContractImageView.class);
    target.terms_diget_completed = Utils.findRequiredViewAsType(source, R.id.terms_diget_completed, "field 'terms_diget_completed'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nestedScroll = null;
    target.llDefaultLayout = null;
    target.llCustomerLayout = null;
    target.contractApprovalRecord = null;
    target.contractNote = null;
    target.contractTermsContainer = null;
    target.contractTermsLayout = null;
    target.contractFileContainer = null;
    target.photoView = null;
    target.username = null;
    target.date = null;
    target.userLayout = null;
    target.fileLayout = null;
    target.picLayout = null;
    target.contractImageView = null;
    target.terms_diget_completed = null;
  }
}
