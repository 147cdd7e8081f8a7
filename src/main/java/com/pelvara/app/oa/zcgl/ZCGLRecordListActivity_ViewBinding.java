/*
 * Connects the list screen's recycler field to the R.id.recycler view of the inflated layout and
 * sets it back to null on unbind. The lookup fails if the view is missing.
 */
package com.pelvara.app.oa.zcgl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ZCGLRecordListActivity_ViewBinding implements Unbinder {
  private ZCGLRecordListActivity target;

  @UiThread
  public ZCGLRecordListActivity_ViewBinding(ZCGLRecordListActivity target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLRecordListActivity target = this.target;
    // A second unbind throws, because the target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
