/*
 * Binds the five view fields of ProjectMutiSelectActivity by resource id from a source view and
 * sets them back to null on unbind, the way ButterKnife.bind in the activity's onCreate fills
 * them.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ProjectMutiSelectActivity_ViewBinding implements Unbinder {
  private ProjectMutiSelectActivity target;

  /**
   * Each lookup fails at once if the id is missing or the view has the wrong type; the quoted
   * field name goes into that error message.
   */
  @UiThread
  public ProjectMutiSelectActivity_ViewBinding(ProjectMutiSelectActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'cardView'", FrameLayout.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    target.ok_btn = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'ok_btn'", Button.class);
    target.tvPermission = Utils.findRequiredViewAsType(source, R.id.tvPermission, "field 'tvPermission'", TextView.class);
  }

  /**
   * Clearing target first makes a second call throw instead of silently running again.
   */
  @Override
  @CallSuper
  public void unbind() {
    ProjectMutiSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.cardView = null;
    target.mCheckBox = null;
    target.ok_btn = null;
    target.tvPermission = null;
  }
}
