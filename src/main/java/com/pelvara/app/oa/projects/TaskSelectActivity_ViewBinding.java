/*
 * Binds the three views TaskSelectActivity needs, looked up by id in the source view, and fails if
 * any of them is missing. unbind clears those fields again.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class TaskSelectActivity_ViewBinding implements Unbinder {
  private TaskSelectActivity target;

  @UiThread
  public TaskSelectActivity_ViewBinding(TaskSelectActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'mTitleView'", TextView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.sum_select, "field 'mTextView'", TextView.class);
    target.mSumLayout = Utils.findRequiredView(source, R.id.sum_layout, "field 'mSumLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskSelectActivity target = this.target;
    // A second unbind throws because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mTextView = null;
    target.mSumLayout = null;
  }
}
