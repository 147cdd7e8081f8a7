/*
 * Connects OpportunityDetailActivity to its layout. The constructor looks up each required view by
 * id, casts it into the activity's fields, and attaches click listeners that call tv_title, fab,
 * customerBtn and progressClick. The views that carry a listener are also kept here so unbind can
 * detach them. unbind clears the fields and listeners, and it may run only once.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.CircleStepProgress;

public class OpportunityDetailActivity_ViewBinding implements Unbinder {
  private OpportunityDetailActivity target;

  /**
   * Kept only so that unbind can remove the listener set on each view; the activity has no field
   * for customerBtn or layout_progress.
   */
  private View tvTitleView;
  private View fabView;
  private View customerBtnView;
  private View progressLayoutView;

  @UiThread
  public OpportunityDetailActivity_ViewBinding(OpportunityDetailActivity target, View source) {
    this.target = target;

    View view;
    // The description names the field and method that need this id, and a missing view makes the
    // lookup fail with that text.
    view = Utils.findRequiredView(source, R.id.tv_title, "field 'mTitle' and method 'tv_title'");
    target.mTitle = Utils.castView(view, R.id.tv_title, "field 'mTitle'", TextView.class);
    tvTitleView = view;
    // DebouncingOnClickListener drops clicks that follow too quickly, so a double tap opens the
    // edit screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tv_title();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mCustomerName1 = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'mCustomerName1'", TextView.class);
    target.tv_progress = Utils.findRequiredViewAsType(source, R.id.opportunity_progress, "field 'tv_progress'", TextView.class);
    target.tv_progress_info = Utils.findRequiredViewAsType(source, R.id.opportunity_progress_info, "field 'tv_progress_info'", TextView.class);
    target.csp_progress = Utils.findRequiredViewAsType(source, R.id.csp_progress, "field 'csp_progress'", CircleStepProgress.class);
    target.progressStatus = Utils.findRequiredViewAsType(source, R.id.progressStatus, "field 'progressStatus'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'mActionBtn' and method 'fab'");
    target.mActionBtn = Utils.castView(view, R.id.fab, "field 'mActionBtn'", FloatingActionButton.class);
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fab();
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.customerBtn, "method 'customerBtn'");
    customerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.customerBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_progress, "method 'progressClick'");
    progressLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other three handlers, progressClick receives the clicked view.
        target.progressClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OpportunityDetailActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.title = null;
    target.mCustomerName1 = null;
    target.tv_progress = null;
    target.tv_progress_info = null;
    target.csp_progress = null;
    target.progressStatus = null;
    target.mActionBtn = null;
    target.tabLayout = null;
    target.viewPager = null;

    // Removing the listeners stops the views from calling into the activity after unbinding.
    tvTitleView.setOnClickListener(null);
    tvTitleView = null;
    fabView.setOnClickListener(null);
    fabView = null;
    customerBtnView.setOnClickListener(null);
    customerBtnView = null;
    progressLayoutView.setOnClickListener(null);
    progressLayoutView = null;
  }
}
