/*
 * Fills the activity's PinnedHeaderListView field from the content view by id and clears it in
 * unbind. The constructor fails if the view is missing or has another type.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;

public class TaskSelectProjectActivity_ViewBinding implements Unbinder {
  private TaskSelectProjectActivity target;

  @UiThread
  public TaskSelectProjectActivity_ViewBinding(TaskSelectProjectActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", PinnedHeaderListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskSelectProjectActivity target = this.target;
    // A null target means unbind has already run, so a second call throws rather than clearing
    // again.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mListView = null;
  }
}
