/*
 * Binds the activity's two views: it looks up the outdoor list and the empty view by id in the
 * content view and stores them in the activity's fields, and unbind releases them.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;

public class ShowSelectedOutdoorActivity_ViewBinding implements Unbinder {
  private ShowSelectedOutdoorActivity target;

  @UiThread
  public ShowSelectedOutdoorActivity_ViewBinding(ShowSelectedOutdoorActivity target, View source) {
    this.target = target;

    // The lookup throws, naming the field, if the id is missing or the view is not of the expected
    // type.
    target.mOutdoorList = Utils.findRequiredViewAsType(source, R.id.outdoor_list, "field 'mOutdoorList'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowSelectedOutdoorActivity target = this.target;
    // The binding can be released only once. The target is dropped before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOutdoorList = null;
    target.mEmptyView = null;
  }
}
