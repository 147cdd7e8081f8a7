/*
 * Binds the checkbox and name text of a leaf selection row by id onto the holder, failing if
 * either is missing or has another type. Unbind nulls both and refuses a second call.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class SelectLeafAdapter$TypeHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and checked there to reject a repeated call.
   */
  private SelectLeafAdapter.TypeHolder target;

  @UiThread
  public SelectLeafAdapter$TypeHolder_ViewBinding(SelectLeafAdapter.TypeHolder target,
      View source) {
    this.target = target;

    target.selectBtn = Utils.findRequiredViewAsType(source, R.id.customer_select_checkbox, "field 'selectBtn'", CheckBox.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.customer_select_itemName, "field 'itemName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectLeafAdapter.TypeHolder target = this.target;
    // Throws instead of clearing again when the bindings were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectBtn = null;
    target.itemName = null;
  }
}
