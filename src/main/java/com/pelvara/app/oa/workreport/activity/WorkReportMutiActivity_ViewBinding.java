/*
 * Binds the views of WorkReportMutiActivity to its fields and releases them again, the way
 * ButterKnife bindings do. The constructor looks up each id in the given source view and casts the
 * view to the field's type. unbind nulls the same nine fields so the activity no longer holds
 * references to its views.
 */
package com.pelvara.app.oa.workreport.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.design.widget.emptyView.EmptyView;

public class WorkReportMutiActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which clears it to mark the binding as released.
   */
  private WorkReportMutiActivity target;

  @UiThread
  public WorkReportMutiActivity_ViewBinding(WorkReportMutiActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a wrong view type raises an exception whose message
    // names the field, so the layout must contain all nine ids.
    target.listView = Utils.findRequiredViewAsType(source, R.id.project_post, "field 'listView'", ListView.class);
    target.materialRefreshLayout = Utils.findRequiredViewAsType(source, R.id.material_layout, "field 'materialRefreshLayout'", MaterialRefreshLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", EmptyView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'okBtn'", Button.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", LinearLayout.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", FrameLayout.class);
    target.commentLayoutLine = Utils.findRequiredViewAsType(source, R.id.comment_layout_line, "field 'commentLayoutLine'", LinearLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkReportMutiActivity target = this.target;
    // A second call to unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.materialRefreshLayout = null;
    target.emptyView = null;
    target.mCheckBox = null;
    target.okBtn = null;
    target.bottomLayout = null;
    target.bottomBar = null;
    target.commentLayoutLine = null;
    target.rootView = null;
  }
}
