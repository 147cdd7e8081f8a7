/*
 * Binds the attendance screen's layout views into AttendanceActivity's fields and routes their
 * taps back to the activity, in the form Butter Knife uses for a generated binder. The constructor
 * looks up each view by id in source and casts it where the field has a concrete type. It then
 * attaches a debouncing listener that forwards to target.click(v), or to target.uploadLastPunch()
 * for the upload button. Views with listeners are also kept in the binder's own fields so that
 * unbind() can detach them later. The constructor runs first and unbind() may run only once; it
 * clears every bound field and listener.
 */
package com.pelvara.app.oa.attendance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;

public class AttendanceActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared to null by unbind(); a null value is how unbind() detects a
   * second call.
   */
  private AttendanceActivity target;

  /**
   * Each view* field holds the same View that a listener was attached to, including ids with no
   * matching activity field such as mSwitchMap. This lets unbind() remove the listener without
   * another lookup.
   */
  private View viewChangeMapBtn;

  private View viewHelpBtn;

  private View viewReposition;

  private View viewLastPunch;

  private View viewResultUploadBtn;

  private View viewSignBtn;

  private View viewWifiInfo;

  private View viewUserBottomBar;

  private View viewSwitchMap;

  private View viewMyAttend;

  private View viewExceptAttend;

  private View viewManageAttend;

  @UiThread
  public AttendanceActivity_ViewBinding(AttendanceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the id is absent from source, and the
    // message uses the description string naming the field and method. A layout that lacks any of
    // these ids therefore fails at bind time rather than later with a null field.
    view = Utils.findRequiredView(source, R.id.mChangeMapBtn, "field 'mChangeMapBtn' and method 'click'");
    // castView checks that the found view really is an ImageView, so a layout that uses another
    // widget type for this id fails here with an exception naming the field.
    target.mChangeMapBtn = Utils.castView(view, R.id.mChangeMapBtn, "field 'mChangeMapBtn'", ImageView.class);
    viewChangeMapBtn = view;
    // DebouncingOnClickListener drops taps that arrive before it re-enables itself on the next
    // main-thread pass, so a quick double tap reaches click only once. click(v) receives the view
    // so the activity can branch on its id, because most buttons here share this one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mHelpBtn, "field 'mHelpBtn' and method 'click'");
    target.mHelpBtn = Utils.castView(view, R.id.mHelpBtn, "field 'mHelpBtn'", ImageView.class);
    viewHelpBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mReposition, "field 'mReposition' and method 'click'");
    target.mReposition = Utils.castView(view, R.id.mReposition, "field 'mReposition'", ImageView.class);
    viewReposition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    // These are plain lookups with a type check; these views get no click handling from the
    // binder.
    target.mMapContainer = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mMapContainer'", FrameLayout.class);
    target.mDay = Utils.findRequiredViewAsType(source, R.id.mDay, "field 'mDay'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.mLastPunchView, "field 'mLastPunchView' and method 'click'");
    // mLastPunchView is declared as a plain View, so no cast is needed and the found view is
    // stored directly.
    target.mLastPunchView = view;
    viewLastPunch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mTextViewLastTime = Utils.findRequiredViewAsType(source, R.id.mTextViewLastTime, "field 'mTextViewLastTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.result_upload_btn, "field 'mResultUploadBtn' and method 'uploadLastPunch'");
    target.mResultUploadBtn = Utils.castView(view, R.id.result_upload_btn, "field 'mResultUploadBtn'", TextView.class);
    viewResultUploadBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This is the one listener that calls uploadLastPunch() with no view argument instead of
        // click(v).
        target.uploadLastPunch();
      }
    });
    view = Utils.findRequiredView(source, R.id.signBtn, "field 'mSignBtn' and method 'click'");
    target.mSignBtn = Utils.castView(view, R.id.signBtn, "field 'mSignBtn'", RelativeLayout.class);
    viewSignBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mCurTime = Utils.findRequiredViewAsType(source, R.id.mCurTime, "field 'mCurTime'", TextView.class);
    target.mSignText = Utils.findRequiredViewAsType(source, R.id.mSignText, "field 'mSignText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mWifiInfo, "field 'mWifiInfo' and method 'click'");
    target.mWifiInfo = Utils.castView(view, R.id.mWifiInfo, "field 'mWifiInfo'", LinearLayout.class);
    viewWifiInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mSwitchMapText = Utils.findRequiredViewAsType(source, R.id.mSwitchMapText, "field 'mSwitchMapText'", TextView.class);
    target.mSwitchMapImage = Utils.findRequiredViewAsType(source, R.id.switch_map_img, "field 'mSwitchMapImage'", ImageView.class);
    target.mSignspanView = Utils.findRequiredViewAsType(source, R.id.mSignspanView, "field 'mSignspanView'", LinearLayout.class);
    target.mSignSpanTitle = Utils.findRequiredViewAsType(source, R.id.mSignSpanTitle, "field 'mSignSpanTitle'", TextView.class);
    target.mSignSpan = Utils.findRequiredViewAsType(source, R.id.mSignSpan, "field 'mSignSpan'", TextView.class);
    target.mAdminBottomBar = Utils.findRequiredViewAsType(source, R.id.admin_bottom_bar, "field 'mAdminBottomBar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.user_bottom_bar, "field 'mUserBottomBar' and method 'click'");
    target.mUserBottomBar = Utils.castView(view, R.id.user_bottom_bar, "field 'mUserBottomBar'", ImageView.class);
    viewUserBottomBar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.mEmpty_view, "field 'mEmptyView'", EmptyView.class);
    // This is an untyped lookup like mLastPunchView, but with no listener attached.
    target.mMaskView = Utils.findRequiredView(source, R.id.mask_layout, "field 'mMaskView'");
    // From here on, ids are bound only for their click handler and the activity has no field for
    // them. The binder's view* fields are the only reference kept to these views.
    view = Utils.findRequiredView(source, R.id.mSwitchMap, "method 'click'");
    viewSwitchMap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.myAttend, "method 'click'");
    viewMyAttend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mExceptAttend, "method 'click'");
    viewExceptAttend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mManageAttend, "method 'click'");
    viewManageAttend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before this.target is cleared so that the activity's fields can still be
    // nulled through it.
    AttendanceActivity target = this.target;
    // A second unbind() finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields lets the view tree be released even if the activity
    // object stays alive.
    target.mChangeMapBtn = null;
    target.mHelpBtn = null;
    target.mReposition = null;
    target.mMapContainer = null;
    target.mDay = null;
    target.mRecyclerView = null;
    target.mLastPunchView = null;
    target.mTextViewLastTime = null;
    target.mResultUploadBtn = null;
    target.mSignBtn = null;
    target.mCurTime = null;
    target.mSignText = null;
    target.mWifiInfo = null;
    target.mSwitchMapText = null;
    target.mSwitchMapImage = null;
    target.mSignspanView = null;
    target.mSignSpanTitle = null;
    target.mSignSpan = null;
    target.mAdminBottomBar = null;
    target.mUserBottomBar = null;
    target.mEmptyView = null;
    target.mMaskView = null;

    // Removing each listener drops the anonymous listener, which holds the activity through the
    // captured target, so the views stop referencing it. The view* field is cleared afterwards.
    viewChangeMapBtn.setOnClickListener(null);
    viewChangeMapBtn = null;
    viewHelpBtn.setOnClickListener(null);
    viewHelpBtn = null;
    viewReposition.setOnClickListener(null);
    viewReposition = null;
    viewLastPunch.setOnClickListener(null);
    viewLastPunch = null;
    viewResultUploadBtn.setOnClickListener(null);
    viewResultUploadBtn = null;
    viewSignBtn.setOnClickListener(null);
    viewSignBtn = null;
    viewWifiInfo.setOnClickListener(null);
    viewWifiInfo = null;
    viewUserBottomBar.setOnClickListener(null);
    viewUserBottomBar = null;
    viewSwitchMap.setOnClickListener(null);
    viewSwitchMap = null;
    viewMyAttend.setOnClickListener(null);
    viewMyAttend = null;
    viewExceptAttend.setOnClickListener(null);
    viewExceptAttend = null;
    viewManageAttend.setOnClickListener(null);
    viewManageAttend = null;
  }
}
