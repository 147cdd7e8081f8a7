/*
 * Connects AddKaoQinWifiActivity to its layout. The constructor writes five views into the
 * activity's fields and attaches debounced click listeners to ll_refresh and ll_btn_add, which
 * call initData and addKaoQinWifi. Neither clickable view is an activity field, so the binding
 * holds them itself. That lets unbind detach their listeners after it nulls the fields.
 */
package com.pelvara.app.oa.attendance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of AddKaoQinWifiActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AddKaoQinWifiActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first by unbind, so a null value here means unbind has
   * already run.
   */
  private AddKaoQinWifiActivity target;

  /**
   * Kept here because ll_refresh is bound to a method only, so the activity has no reference
   * through which unbind could remove its listener.
   */
  private View viewLlRefresh;

  private View viewLlBtnAdd;

  @UiThread
  public AddKaoQinWifiActivity_ViewBinding(final AddKaoQinWifiActivity target, View source) {
    this.target = target;

    View view;
    target.mShowWifiView = Utils.findRequiredView(source, R.id.show_wifi_view, "field 'mShowWifiView'");
    target.mEmptyView = Utils.findRequiredView(source, R.id.ll_empty_view, "field 'mEmptyView'");
    target.mTvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'mTvWifiName'", TextView.class);
    target.mTvMacAddress = Utils.findRequiredViewAsType(source, R.id.tv_mac_adress, "field 'mTvMacAddress'", TextView.class);
    target.mTvWifiName2 = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name2, "field 'mTvWifiName2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_refresh, "method 'initData'");
    viewLlRefresh = view;
    // The debouncing listener drops a click that arrives before its posted re-enable runs, so a
    // quick double tap calls initData once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.initData();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_btn_add, "method 'addKaoQinWifi'");
    viewLlBtnAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addKaoQinWifi();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddKaoQinWifiActivity target = this.target;
    // A second unbind fails here instead of touching views that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShowWifiView = null;
    target.mEmptyView = null;
    target.mTvWifiName = null;
    target.mTvMacAddress = null;
    target.mTvWifiName2 = null;

    // Clearing the listener drops the anonymous class, and with it the view's path back to the
    // activity.
    viewLlRefresh.setOnClickListener(null);
    viewLlRefresh = null;
    viewLlBtnAdd.setOnClickListener(null);
    viewLlBtnAdd = null;
  }
}
