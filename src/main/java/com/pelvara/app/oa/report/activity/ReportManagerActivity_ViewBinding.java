package com.pelvara.app.oa.report.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ReportManagerActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ReportManagerActivity_ViewBinding implements Unbinder {
  private ReportManagerActivity target;

  @UiThread
  public ReportManagerActivity_ViewBinding(ReportManagerActivity target, View source) {
    this.target = target;

    target.mFrameContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mFrameContainer'", FrameLayout.class);
    target.mBtnDropDown = Utils.findRequiredView(source, R.id.drop_down_btn, "field 'mBtnDropDown'");
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrameContainer = null;
    target.mBtnDropDown = null;
    target.mViewPager = null;
    target.mTabLayout = null;
  }
}
