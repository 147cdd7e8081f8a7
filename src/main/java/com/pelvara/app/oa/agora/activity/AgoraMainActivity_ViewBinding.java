package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of AgoraMainActivity by id. Every lookup is required, so a missing
 * id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AgoraMainActivity_ViewBinding implements Unbinder {
  private AgoraMainActivity target;

  private View viewFabButton;

  @UiThread
  public AgoraMainActivity_ViewBinding(final AgoraMainActivity target, View source) {
    this.target = target;

    View view;
    target.tab = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tab'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.fab_button, "method 'create'");
    viewFabButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.create(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AgoraMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tab = null;
    target.viewPager = null;

    viewFabButton.setOnClickListener(null);
    viewFabButton = null;
  }
}
