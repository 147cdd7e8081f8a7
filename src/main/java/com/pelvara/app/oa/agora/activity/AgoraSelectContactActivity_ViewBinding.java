/*
 * Connects AgoraSelectContactActivity's guest and audience lists, their count labels and the
 * confirm text to fields. Taps on the confirm text go to ok through a debouncing listener. unbind
 * nulls each field and detaches the listener, and it throws if called a second time.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of AgoraSelectContactActivity by id. Every lookup is required, so
 * a missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AgoraSelectContactActivity_ViewBinding implements Unbinder {
  private AgoraSelectContactActivity target;

  private View viewTvOk;

  @UiThread
  public AgoraSelectContactActivity_ViewBinding(final AgoraSelectContactActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws at once if its id is missing or the view has another type, so a layout
    // change shows up when the screen opens, not on first use.
    target.rv_guest = Utils.findRequiredViewAsType(source, R.id.rv_guest, "field 'rv_guest'", RecyclerView.class);
    target.rv_audience = Utils.findRequiredViewAsType(source, R.id.rv_audience, "field 'rv_audience'", RecyclerView.class);
    target.tv_guest_number = Utils.findRequiredViewAsType(source, R.id.tv_guest_number, "field 'tv_guest_number'", TextView.class);
    target.tv_audience_number = Utils.findRequiredViewAsType(source, R.id.tv_audience_number, "field 'tv_audience_number'", TextView.class);
    // One lookup serves both the tv_ok field and the click listener.
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tv_ok' and method 'ok'");
    target.tv_ok = Utils.castView(view, R.id.tv_ok, "field 'tv_ok'", TextView.class);
    viewTvOk = view;
    // Taps that arrive before the main thread's next pass are dropped, so a double tap calls ok
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AgoraSelectContactActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind fail the check above.
    this.target = null;

    target.rv_guest = null;
    target.rv_audience = null;
    target.tv_guest_number = null;
    target.tv_audience_number = null;
    target.tv_ok = null;

    // viewTvOk lets the listener be removed without the activity's field, which has just been
    // cleared.
    viewTvOk.setOnClickListener(null);
    viewTvOk = null;
  }
}
