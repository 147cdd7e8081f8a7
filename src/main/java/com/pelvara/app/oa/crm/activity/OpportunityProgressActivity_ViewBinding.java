/*
 * Binds the opportunity progress screen's change card and list, and sends debounced clicks on the
 * card to the activity's changeProgress method. The binding holds the card view itself so that
 * unbind can remove that listener.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of OpportunityProgressActivity by id. Every lookup is required, so
 * a missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class OpportunityProgressActivity_ViewBinding implements Unbinder {
  private OpportunityProgressActivity target;

  /**
   * Kept apart from the activity's cvChange field, which unbind nulls before the listener is
   * removed.
   */
  private View viewCvChange;

  @UiThread
  public OpportunityProgressActivity_ViewBinding(final OpportunityProgressActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cv_change, "field 'cvChange' and method 'changeProgress'");
    target.cvChange = Utils.castView(view, R.id.cv_change, "field 'cvChange'", CardView.class);
    viewCvChange = view;
    // Repeat taps that arrive before the debouncer resets call changeProgress only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeProgress();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpportunityProgressActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cvChange = null;
    target.recyclerView = null;

    // Detaching the listener drops the reference to the activity that the card view held through
    // the listener.
    viewCvChange.setOnClickListener(null);
    viewCvChange = null;
  }
}
