package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of CommonDetailView by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class CommonDetailView_ViewBinding implements Unbinder {
  private CommonDetailView target;

  @UiThread
  public CommonDetailView_ViewBinding(CommonDetailView target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", ListView.class);
    target.mBottomLine = Utils.findRequiredView(source, R.id.comment_layout_line, "field 'mBottomLine'");
    target.mBottomView = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonDetailView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mBottomLine = null;
    target.mBottomView = null;
  }
}
