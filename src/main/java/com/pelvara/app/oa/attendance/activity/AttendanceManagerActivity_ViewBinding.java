package com.pelvara.app.oa.attendance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;

/**
 * Binds the views of AttendanceManagerActivity by id. Every lookup is required, so a missing id or
 * a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AttendanceManagerActivity_ViewBinding implements Unbinder {
  private AttendanceManagerActivity target;

  @UiThread
  public AttendanceManagerActivity_ViewBinding(AttendanceManagerActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mViewWifiBreake = Utils.findRequiredView(source, R.id.tv_break_wifi, "field 'mViewWifiBreake'");
    target.mWifiConnectView = Utils.findRequiredView(source, R.id.tv_connect_wifi, "field 'mWifiConnectView'");
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.mEmpty_view, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mViewWifiBreake = null;
    target.mWifiConnectView = null;
    target.mEmptyView = null;
  }
}
