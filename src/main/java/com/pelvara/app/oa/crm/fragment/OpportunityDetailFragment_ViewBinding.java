/*
 * Links OpportunityDetailFragment's five view fields to views in its inflated layout and clears
 * them again. The constructor looks up each id in the source view and assigns the result to the
 * fragment. unbind nulls the same fields and drops the fragment reference.
 */
package com.pelvara.app.oa.crm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.items.CommonItemView;

public class OpportunityDetailFragment_ViewBinding implements Unbinder {
  private OpportunityDetailFragment target;

  @UiThread
  public OpportunityDetailFragment_ViewBinding(OpportunityDetailFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type.
    target.itemExpectedAmount = Utils.findRequiredViewAsType(source, R.id.item_expected_amount, "field 'itemExpectedAmount'", CommonItemView.class);
    target.itemExpectedTime = Utils.findRequiredViewAsType(source, R.id.item_expected_time, "field 'itemExpectedTime'", CommonItemView.class);
    target.itemLevel = Utils.findRequiredViewAsType(source, R.id.item_level, "field 'itemLevel'", CommonItemView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.layoutCustomParent = Utils.findRequiredViewAsType(source, R.id.layout_custom_parent, "field 'layoutCustomParent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpportunityDetailFragment target = this.target;
    // A second unbind call throws, because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemExpectedAmount = null;
    target.itemExpectedTime = null;
    target.itemLevel = null;
    target.content = null;
    target.layoutCustomParent = null;
  }
}
