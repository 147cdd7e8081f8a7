package com.pelvara.app.oa.outdoor.moudle.plan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * Binds the views of ODPlanListActivity by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class ODPlanListActivity_ViewBinding implements Unbinder {
  private ODPlanListActivity target;

  @UiThread
  public ODPlanListActivity_ViewBinding(ODPlanListActivity target, View source) {
    this.target = target;

    target.mDateTV = Utils.findRequiredViewAsType(source, R.id.mDateTV, "field 'mDateTV'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshView, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mDateView = Utils.findRequiredView(source, R.id.top_linear, "field 'mDateView'");
    target.mRightDateView = Utils.findRequiredView(source, R.id.mRightDateImg, "field 'mRightDateView'");
    target.mLeftDateView = Utils.findRequiredView(source, R.id.mLeftDateImg, "field 'mLeftDateView'");
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.mEmptyView, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ODPlanListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDateTV = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshView = null;
    target.mDateView = null;
    target.mRightDateView = null;
    target.mLeftDateView = null;
    target.mEmptyView = null;
  }
}
