/*
 * Wires the views of MailCrmContactActivity's layout into its fields and routes clicks on the
 * confirm view to submitOk, in ButterKnife's binding style; unbind reverses this. The binding
 * holds the target and the confirm view until unbind, which may run only once.
 */
package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class MailCrmContactActivity_ViewBinding implements Unbinder {
  private MailCrmContactActivity target;

  private View viewSelectOk;

  @UiThread
  public MailCrmContactActivity_ViewBinding(final MailCrmContactActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: ButterKnife's Utils throws if the id is missing from the layout,
    // naming the field in the message.
    target.customTitle = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'customTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarLine = Utils.findRequiredView(source, R.id.toolbar_line, "field 'toolbarLine'");
    target.rvPermissionList = Utils.findRequiredViewAsType(source, R.id.rv_permission_list, "field 'rvPermissionList'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", CustomSwipeRefreshView.class);
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'emptyImage'", ImageView.class);
    target.tvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tvEmptyTitle'", TextView.class);
    target.tvEmptyHint = Utils.findRequiredViewAsType(source, R.id.tv_empty_hint, "field 'tvEmptyHint'", TextView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
    // The confirm view is kept in viewSelectOk as well as on the target, so unbind can still
    // detach its listener after the target's fields are cleared.
    view = Utils.findRequiredView(source, R.id.mSelectOk, "field 'mSelectOk' and method 'submitOk'");
    target.mSelectOk = view;
    viewSelectOk = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls submitOk once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitOk();
      }
    });
    target.selectParent = Utils.findRequiredView(source, R.id.selectParent, "field 'selectParent'");
    target.selectOk_txt = Utils.findRequiredViewAsType(source, R.id.selectOk_txt, "field 'selectOk_txt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailCrmContactActivity target = this.target;
    // target is nulled before the fields are, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitle = null;
    target.toolbar = null;
    target.toolbarLine = null;
    target.rvPermissionList = null;
    target.swipeLayout = null;
    target.emptyImage = null;
    target.tvEmptyTitle = null;
    target.tvEmptyHint = null;
    target.emptyView = null;
    target.mSelectOk = null;
    target.selectParent = null;
    target.selectOk_txt = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    viewSelectOk.setOnClickListener(null);
    viewSelectOk = null;
  }
}
