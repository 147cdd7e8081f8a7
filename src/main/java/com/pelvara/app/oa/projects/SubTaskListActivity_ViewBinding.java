/*
 * Fills five of the activity's view fields from the source view in the constructor and nulls the
 * same five in unbind. The target field is null after unbind, so unbinding twice throws instead of
 * silently clearing again.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;

/**
 * Binds the views of SubTaskListActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class SubTaskListActivity_ViewBinding implements Unbinder {
  private SubTaskListActivity target;

  @UiThread
  public SubTaskListActivity_ViewBinding(SubTaskListActivity target, View source) {
    this.target = target;

    // The layout id is recycleView while the field is recyclerView; the lookup goes by the id.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recyclerView'", RecyclerView.class);
    target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mTvProgress'", TextView.class);
    // The id is just "progress"; the lookup also checks that the view is a ProgressBar.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubTaskListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.mTvProgress = null;
    target.mProgressBar = null;
    target.mTvDesc = null;
    target.emptyView = null;
  }
}
