/*
 * Connects AttendenceSelfFragment's thirteen fields to its layout and hooks five views to click
 * handlers: over, normal, error, show-all and time select. Each of those five comes from one
 * lookup that is type-checked with castView, stored in a fragment field and also kept in a private
 * field for unbind. Each listener captures the final target and calls a no-argument method, so the
 * fragment is not told which view was tapped. unbind nulls the fragment's fields first, then
 * removes each listener, and a repeat call throws.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of AttendenceSelfFragment by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AttendenceSelfFragment_ViewBinding implements Unbinder {
  private AttendenceSelfFragment target;

  /**
   * These five views mirror the clickable widgets so unbind can still reach them after the
   * fragment's fields are nulled.
   */
  private View viewOverBtn;

  private View viewNormalBtn;

  private View viewErrorBtn;

  private View viewShowAllBtn;

  private View viewTimeBtn;

  @UiThread
  public AttendenceSelfFragment_ViewBinding(final AttendenceSelfFragment target, View source) {
    this.target = target;

    // One local is reused for each lookup that also gets a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.over_btn, "field 'overBtn' and method 'onClickOver'");
    target.overBtn = Utils.castView(view, R.id.over_btn, "field 'overBtn'", LinearLayout.class);
    viewOverBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOver();
      }
    });
    view = Utils.findRequiredView(source, R.id.normal_btn, "field 'normalBtn' and method 'onClickNormal'");
    target.normalBtn = Utils.castView(view, R.id.normal_btn, "field 'normalBtn'", LinearLayout.class);
    viewNormalBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNormal();
      }
    });
    view = Utils.findRequiredView(source, R.id.error_btn, "field 'errorBtn' and method 'onClickError'");
    target.errorBtn = Utils.castView(view, R.id.error_btn, "field 'errorBtn'", LinearLayout.class);
    viewErrorBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickError();
      }
    });
    // The show_all_btn id feeds a field named selfAllBtn and the handler onClickShowAll; the names
    // differ, so match on the id when changing the layout.
    view = Utils.findRequiredView(source, R.id.show_all_btn, "field 'selfAllBtn' and method 'onClickShowAll'");
    target.selfAllBtn = Utils.castView(view, R.id.show_all_btn, "field 'selfAllBtn'", LinearLayout.class);
    viewShowAllBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShowAll();
      }
    });
    target.upArrow = Utils.findRequiredViewAsType(source, R.id.up_arrow, "field 'upArrow'", ImageView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    // timeSelectBtn is a TextView, unlike the four LinearLayout buttons, so the layout must keep
    // time_btn as a TextView or castView throws.
    view = Utils.findRequiredView(source, R.id.time_btn, "field 'timeSelectBtn' and method 'onClickTimeSelect'");
    target.timeSelectBtn = Utils.castView(view, R.id.time_btn, "field 'timeSelectBtn'", TextView.class);
    viewTimeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTimeSelect();
      }
    });
    // The counter fields take the attendance_* ids, not the *_btn ids that carry the listeners, so
    // a counter view and its tab button are separate views.
    target.normalCountTv = Utils.findRequiredViewAsType(source, R.id.attendance_normal, "field 'normalCountTv'", TextView.class);
    target.errorCountTv = Utils.findRequiredViewAsType(source, R.id.attendance_error, "field 'errorCountTv'", TextView.class);
    target.overCountTv = Utils.findRequiredViewAsType(source, R.id.attendance_over, "field 'overCountTv'", TextView.class);
    target.processBar = Utils.findRequiredViewAsType(source, R.id.process_bar, "field 'processBar'", ProgressBar.class);
    // This id is emptyview with no underscore, unlike empty_view in HrmContactListActivity's
    // binding, so the two layouts do not share this id.
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyView'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendenceSelfFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.overBtn = null;
    target.normalBtn = null;
    target.errorBtn = null;
    target.selfAllBtn = null;
    target.upArrow = null;
    target.contentLayout = null;
    target.timeSelectBtn = null;
    target.normalCountTv = null;
    target.errorCountTv = null;
    target.overCountTv = null;
    target.processBar = null;
    target.emptyView = null;
    target.recyclerView = null;

    // Setting each listener to null drops the anonymous listener, and with it the captured
    // fragment, so the view no longer holds the fragment.
    viewOverBtn.setOnClickListener(null);
    viewOverBtn = null;
    viewNormalBtn.setOnClickListener(null);
    viewNormalBtn = null;
    viewErrorBtn.setOnClickListener(null);
    viewErrorBtn = null;
    viewShowAllBtn.setOnClickListener(null);
    viewShowAllBtn = null;
    viewTimeBtn.setOnClickListener(null);
    viewTimeBtn = null;
  }
}
