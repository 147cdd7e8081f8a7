/*
 * Connects the popup's thirteen @BindView fields to views in the inflated layout and later clears
 * them. The constructor looks up each id in source with findRequiredView, which throws when an id
 * is absent and uses the field text in its message. This is why the popup's constructor can use
 * every field straight after binding. unbind sets the same fields and the target reference back to
 * null.
 */
package com.pelvara.app.oa.crm.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CustomerDetailAddPopupWindow_ViewBinding implements Unbinder {
  private CustomerDetailAddPopupWindow target;

  @UiThread
  public CustomerDetailAddPopupWindow_ViewBinding(CustomerDetailAddPopupWindow target,
      View source) {
    this.target = target;

    // The lookup order does not matter, because each field is assigned independently from the same
    // source view.
    target.tvCreateTitle = Utils.findRequiredView(source, R.id.tv_create_title, "field 'tvCreateTitle'");
    target.btnAddComment = Utils.findRequiredView(source, R.id.view_add_comment, "field 'btnAddComment'");
    target.btnAddReport = Utils.findRequiredView(source, R.id.view_add_report, "field 'btnAddReport'");
    target.btnAddTask = Utils.findRequiredView(source, R.id.view_add_task, "field 'btnAddTask'");
    target.btnAddOutdoor = Utils.findRequiredView(source, R.id.view_add_outside, "field 'btnAddOutdoor'");
    target.btnAddSchedule = Utils.findRequiredView(source, R.id.view_add_schedule, "field 'btnAddSchedule'");
    target.tvFaskAddTitle = Utils.findRequiredView(source, R.id.tv_fast_add_title, "field 'tvFaskAddTitle'");
    target.btnAddOpportunity = Utils.findRequiredView(source, R.id.view_add_opportunity, "field 'btnAddOpportunity'");
    target.btnAddContact = Utils.findRequiredView(source, R.id.view_add_contact, "field 'btnAddContact'");
    target.btnAddContract = Utils.findRequiredView(source, R.id.view_add_contract, "field 'btnAddContract'");
    target.btnAddDeal = Utils.findRequiredView(source, R.id.view_add_deal, "field 'btnAddDeal'");
    target.btnAddOutdoorPlan = Utils.findRequiredView(source, R.id.view_add_outdoor_plan, "field 'btnAddOutdoorPlan'");
    target.btnClose = Utils.findRequiredView(source, R.id.tv_close, "field 'btnClose'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerDetailAddPopupWindow target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCreateTitle = null;
    target.btnAddComment = null;
    target.btnAddReport = null;
    target.btnAddTask = null;
    target.btnAddOutdoor = null;
    target.btnAddSchedule = null;
    target.tvFaskAddTitle = null;
    target.btnAddOpportunity = null;
    target.btnAddContact = null;
    target.btnAddContract = null;
    target.btnAddDeal = null;
    target.btnAddOutdoorPlan = null;
    target.btnClose = null;
  }
}
