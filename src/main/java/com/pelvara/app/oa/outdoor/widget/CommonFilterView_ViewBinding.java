package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of CommonFilterView by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class CommonFilterView_ViewBinding implements Unbinder {
  private CommonFilterView target;

  @UiThread
  public CommonFilterView_ViewBinding(CommonFilterView target, View source) {
    this.target = target;

    target.mPeopleTV = Utils.findRequiredViewAsType(source, R.id.mPeopleTV, "field 'mPeopleTV'", TextView.class);
    target.mPeopleView = Utils.findRequiredView(source, R.id.mPeopleView, "field 'mPeopleView'");
    target.mOkBtn = Utils.findRequiredViewAsType(source, R.id.mOkBtn, "field 'mOkBtn'", TextView.class);
    target.mResetBtn = Utils.findRequiredViewAsType(source, R.id.mResetBtn, "field 'mResetBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonFilterView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPeopleTV = null;
    target.mPeopleView = null;
    target.mOkBtn = null;
    target.mResetBtn = null;
  }
}
