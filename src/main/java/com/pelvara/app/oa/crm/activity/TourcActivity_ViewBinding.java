package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CustomerViewPager;

/**
 * Binds the views of TourcActivity by id. Every lookup is required, so a missing id or a view of
 * the wrong type fails at bind time; unbind clears them again.
 */
public class TourcActivity_ViewBinding implements Unbinder {
  private TourcActivity target;

  @UiThread
  public TourcActivity_ViewBinding(TourcActivity target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", CustomerViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TourcActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
