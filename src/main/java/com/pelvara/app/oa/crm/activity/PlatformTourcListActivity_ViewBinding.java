package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of PlatformTourcListActivity by id. Every lookup is required, so a missing id or
 * a view of the wrong type fails at bind time; unbind clears them again.
 */
public class PlatformTourcListActivity_ViewBinding implements Unbinder {
  private PlatformTourcListActivity target;

  @UiThread
  public PlatformTourcListActivity_ViewBinding(PlatformTourcListActivity target, View source) {
    this.target = target;

    target.mLayoutGuideClue = Utils.findRequiredView(source, R.id.layout_guide_clue, "field 'mLayoutGuideClue'");
    target.mViewShadow = Utils.findRequiredView(source, R.id.view_shadow, "field 'mViewShadow'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlatformTourcListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutGuideClue = null;
    target.mViewShadow = null;
    target.mRecyclerView = null;
  }
}
