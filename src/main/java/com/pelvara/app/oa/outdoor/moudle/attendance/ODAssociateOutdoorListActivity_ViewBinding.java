/*
 * Connects the six view fields of ODAssociateOutdoorListActivity to views looked up by id under
 * the source view. Each required lookup throws if the view is missing or has the wrong type, and
 * the error message names the field. unbind sets the fields back to null so that the views are no
 * longer held. It may run only once: a second call throws IllegalStateException.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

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

public class ODAssociateOutdoorListActivity_ViewBinding implements Unbinder {
  private ODAssociateOutdoorListActivity target;

  @UiThread
  public ODAssociateOutdoorListActivity_ViewBinding(ODAssociateOutdoorListActivity target,
      View source) {
    this.target = target;

    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'mTitleView'", TextView.class);
    target.mSumView = Utils.findRequiredViewAsType(source, R.id.sum_select, "field 'mSumView'", TextView.class);
    // mSumLayout is used only as a plain View, so no type check is needed.
    target.mSumLayout = Utils.findRequiredView(source, R.id.sum_layout, "field 'mSumLayout'");
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ODAssociateOutdoorListActivity target = this.target;
    // A cleared target means unbind already ran, and a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, which marks this binder as
    // used.
    this.target = null;

    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mTitleView = null;
    target.mSumView = null;
    target.mSumLayout = null;
    target.mEmptyView = null;
  }
}
