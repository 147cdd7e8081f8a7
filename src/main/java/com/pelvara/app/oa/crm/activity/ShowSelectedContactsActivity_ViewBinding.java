package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ShowSelectedContactsActivity by id. Every lookup is required, so a missing id
 * or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ShowSelectedContactsActivity_ViewBinding implements Unbinder {
  private ShowSelectedContactsActivity target;

  @UiThread
  public ShowSelectedContactsActivity_ViewBinding(ShowSelectedContactsActivity target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycleView_customer_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowSelectedContactsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRecyclerView = null;
  }
}
