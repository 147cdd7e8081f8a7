/*
 * Connects AgoraManagerActivity's list, its confirm text and the confirm text's container to
 * fields, and sends taps on the confirm text to ok. unbind clears the fields and the listener
 * once; calling it again throws.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of AgoraManagerActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AgoraManagerActivity_ViewBinding implements Unbinder {
  private AgoraManagerActivity target;

  private View viewTvOk;

  @UiThread
  public AgoraManagerActivity_ViewBinding(final AgoraManagerActivity target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    // The confirm view is looked up once and used both as a field and as the click target. The
    // description names both, for the error message raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tv_ok' and method 'ok'");
    // castView fails at bind time if the view under tv_ok is not a TextView.
    target.tv_ok = Utils.castView(view, R.id.tv_ok, "field 'tv_ok'", TextView.class);
    viewTvOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok(v);
      }
    });
    target.ll_ok = Utils.findRequiredViewAsType(source, R.id.ll_ok, "field 'll_ok'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgoraManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.tv_ok = null;
    target.ll_ok = null;

    // The listener is detached through the saved view, which still works after the activity's
    // tv_ok field has been nulled.
    viewTvOk.setOnClickListener(null);
    viewTvOk = null;
  }
}
