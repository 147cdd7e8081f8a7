package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of CopyTaskActivity by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class CopyTaskActivity_ViewBinding implements Unbinder {
  private CopyTaskActivity target;

  @UiThread
  public CopyTaskActivity_ViewBinding(CopyTaskActivity target, View source) {
    this.target = target;

    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.selectProject = Utils.findRequiredViewAsType(source, R.id.select_project, "field 'selectProject'", TextView.class);
    target.selectProjectBoard = Utils.findRequiredViewAsType(source, R.id.select_project_board, "field 'selectProjectBoard'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CopyTaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_name = null;
    target.selectProject = null;
    target.selectProjectBoard = null;
  }
}
