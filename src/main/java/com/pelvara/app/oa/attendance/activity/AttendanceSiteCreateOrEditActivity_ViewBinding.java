/*
 * Connects AttendanceSiteCreateOrEditActivity to its layout. Five views become typed fields, and
 * five views get debounced listeners that call onClickLocation, addLocation or onClickDistance on
 * the activity. onClickLocation is reached from three views (tv_site, tv_location and tv_right),
 * so any change to that handler affects all three. Each clickable view is also stored in a binding
 * field so unbind can detach its listener, including tv_right, which the activity has no field
 * for.
 */
package com.pelvara.app.oa.attendance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.widget.LocationTextView;

/**
 * Binds the views and listeners of AttendanceSiteCreateOrEditActivity by id. Every lookup is
 * required, so a missing id or a view of the wrong type fails at bind time; unbind clears them
 * again.
 */
public class AttendanceSiteCreateOrEditActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first by unbind, so a null value marks the bindings as released.
   */
  private AttendanceSiteCreateOrEditActivity target;

  private View viewTvSite;

  private View viewTvAddSite;

  private View viewRlDistance;

  private View viewTvLocation;

  /**
   * This is the only clickable view here with no matching activity field, so this reference is
   * unbind's only handle on it.
   */
  private View viewTvRight;

  @UiThread
  public AttendanceSiteCreateOrEditActivity_ViewBinding(final AttendanceSiteCreateOrEditActivity target, View source) {
    this.target = target;

    View view;
    // Looked up once and used both as the click host and, after the cast below, as the
    // LocationTextView field.
    view = Utils.findRequiredView(source, R.id.tv_site, "field 'mLocationText' and method 'onClickLocation'");
    // castView fails unless tv_site is a LocationTextView, so the layout must declare that view
    // type at this id.
    target.mLocationText = Utils.castView(view, R.id.tv_site, "field 'mLocationText'", LocationTextView.class);
    viewTvSite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLocation();
      }
    });
    // tv_add_site is both the mTextView field and the host that triggers addLocation.
    view = Utils.findRequiredView(source, R.id.tv_add_site, "field 'mTextView' and method 'addLocation'");
    target.mTextView = Utils.castView(view, R.id.tv_add_site, "field 'mTextView'", TextView.class);
    viewTvAddSite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addLocation();
      }
    });
    // The whole rl_distance row is the click target for onClickDistance, and it is also kept as
    // mDistanceView.
    view = Utils.findRequiredView(source, R.id.rl_distance, "field 'mDistanceView' and method 'onClickDistance'");
    target.mDistanceView = Utils.castView(view, R.id.rl_distance, "field 'mDistanceView'", RelativeLayout.class);
    viewRlDistance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDistance();
      }
    });
    // tv_distance gets no listener and is only a field, so clicks on the distance area reach
    // onClickDistance through rl_distance.
    target.mTextViewDistence = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'mTextViewDistence'", TextView.class);
    // tv_location is stored as a RelativeLayout field separate from mLocationText, yet clicks on
    // either one call the same onClickLocation.
    view = Utils.findRequiredView(source, R.id.tv_location, "field 'mLocationView' and method 'onClickLocation'");
    target.mLocationView = Utils.castView(view, R.id.tv_location, "field 'mLocationView'", RelativeLayout.class);
    viewTvLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLocation();
      }
    });
    // This view is bound by method only, so the activity holds no reference to it.
    view = Utils.findRequiredView(source, R.id.tv_right, "method 'onClickLocation'");
    viewTvRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLocation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceSiteCreateOrEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this line, a second unbind throws instead of nulling the fields again.
    this.target = null;

    target.mLocationText = null;
    target.mTextView = null;
    target.mDistanceView = null;
    target.mTextViewDistence = null;
    target.mLocationView = null;

    viewTvSite.setOnClickListener(null);
    viewTvSite = null;
    viewTvAddSite.setOnClickListener(null);
    viewTvAddSite = null;
    viewRlDistance.setOnClickListener(null);
    viewRlDistance = null;
    viewTvLocation.setOnClickListener(null);
    viewTvLocation = null;
    // All five stored views have now had their listeners removed, so none still holds the activity
    // after unbind.
    viewTvRight.setOnClickListener(null);
    viewTvRight = null;
  }
}
