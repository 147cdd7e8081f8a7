/*
 * Binds and releases the text view of one SimpleSelectPopupWindow list row for ButterKnife. The
 * constructor finds R.id.tv_text in the row view and stores it on the holder, and unbind clears
 * that field again.
 */
package com.pelvara.app.oa.crm.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class SimpleSelectPopupWindow$SimpleSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SimpleSelectPopupWindow.SimpleSelectAdapter.ViewHolder target;

  @UiThread
  public SimpleSelectPopupWindow$SimpleSelectAdapter$ViewHolder_ViewBinding(SimpleSelectPopupWindow.SimpleSelectAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleSelectPopupWindow.SimpleSelectAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so a second call stops here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
  }
}
