/*
 * Binds the six views of a GraphiteEditorAdapter list row into its ViewHolder fields by id, and
 * nulls them again on unbind. The constructor must run before unbind, and unbind may run only
 * once.
 */
package com.pelvara.app.oa.graphite.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class GraphiteEditorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GraphiteEditorAdapter.ViewHolder target;

  /**
   * Runs on the UI thread because it reads views from the inflated row.
   */
  @UiThread
  public GraphiteEditorAdapter$ViewHolder_ViewBinding(GraphiteEditorAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type, and the
    // quoted field name appears in the message.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", SimpleDraweeView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tvFrom'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvLable = Utils.findRequiredViewAsType(source, R.id.tv_yiqixie, "field 'tvLable'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GraphiteEditorAdapter.ViewHolder target = this.target;
    // A second unbind call fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.tvName = null;
    target.tvFrom = null;
    target.tvTime = null;
    target.tvLable = null;
    target.btnRight = null;
  }
}
