/*
 * Wires ApplicationActivity's four annotated view fields to views found under a source view, and
 * clears them again on unbind. Each lookup is required, so a missing id or a wrong view type fails
 * in the constructor instead of later.
 */
package com.pelvara.app.oa.application;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.sortablegridview.MyScrollView;
import com.pelvara.app.oa.work.view.WorkbenchGridView;

public class ApplicationActivity_ViewBinding implements Unbinder {
  private ApplicationActivity target;

  @UiThread
  public ApplicationActivity_ViewBinding(ApplicationActivity target, View source) {
    this.target = target;

    target.mWorkbenchGridView = Utils.findRequiredViewAsType(source, R.id.office_app_grid, "field 'mWorkbenchGridView'", WorkbenchGridView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroller_id, "field 'scrollView'", MyScrollView.class);
    target.layoutMoreApp = Utils.findRequiredViewAsType(source, R.id.layout_more_app, "field 'layoutMoreApp'", FrameLayout.class);
    target.llBannerLayout = Utils.findRequiredViewAsType(source, R.id.llBannerLayout, "field 'llBannerLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplicationActivity target = this.target;
    // unbind works once: the target is dropped before its fields are nulled, and a second call
    // throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWorkbenchGridView = null;
    target.scrollView = null;
    target.layoutMoreApp = null;
    target.llBannerLayout = null;
  }
}
