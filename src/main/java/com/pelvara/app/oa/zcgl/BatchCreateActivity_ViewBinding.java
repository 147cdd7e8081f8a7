/*
 * Connects BatchCreateActivity's annotated view fields to the views in its layout and releases
 * them again. The constructor runs when the activity calls ButterKnife.bind; it looks up each
 * required view by id and type and assigns it to the target. unbind clears those fields and the
 * target, and it can run only once.
 */
package com.pelvara.app.oa.zcgl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class BatchCreateActivity_ViewBinding implements Unbinder {
  private BatchCreateActivity target;

  @UiThread
  public BatchCreateActivity_ViewBinding(BatchCreateActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing from the layout.
    target.llUser = Utils.findRequiredViewAsType(source, R.id.llUser, "field 'llUser'", LinearLayout.class);
    target.tvUser = Utils.findRequiredViewAsType(source, R.id.tvUser, "field 'tvUser'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    target.tvAdd = Utils.findRequiredViewAsType(source, R.id.tvAdd, "field 'tvAdd'", TextView.class);
    target.tvOut = Utils.findRequiredViewAsType(source, R.id.tvOut, "field 'tvOut'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BatchCreateActivity target = this.target;
    // A second unbind throws IllegalStateException because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llUser = null;
    target.tvUser = null;
    target.recycler = null;
    target.tvTotal = null;
    target.tvAdd = null;
    target.tvOut = null;
  }
}
