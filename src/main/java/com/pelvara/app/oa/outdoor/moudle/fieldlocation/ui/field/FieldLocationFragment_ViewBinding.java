/*
 * Assigns FieldLocationFragment's fields from views found under source and attaches debounced
 * click handlers that call the fragment's clickTurnButton and clickWaveView. The two clickable
 * views are also kept in this object's own fields, so unbind can detach their listeners after it
 * has nulled the fragment's fields. The constructor is annotated to run on the UI thread. unbind
 * works once per binding; a second call throws IllegalStateException.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.LocationWaveView;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.PinnedHeaderListView;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * Binds the views and listeners of FieldLocationFragment by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class FieldLocationFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private FieldLocationFragment target;

  /**
   * Kept so unbind can remove the listener after target.mTurnOnBtn has been set to null.
   */
  private View viewTurnBtn;

  private View viewWaveview;

  @UiThread
  public FieldLocationFragment_ViewBinding(final FieldLocationFragment target, View source) {
    this.target = target;

    View view;
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.mEmptyView, "field 'mEmptyView'", EmptyView.class);
    // Finding and casting happen as separate steps so the same view object gets both the field and
    // the click listener; the description names both for the error message.
    view = Utils.findRequiredView(source, R.id.turn_btn, "field 'mTurnOnBtn' and method 'clickTurnButton'");
    target.mTurnOnBtn = Utils.castView(view, R.id.turn_btn, "field 'mTurnOnBtn'", ImageView.class);
    viewTurnBtn = view;
    // DebouncingOnClickListener ignores repeated taps that arrive in quick succession, so a burst
    // of taps calls clickTurnButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTurnButton();
      }
    });
    target.mIntroduText = Utils.findRequiredViewAsType(source, R.id.incro_text, "field 'mIntroduText'", TextView.class);
    // The PinnedHeaderListView field is bound under the mRecyclerView id.
    target.mHeaderListView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mHeaderListView'", PinnedHeaderListView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshView, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    view = Utils.findRequiredView(source, R.id.waveview, "field 'mLocationWaveView' and method 'clickWaveView'");
    target.mLocationWaveView = Utils.castView(view, R.id.waveview, "field 'mLocationWaveView'", LocationWaveView.class);
    viewWaveview = view;
    // Same pattern as the turn button: the wave view gets a debounced listener that calls
    // clickWaveView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickWaveView();
      }
    });
    target.mODMapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mODMapView'", ODMapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FieldLocationFragment target = this.target;
    // Rejects a second unbind of the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mTurnOnBtn = null;
    target.mIntroduText = null;
    target.mHeaderListView = null;
    target.mSwipeRefreshView = null;
    target.mLocationWaveView = null;
    target.mODMapView = null;

    // Listeners are removed so the views stop referring to the fragment through the anonymous
    // listeners.
    viewTurnBtn.setOnClickListener(null);
    viewTurnBtn = null;
    viewWaveview.setOnClickListener(null);
    viewWaveview = null;
  }
}
