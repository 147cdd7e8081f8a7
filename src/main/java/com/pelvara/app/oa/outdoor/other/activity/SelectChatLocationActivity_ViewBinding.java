/*
 * Binds five views of the chat location screen. The constructor looks up three image buttons, a
 * swipe refresh view and a RecyclerView by id in source and stores each in the activity's fields,
 * and unbind sets all five back to null. No listeners are attached here, so taps must be wired by
 * the activity itself.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * Binds the views of SelectChatLocationActivity by id. Every lookup is required, so a missing id
 * or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class SelectChatLocationActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by the first unbind, so a second unbind throws.
   */
  private SelectChatLocationActivity target;

  @UiThread
  public SelectChatLocationActivity_ViewBinding(SelectChatLocationActivity target, View source) {
    this.target = target;

    // Ids and field names differ: for example, change_btn feeds mChangeMapBtn, so renaming either
    // side means updating this line.
    target.mChangeMapBtn = Utils.findRequiredViewAsType(source, R.id.change_btn, "field 'mChangeMapBtn'", ImageView.class);
    target.mHelpBtn = Utils.findRequiredViewAsType(source, R.id.help_btn, "field 'mHelpBtn'", ImageView.class);
    target.mLocateBtn = Utils.findRequiredViewAsType(source, R.id.locate_btn, "field 'mLocateBtn'", ImageView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mPoiListView = Utils.findRequiredViewAsType(source, R.id.poi_list, "field 'mPoiListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectChatLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChangeMapBtn = null;
    target.mHelpBtn = null;
    target.mLocateBtn = null;
    target.mSwipeRefreshView = null;
    target.mPoiListView = null;
  }
}
