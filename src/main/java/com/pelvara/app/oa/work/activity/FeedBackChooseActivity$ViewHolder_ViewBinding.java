package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of FeedBackChooseActivity.ViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class FeedBackChooseActivity$ViewHolder_ViewBinding implements Unbinder {
  private FeedBackChooseActivity.ViewHolder target;

  @UiThread
  public FeedBackChooseActivity$ViewHolder_ViewBinding(FeedBackChooseActivity.ViewHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.content, "field 'textView'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.select_day_btn, "field 'checkBox'", CheckBox.class);
    target.line = Utils.findRequiredView(source, R.id.dividerLine, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedBackChooseActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.checkBox = null;
    target.line = null;
  }
}
