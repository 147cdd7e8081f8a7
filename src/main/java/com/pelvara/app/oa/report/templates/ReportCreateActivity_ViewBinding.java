/*
 * Fills five fields of ReportCreateActivity from the given root: the body, the template field
 * container typed as TemplateAtomLayout, the header and tail areas, and the scroll view. unbind
 * drops the target and nulls the same five fields, and it may run only once.
 */
package com.pelvara.app.oa.report.templates;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ReportCreateActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ReportCreateActivity_ViewBinding implements Unbinder {
  private ReportCreateActivity target;

  @UiThread
  public ReportCreateActivity_ViewBinding(ReportCreateActivity target, View source) {
    this.target = target;

    target.body = Utils.findRequiredViewAsType(source, R.id.body, "field 'body'", LinearLayout.class);
    // The element_container id must belong to a TemplateAtomLayout in the layout, or this typed
    // lookup fails.
    target.container = Utils.findRequiredViewAsType(source, R.id.element_container, "field 'container'", TemplateAtomLayout.class);
    target.tails = Utils.findRequiredViewAsType(source, R.id.content_tail, "field 'tails'", LinearLayout.class);
    target.headers = Utils.findRequiredViewAsType(source, R.id.content_header, "field 'headers'", LinearLayout.class);
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportCreateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared first, so a second call hits the exception above.
    this.target = null;

    target.body = null;
    target.container = null;
    target.tails = null;
    target.headers = null;
    target.scrollview = null;
  }
}
