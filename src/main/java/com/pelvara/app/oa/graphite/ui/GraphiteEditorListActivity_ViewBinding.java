/*
 * Binds the activity's FAB and custom title: the constructor finds each required view by id in
 * source, casts it and stores it on the target, and unbind clears those fields.
 */
package com.pelvara.app.oa.graphite.ui;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public final class GraphiteEditorListActivity_ViewBinding implements Unbinder {
  private GraphiteEditorListActivity target;

  @UiThread
  public GraphiteEditorListActivity_ViewBinding(GraphiteEditorListActivity target, View source) {
    this.target = target;

    target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    GraphiteEditorListActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFab = null;
    target.mTitle = null;
  }
}
