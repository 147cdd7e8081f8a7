package com.pelvara.app.oa.crm.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.GiftRainView;

/**
 * Binds the views and listeners of GiftDialog by id. Every lookup is required, so a missing id or
 * a view of the wrong type fails at bind time; unbind clears them again.
 */
public class GiftDialog_ViewBinding implements Unbinder {
  private GiftDialog target;

  private View viewGift;

  @UiThread
  public GiftDialog_ViewBinding(final GiftDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.gift, "field 'gift' and method 'gift'");
    target.gift = Utils.castView(view, R.id.gift, "field 'gift'", GiftRainView.class);
    viewGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gift(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gift = null;

    viewGift.setOnClickListener(null);
    viewGift = null;
  }
}
