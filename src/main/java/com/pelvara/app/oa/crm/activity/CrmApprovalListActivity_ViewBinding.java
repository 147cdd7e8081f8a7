/*
 * Wires the approval list screen's tab strip, pager, floating action button and title text to
 * views under a given root, and empties those four fields again in unbind.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of CrmApprovalListActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class CrmApprovalListActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is what makes a repeated unbind throw.
   */
  private CrmApprovalListActivity target;

  @UiThread
  public CrmApprovalListActivity_ViewBinding(CrmApprovalListActivity target, View source) {
    this.target = target;

    // Values are assigned straight into the activity's fields from another class, so those fields
    // cannot be private.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_viewPager, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_crm_approval, "field 'mViewPager'", ViewPager.class);
    target.mFloatActionBtn = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFloatActionBtn'", FloatingActionButton.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_text_with_icon, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CrmApprovalListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the guard above fires on any later call.
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mFloatActionBtn = null;
    target.mTitle = null;
  }
}
