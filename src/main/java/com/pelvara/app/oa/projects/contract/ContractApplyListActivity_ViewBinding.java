package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ContractApplyListActivity by id. Every lookup is required, so a missing id or
 * a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ContractApplyListActivity_ViewBinding implements Unbinder {
  private ContractApplyListActivity target;

  @UiThread
  public ContractApplyListActivity_ViewBinding(ContractApplyListActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tab'", TabLayout.class);
    target.custom_title = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'custom_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractApplyListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tab = null;
    target.custom_title = null;
  }
}
