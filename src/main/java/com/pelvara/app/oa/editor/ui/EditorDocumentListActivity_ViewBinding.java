/*
 * Binds the activity's fab and custom_title views to its mFab and mTitle fields when
 * ButterKnife.bind runs, and nulls them on unbind. findRequiredViewAsType fails when a view is
 * missing or has the wrong type. A second unbind throws IllegalStateException because target is
 * cleared on the first call.
 */
package com.pelvara.app.oa.editor.ui;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public final class EditorDocumentListActivity_ViewBinding implements Unbinder {
  private EditorDocumentListActivity target;

  @UiThread
  public EditorDocumentListActivity_ViewBinding(EditorDocumentListActivity target, View source) {
    this.target = target;

    target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    EditorDocumentListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFab = null;
    target.mTitle = null;
  }
}
