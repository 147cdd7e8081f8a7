/*
 * Binds six views of the customer info screen by id from source into the activity, and unbind sets
 * the same six fields to null. No click handlers are bound here.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of CustomerInfoActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class CustomerInfoActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so calling unbind again throws IllegalStateException.
   */
  private CustomerInfoActivity target;

  @UiThread
  public CustomerInfoActivity_ViewBinding(CustomerInfoActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    // bottom_layout is read as a LinearLayout into the field named layout.
    target.layout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'layout'", LinearLayout.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    target.cancel_btn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancel_btn'", Button.class);
    target.add_txt = Utils.findRequiredViewAsType(source, R.id.add_txt, "field 'add_txt'", TextView.class);
    // bottom_bar is read as a FrameLayout even though the field is named cardView, so the view in
    // the layout must be a FrameLayout or a subclass.
    target.cardView = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'cardView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.layout = null;
    target.mCheckBox = null;
    target.cancel_btn = null;
    target.add_txt = null;
    target.cardView = null;
  }
}
