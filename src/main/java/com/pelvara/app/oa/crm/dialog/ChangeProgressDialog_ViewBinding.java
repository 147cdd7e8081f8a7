package com.pelvara.app.oa.crm.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of ChangeProgressDialog by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ChangeProgressDialog_ViewBinding implements Unbinder {
  private ChangeProgressDialog target;

  private View viewTvCancel;

  @UiThread
  public ChangeProgressDialog_ViewBinding(final ChangeProgressDialog target, View source) {
    this.target = target;

    View view;
    target.recyclerViewChange = Utils.findRequiredViewAsType(source, R.id.recyclerViewChange, "field 'recyclerViewChange'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'close'");
    viewTvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeProgressDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewChange = null;

    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
  }
}
