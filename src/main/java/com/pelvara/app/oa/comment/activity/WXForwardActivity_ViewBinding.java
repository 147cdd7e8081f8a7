/*
 * Connects WXForwardActivity's ButterKnife fields and its cancel handler to views in the inflated
 * layout. The constructor finds the grid and the cancel button, fails if either is missing, and
 * routes button clicks to the activity's onClick through a listener that ignores rapid repeat
 * taps. unbind reverses all of this and may be called only once.
 */
package com.pelvara.app.oa.comment.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class WXForwardActivity_ViewBinding implements Unbinder {
  private WXForwardActivity target;

  /**
   * Held so unbind can remove the click listener from the button.
   */
  private View cancelButtonView;

  @UiThread
  public WXForwardActivity_ViewBinding(final WXForwardActivity target, View source) {
    this.target = target;

    View view;
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    // The description string is used in the error message if the button is missing or has the
    // wrong type.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WXForwardActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.btnCancel = null;

    // Removing the listener breaks the button's link back to the activity through the anonymous
    // listener.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
