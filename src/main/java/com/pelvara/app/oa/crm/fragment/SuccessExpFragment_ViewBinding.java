/*
 * Looks up five views of the fragment inside the given source view and stores them in its fields;
 * unbind nulls them and releases the target. No click listeners are attached here, so only the
 * field references need clearing, and a second unbind throws IllegalStateException.
 */
package com.pelvara.app.oa.crm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of SuccessExpFragment by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class SuccessExpFragment_ViewBinding implements Unbinder {
  private SuccessExpFragment target;

  @UiThread
  public SuccessExpFragment_ViewBinding(SuccessExpFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_success_customer, "field 'mRecyclerView'", RecyclerView.class);
    // The empty view and the selected-mode view are bound as plain View with no type check, so
    // their layout views may be any View subclass.
    target.mEmptyView = Utils.findRequiredView(source, R.id.layout_empty, "field 'mEmptyView'");
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mTvSelectedMode = Utils.findRequiredView(source, R.id.tv_selected_mode, "field 'mTvSelectedMode'");
    target.mTvBusinessSearch = Utils.findRequiredViewAsType(source, R.id.tv_business_search, "field 'mTvBusinessSearch'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuccessExpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a second unbind fail at the guard rather than clear
    // the fields twice.
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mIvBack = null;
    target.mTvSelectedMode = null;
    target.mTvBusinessSearch = null;
  }
}
